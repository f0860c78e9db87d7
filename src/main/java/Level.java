import javax.microedition.m3g.Object3D;

/**
 * The 3D level of the play stages: its scene root and whether it has been drawn yet (the red
 * hit frame waits for that).
 */
public class Level {
   public Object3D sceneRoot;
   public boolean rendered;
   private final ModelHolder view;

   Level(Object3D sceneRoot) {
      this.sceneRoot = sceneRoot;
      this.view = new ModelHolder(sceneRoot);
   }

   /** Renders the level root; the target must be bound. */
   public final void drawLevel() {
      this.view.draw();
      this.rendered = true;
   }
}
