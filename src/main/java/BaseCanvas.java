/**
 * What every screen does. The loop calls handleKey for a pending raw key, then processInput,
 * renderFrame (3D) and paint (2D over it) once a frame.
 */
abstract class BaseCanvas extends Game {
   public abstract void handleKey(int key);

   public abstract void processInput();

   public abstract void renderFrame();

   public abstract void paint();

   public void onEnter() {
   }

   public void onExit() {
   }

   public abstract void releaseAssets();
}
