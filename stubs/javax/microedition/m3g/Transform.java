// Plain stand-in for the JSR-184 (M3G) class of the same name, not a 3D engine: it keeps
// the scene graph and the transforms so that the game code runs without an M3G implementation.
package javax.microedition.m3g;

public class Transform {
   // 4x4 matrix, row-major.
   float[] m = new float[16];

   public Transform() {
      setIdentity();
   }

   public void setIdentity() {
      for (int i = 0; i < 16; i++) {
         m[i] = i % 5 == 0 ? 1 : 0;
      }
   }

   public void get(float[] matrix) {
      if (matrix.length < 16) {
         throw new IllegalArgumentException("array shorter than 16");
      }
      System.arraycopy(m, 0, matrix, 0, 16);
   }

   // this = this * R, R a rotation of angle degrees about the (normalised) axis.
   public void postRotate(float angle, float ax, float ay, float az) {
      double len = Math.sqrt(ax * ax + ay * ay + az * az);
      if (len == 0) {
         if (angle != 0) {
            throw new IllegalArgumentException("zero rotation axis");
         }
         return;
      }
      float x = (float)(ax / len), y = (float)(ay / len), z = (float)(az / len);
      double rad = Math.toRadians(angle);
      float c = (float)Math.cos(rad), s = (float)Math.sin(rad), t = 1 - c;
      postMultiply(new float[] {
         t * x * x + c,     t * x * y - s * z, t * x * z + s * y, 0,
         t * x * y + s * z, t * y * y + c,     t * y * z - s * x, 0,
         t * x * z - s * y, t * y * z + s * x, t * z * z + c,     0,
         0,                 0,                 0,                 1 });
   }

   // this = this * T(x, y, z).
   void postTranslate(float x, float y, float z) {
      postMultiply(new float[] { 1, 0, 0, x, 0, 1, 0, y, 0, 0, 1, z, 0, 0, 0, 1 });
   }

   // this = this * b (b row-major).
   void postMultiply(float[] b) {
      float[] r = new float[16];
      for (int i = 0; i < 4; i++) {
         for (int j = 0; j < 4; j++) {
            float sum = 0;
            for (int k = 0; k < 4; k++) {
               sum += m[i * 4 + k] * b[k * 4 + j];
            }
            r[i * 4 + j] = sum;
         }
      }
      m = r;
   }
}
