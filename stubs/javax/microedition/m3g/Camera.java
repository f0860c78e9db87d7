// Plain stand-in for the JSR-184 (M3G) class of the same name, not a 3D engine: it keeps
// the scene graph and the transforms so that the game code runs without an M3G implementation.
package javax.microedition.m3g;

public class Camera extends Node {
   private float fovy, aspect, near, far;

   public Camera() {
   }

   public void setPerspective(float fovy, float aspect, float near, float far) {
      this.fovy = fovy;
      this.aspect = aspect;
      this.near = near;
      this.far = far;
   }
}
