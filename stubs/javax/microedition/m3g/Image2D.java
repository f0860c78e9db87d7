// Plain stand-in for the JSR-184 (M3G) class of the same name, not a 3D engine: it keeps
// the scene graph and the transforms so that the game code runs without an M3G implementation.
package javax.microedition.m3g;

public class Image2D extends Object3D {
   public static final int RGB = 99;

   private int format;
   private Object image;

   // Keeps the format and the source image (a javax.microedition.lcdui.Image); no pixels are converted.
   public Image2D(int format, Object image) {
      if (image == null) {
         throw new NullPointerException();
      }
      this.format = format;
      this.image = image;
   }
}
