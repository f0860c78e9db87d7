import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

/**
 * One loaded model node with the pose given by three angles. draw() renders it on the bound
 * Graphics3D; Level and TitleScreen draw their roots through it too.
 */
public class ModelHolder {
   public Object3D node;
   private final Transform transform = new Transform();

   ModelHolder(Object3D node) {
      this.node = node;
   }

   /** Turns the node by x degrees about X, then y about Y, then z about Z. */
   public final void setAngles(float x, float y, float z) {
      if(this.node instanceof Transformable) {
         Transformable pose = (Transformable)this.node;
         pose.setOrientation(x, 1.0F, 0.0F, 0.0F);
         pose.postRotate(y, 0.0F, 1.0F, 0.0F);
         pose.postRotate(z, 0.0F, 0.0F, 1.0F);
      }
   }

   /** Renders the node with an identity placement; the target must be bound. */
   public final void draw() {
      if(this.node instanceof Node) {
         Game.g3d.render((Node)this.node, this.transform);
      }
   }
}
