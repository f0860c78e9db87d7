/**
 * Runs the short scene of mode 3: a one-line box, then a few seconds in the world with the red frame blinking, then a
 * win (GameState's timed-scene rules).
 */
public class TitleState extends GameState {
   TitleState(TitleScreen screen) {
      super(screen);
   }

   protected int winEvent() {
      return 12;
   }
}
