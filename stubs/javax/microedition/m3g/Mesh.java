// Plain stand-in for the JSR-184 (M3G) class of the same name, not a 3D engine: it keeps
// the scene graph and the transforms so that the game code runs without an M3G implementation.
package javax.microedition.m3g;

public class Mesh extends Node {
   private Appearance appearance = new Appearance();

   // An empty mesh with one appearance that has a texture and a compositing mode.
   public Mesh() {
      appearance.texture = new Texture2D(null);
      appearance.compositingMode = new CompositingMode();
   }

   public Appearance getAppearance(int index) {
      if (index != 0) {
         throw new IndexOutOfBoundsException();
      }
      return appearance;
   }
}
