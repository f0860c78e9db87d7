// Plain stand-in for the JSR-184 (M3G) class of the same name, not a 3D engine: it keeps
// the scene graph and the transforms so that the game code runs without an M3G implementation.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
   public static final int ALPHA = 64;

   private int blending = 68; // REPLACE in M3G

   public CompositingMode() {
   }

   public void setBlending(int mode) {
      blending = mode;
   }
}
