// Plain stand-in for the JSR-184 (M3G) class of the same name, not a 3D engine: it keeps
// the scene graph and the transforms so that the game code runs without an M3G implementation.
package javax.microedition.m3g;

public class Texture2D extends Object3D {
   private Image2D image;

   // Unlike M3G, a null image is accepted (the stand-in Mesh starts with an empty texture).
   public Texture2D(Image2D image) {
      this.image = image;
   }

   public void setImage(Image2D image) {
      if (image == null) {
         throw new NullPointerException();
      }
      this.image = image;
   }
}
