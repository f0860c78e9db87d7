/**
 * The ending (mode 7), a script on GameState.tutorialStep: the box of step 1, a timed scene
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
   private int lastScore;
   private boolean scoreRose;

   Stage7State(Level level, byte total) {
      super(level, total);
   }

   protected int winEvent() {
      return 15;
   }

   public void start() {
      super.start();
      tutorialStep = 1;
      this.clock = 0;
      this.lastScore = 0;
      this.scoreRose = false;
   }

   public void update() {
      if(Game.game.showHint || tutorialStep > LAST_STEP) {
         return;
      }

      // The boxes are drawn only outside the world while tapping is on.
      this.inWorld = false;
      this.closingMenu = false;
      Game.world.tapEnabled = true;
      if(tutorialStep < SCENE_START) {
         if(resumed || this.dialogueOver()) {
            resumed = false;
            tutorialStep = SCENE_START;
            this.clock = 0;
         }
      } else if(tutorialStep < FIRST_BOX) {
         this.clock += Game.frameTime;
         while(this.clock >= 100 && tutorialStep < FIRST_BOX) {
            this.clock -= 100;
            ++tutorialStep;
         }

         if(GameScreen2.playerModel != null) {
            GameScreen2.playerModel.setAngles(0.0F, (float)((tutorialStep - SCENE_START) * 18), 0.0F);
         }

         if(tutorialStep == FIRST_BOX) {
            Game.game.resetPending = true;
            this.lastScore = Game.world.score;
            this.scoreRose = false;
         }
      } else if(this.nextPressed()) {
         if(tutorialStep == LAST_STEP) {
            tutorialStep = LAST_STEP + 1;
            Game.game.resumeState = 1;
            ImageUtil.scene.save(GameScreen2.mode, true);
            // The menu opens on its carousel, where Play then offers the stage select.
            MenuScreen.phase = 0;
            Input.setMode(1);
         } else {
            ++tutorialStep;
            if(tutorialStep == SECOND_BOX) {
               Game.game.resetPending = true;
            }
         }
      }
   }

   /**
    * True on the first frame the score rises: a key press adds one, a held touch adds one per
    * frame, and either counts as one press.
    */
   private boolean nextPressed() {
      int score = Game.world.score;
      boolean rose = score > this.lastScore;
      this.lastScore = score;
      boolean pressed = rose && !this.scoreRose;
      this.scoreRose = rose;
      return pressed;
   }
}
