/**
 * The ending (mode 7), a script on GameState.endingStep: the box of step 1, a timed scene
 * through steps 2 to 21 with the player turning, then two boxes (steps 22 to 28 and 29 to 33)
 * that each Next press moves on by one step. A Next on step 33 finishes the game and returns to
 * the menu.
 */
public class Stage7State extends GameState {
   private static final int SCENE_START = 2;
   private static final int FIRST_BOX = 22;
   private static final int SECOND_BOX = 29;
   private static final int LAST_STEP = 33;

   private int clock;
   private int lastPresses;
   private boolean pressesRose;

   Stage7State(Level level, byte total) {
      super(level, total);
   }

   protected int winEvent() {
      return 15;
   }

   public void start() {
      super.start();
      endingStep = 1;
      this.clock = 0;
      this.lastPresses = 0;
      this.pressesRose = false;
   }

   public void update() {
      if(Game.game.showHint || endingStep > LAST_STEP) {
         return;
      }

      // The boxes are drawn only outside the world while tapping is on.
      this.inWorld = false;
      this.closingMenu = false;
      Game.world.tapEnabled = true;
      if(endingStep < SCENE_START) {
         if(retried || this.dialogueOver()) {
            retried = false;
            endingStep = SCENE_START;
            this.clock = 0;
         }
      } else if(endingStep < FIRST_BOX) {
         this.clock += Game.frameTime;
         while(this.clock >= 100 && endingStep < FIRST_BOX) {
            this.clock -= 100;
            ++endingStep;
         }

         if(GameScreen2.playerModel != null) {
            GameScreen2.playerModel.setAngles(0.0F, (endingStep - SCENE_START) * 18, 0.0F);
         }

         if(endingStep == FIRST_BOX) {
            Game.game.resetPending = true;
            this.lastPresses = Game.world.nextPresses;
            this.pressesRose = false;
         }
      } else if(this.nextPressed()) {
         if(endingStep == LAST_STEP) {
            endingStep = LAST_STEP + 1;
            Game.game.resumeState = 1;
            ImageUtil.scene.save(GameScreen2.mode, true);
            // The menu opens on its carousel, where Play then offers the stage select.
            MenuScreen.phase = 0;
            Input.setMode(1);
         } else {
            ++endingStep;
            if(endingStep == SECOND_BOX) {
               Game.game.resetPending = true;
            }
         }
      }
   }

   /**
    * True on the first frame the count of Next presses rises: a key press adds one, a held touch
    * adds one per frame, and either counts as one press.
    */
   private boolean nextPressed() {
      int presses = Game.world.nextPresses;
      boolean rose = presses > this.lastPresses;
      this.lastPresses = presses;
      boolean pressed = rose && !this.pressesRose;
      this.pressesRose = rose;
      return pressed;
   }
}
