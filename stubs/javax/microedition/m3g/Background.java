// Plain stand-in for the JSR-184 (M3G) class of the same name, not a 3D engine: it keeps
// the scene graph and the transforms so that the game code runs without an M3G implementation.
package javax.microedition.m3g;

public class Background extends Object3D {
   private int color;
   boolean colorClear = true;

   public Background() {
   }

   public void setColor(int argb) {
      color = argb;
   }

   public int getColor() {
      return color;
   }

   public void setColorClearEnable(boolean enable) {
      colorClear = enable;
   }
}
