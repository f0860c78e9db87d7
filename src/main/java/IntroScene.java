import javax.microedition.m3g.Object3D;

/**
 * The intro part of scene 0: the root node that the intro animates and the time in milliseconds
 * since the intro scene started.
 */
public class IntroScene {
   public Object3D root;
   public int time;

   IntroScene(Object3D root) {
      this.root = root;
      this.time = 0;
   }
}
