/**
 * The third fight stage (mode 4): the shared dialogue, combat and win/lose rules of GameState.
 */
public class Stage4State extends GameState {
   Stage4State(Level level, byte total) {
      super(level, total);
   }

   protected int winEvent() {
      return 14;
   }
}
