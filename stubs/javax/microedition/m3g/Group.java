// Plain stand-in for the JSR-184 (M3G) class of the same name, not a 3D engine: it keeps
// the scene graph and the transforms so that the game code runs without an M3G implementation.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
   private Vector children = new Vector();

   public Group() {
   }

   public void addChild(Node child) {
      if (child == null) {
         throw new NullPointerException();
      }
      if (child == this || child instanceof World) {
         throw new IllegalArgumentException("cannot add this node to a group");
      }
      if (child.parent != null) {
         throw new IllegalStateException("node already has a parent");
      }
      for (Node n = this; n != null; n = n.parent) {
         if (n == child) {
            throw new IllegalArgumentException("node is an ancestor of this group");
         }
      }
      child.parent = this;
      children.addElement(child);
   }

   public Node getChild(int index) {
      return (Node)children.elementAt(index);
   }

   public int getChildCount() {
      return children.size();
   }

   // This node first, then each child's subtree in order.
   public Object3D find(int userID) {
      Object3D found = super.find(userID);
      for (int i = 0; found == null && i < children.size(); i++) {
         found = getChild(i).find(userID);
      }
      return found;
   }

   public Object3D duplicate() {
      Group copy = (Group)super.duplicate();
      copy.children = new Vector();
      for (int i = 0; i < children.size(); i++) {
         copy.addChild((Node)getChild(i).duplicate());
      }
      return copy;
   }
}
