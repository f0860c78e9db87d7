// Plain stand-in for the JSR-184 (M3G) class of the same name, not a 3D engine: it keeps
// the scene graph and the transforms so that the game code runs without an M3G implementation.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
   private static Graphics3D instance;

   private Graphics target;
   private Camera camera;
   private Transform cameraTransform;

   private Graphics3D() {
   }

   public static Graphics3D getInstance() {
      if (instance == null) {
         instance = new Graphics3D();
      }
      return instance;
   }

   public void bindTarget(Object target) {
      if (this.target != null) {
         throw new IllegalStateException("a target is already bound");
      }
      if (target == null) {
         throw new NullPointerException();
      }
      if (!(target instanceof Graphics)) {
         throw new IllegalArgumentException("target is not a Graphics");
      }
      this.target = (Graphics)target;
   }

   public void releaseTarget() {
      target = null;
   }

   // Fills the target's clip rectangle with the background colour (0 without a background).
   public void clear(Background background) {
      Graphics g = boundTarget();
      if (background == null || background.colorClear) {
         int saved = g.getColor();
         g.setColor(background == null ? 0 : background.getColor() & 0xFFFFFF);
         g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
         g.setColor(saved);
      }
   }

   // Draws nothing.
   public void render(World world) {
      boundTarget();
   }

   // Draws nothing.
   public void render(Node node, Transform transform) {
      boundTarget();
   }

   public void setCamera(Camera camera, Transform transform) {
      this.camera = camera;
      this.cameraTransform = transform;
   }

   private Graphics boundTarget() {
      if (target == null) {
         throw new IllegalStateException("no target bound");
      }
      return target;
   }
}
