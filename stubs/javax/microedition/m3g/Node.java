// Plain stand-in for the JSR-184 (M3G) class of the same name, not a 3D engine: it keeps
// the scene graph and the transforms so that the game code runs without an M3G implementation.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
   Group parent;

   // A copy has no parent until it is added somewhere.
   public Object3D duplicate() {
      Node copy = (Node)super.duplicate();
      copy.parent = null;
      return copy;
   }
}
