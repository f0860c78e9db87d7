// Plain stand-in for the JSR-184 (M3G) class of the same name, not a 3D engine: it keeps
// the scene graph and the transforms so that the game code runs without an M3G implementation.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
   private float tx, ty, tz;
   private float angle, ax, ay, az;
   // The rotations of postRotate since the last setOrientation (M3G folds them into the orientation).
   private Transform extra = new Transform();

   public void setOrientation(float angle, float ax, float ay, float az) {
      if (angle != 0 && ax == 0 && ay == 0 && az == 0) {
         throw new IllegalArgumentException("zero rotation axis");
      }
      this.angle = angle;
      this.ax = ax;
      this.ay = ay;
      this.az = az;
      extra.setIdentity();
   }

   public void postRotate(float angle, float ax, float ay, float az) {
      extra.postRotate(angle, ax, ay, az);
   }

   public void setTranslation(float x, float y, float z) {
      tx = x;
      ty = y;
      tz = z;
   }

   // Writes T * R * M: translation, orientation, then the postRotate matrix.
   public void getCompositeTransform(Transform transform) {
      transform.setIdentity();
      transform.postTranslate(tx, ty, tz);
      if (angle != 0) {
         transform.postRotate(angle, ax, ay, az);
      }
      transform.postMultiply(extra.m);
   }

   public Object3D duplicate() {
      Transformable copy = (Transformable)super.duplicate();
      copy.extra = new Transform();
      System.arraycopy(extra.m, 0, copy.extra.m, 0, 16);
      return copy;
   }
}
