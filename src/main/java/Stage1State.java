/**
 * The first fight stage (mode 1): the shared dialogue, combat and win/lose rules of GameState.
 */
public class Stage1State extends GameState {
   Stage1State(Level level, byte total) {
      super(level, total);
   }

   protected int winEvent() {
      return 3;
   }
}
