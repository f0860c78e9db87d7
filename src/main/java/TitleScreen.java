import javax.microedition.m3g.Object3D;

/**
 * The 3D scene shown by the short title and menu stages (modes 3 and 5).
 */
public class TitleScreen {
   private final ModelHolder view;

   TitleScreen(Object3D root) {
      this.view = new ModelHolder(root);
   }

   /** Renders the scene root; the target must be bound. */
   public final void render() {
      this.view.draw();
   }
}
