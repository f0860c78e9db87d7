/**
 * The second fight stage (mode 2): the shared dialogue, combat and win/lose rules of GameState.
 */
public class Stage2State extends GameState {
   Stage2State(Level level, byte total) {
      super(level, total);
   }

   protected int winEvent() {
      return 12;
   }
}
