// Plain stand-in for the JSR-184 (M3G) class of the same name, not a 3D engine: it keeps
// the scene graph and the transforms so that the game code runs without an M3G implementation.
package javax.microedition.m3g;

public class Appearance extends Object3D {
   Texture2D texture;
   CompositingMode compositingMode;

   public Appearance() {
   }

   public Texture2D getTexture(int index) {
      if (index != 0) {
         throw new IndexOutOfBoundsException();
      }
      return texture;
   }

   public CompositingMode getCompositingMode() {
      return compositingMode;
   }
}
