/**
 * Math that CLDC lacks: the angle of a vector without atan2.
 */
public final class MathUtil {
   /**
    * The angle in degrees, in (-180, 180], of the vector (x, z) measured from the +z axis towards
    * +x (so angleOf(sin a, cos a) = a); (0, 0) gives 0. Accurate to about 0.25 degree.
    */
   public static float angleOf(float x, float z) {
      float ax = x < 0.0F ? -x : x;
      float az = z < 0.0F ? -z : z;
      if(ax == 0.0F && az == 0.0F) {
         return 0.0F;
      }
      float angle;
      if(ax <= az) {
         angle = atanDegrees(ax / az);
      } else {
         angle = 90.0F - atanDegrees(az / ax);
      }
      if(z < 0.0F) {
         angle = 180.0F - angle;
      }
      // a tiny negative x with z < 0 rounds to 180, which stays +180
      return x < 0.0F && angle < 180.0F ? -angle : angle;
   }

   /** atan(t) in degrees for t in [0, 1]: 45 t + 15.64 t (1 - t), error under 0.25 degree. */
   private static float atanDegrees(float t) {
      return 45.0F * t + 15.64F * t * (1.0F - t);
   }
}
