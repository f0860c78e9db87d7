import javax.microedition.m3g.Transform;

/**
 * The view transform of the game (a 4x4 row-major m3g Transform) and its projection settings.
 * The projection is only kept; nothing renders through this class.
 */
public class SceneCamera {
   private final Transform transform = new Transform();
   private final float[] matrix = new float[16];
   private float fov;
   private float aspect;
   private float near;
   private float far;

   /** Sets the transform back to the identity. */
   public void reset() {
      transform.setIdentity();
   }

   /** Keeps the projection, with the aspect ratio of the screen. */
   public void setPerspective(float fov, float near, float far) {
      this.fov = fov;
      this.aspect = (float)Config.width / Config.height;
      this.near = near;
      this.far = far;
   }

   /** Entry i (0..15) of the row-major transform; after turn(a), 2 is sin a and 10 is cos a. */
   public float element(int i) {
      transform.get(matrix);
      return matrix[i];
   }

   /** Turns the view about the Y axis. */
   public void turn(float degrees) {
      transform.postRotate(degrees, 0.0F, 1.0F, 0.0F);
   }
}
