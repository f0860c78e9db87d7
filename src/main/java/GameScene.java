/**
 * The play session: whether the session's music follows the stage, and the stored checkpoint and
 * position.
 */
public class GameScene {
   public int musicFlag;
   public int checkpoint;
   public int position;

   /** Starts a session whose music follows the stage. */
   public void start() {
      musicFlag = 1;
   }

   /** Forgets the checkpoint and the position. */
   public void reset() {
      checkpoint = 0;
      position = 0;
   }
}
