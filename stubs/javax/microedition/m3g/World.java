// Plain stand-in for the JSR-184 (M3G) class of the same name, not a 3D engine: it keeps
// the scene graph and the transforms so that the game code runs without an M3G implementation.
package javax.microedition.m3g;

public class World extends Group {
   private Camera activeCamera;

   public World() {
   }

   public void setActiveCamera(Camera camera) {
      if (camera == null) {
         throw new NullPointerException();
      }
      activeCamera = camera;
   }

   public Camera getActiveCamera() {
      return activeCamera;
   }
}
