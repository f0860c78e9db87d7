// Plain stand-in for the JSR-184 (M3G) class of the same name, not a 3D engine: it keeps
// the scene graph and the transforms so that the game code runs without an M3G implementation.
package javax.microedition.m3g;

public abstract class Object3D implements Cloneable {
   private int userID;

   public Object3D find(int userID) {
      return this.userID == userID ? this : null;
   }

   // A copy with the same field values; subclasses copy what they own (children, matrices).
   public Object3D duplicate() {
      try {
         return (Object3D)clone();
      } catch (CloneNotSupportedException e) {
         throw new Error(e.toString());
      }
   }

   // Nothing is animated: the stand-in has no animation tracks.
   public int animate(int time) {
      return 0;
   }
}
