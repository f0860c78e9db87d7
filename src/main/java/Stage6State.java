/**
 * The last fight stage (mode 6): the GameState combat rules; a win goes straight to the stage
 * map, since this stage has no end dialogue.
 */
public class Stage6State extends GameState {
   Stage6State(Level level, byte total) {
      super(level, total);
   }

   protected int winEvent() {
      return 16;
   }

   void win() {
      super.win();
      Game.game.loadStage = 3;
   }
}
