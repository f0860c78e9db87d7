/*
 * Plays the game through the Emulator as a player would, from the start prompt and New Game
 * through every stage to the ending, and checks the stage-flow rules on the way. newGame, newRun
 * and toPlay walk the real start-up and reset the statics between tests in one JVM, while stage
 * jumps straight into a stage's dialogue box for the rule tests. pressUntil, fireUntilWon,
 * walkTheMap and timedScene are the repeated steps: press until a state is reached, fight to a
 * win, read the end dialogue and cross the map, or wait out a timed scene.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The stages from New Game to the ending and the rules of the stage flow. */
public class GameFlowTest {
   /**
    * Next and Skip in the dialogue boxes are the left and right soft keys.
    */
   private static final int NEXT = Emulator.LEFT_SOFT, SKIP = Emulator.RIGHT_SOFT;

   /** A new player: start prompt, intro, menu carousel Play, then the game (mode 1). */
   static void newGame() {
      // A null current screen means no test has started the emulator yet in this JVM.
      if (Game.current == null) {
         Emulator.start();
      } else { // a test of this class ran first: a new player has no stored progress
         Emulator.forgetProgress();
         newRun();
      }
      toPlay();
      Emulator.key(Emulator.RIGHT_SOFT);
      Emulator.waitFor("the game", () -> Game.current instanceof GameScreen2 && Input.inputMode == 2);
   }

   /** Back to the start prompt with the statics a new run starts with; the stored progress stays. */
   static void newRun() {
      IntroScreen.stage = 0;
      Input.setMode(0);
      Emulator.waitFor("the start prompt", () -> Game.current instanceof IntroScreen);
      // A fresh GameScreen replaces the old one, so only its pointer flag is carried across.
      boolean pointer = Game.game.hasPointer;
      Game.game = new GameScreen();
      Game.game.hasPointer = pointer;
      // Mode 1 and no game-over banner match a first start; the menu's step and phase go back to
      // 0.
      GameScreen2.mode = 1;
      GameScreen2.gameOverShown = false;
      MenuScreen.phase = MenuScreen.menuStep = 0;
   }

   /** From the start prompt through the intro to the menu, then Play. */
   static void toPlay() {
      Emulator.key(Emulator.LEFT_SOFT);
      // Each wait marks one intro stage: the 3D intro at stage 4, the intro's end at world state
      // 3, and the story at stage 5.
      Emulator.waitFor("the 3D intro", () -> IntroScreen.stage == 4);
      Emulator.key(Emulator.RIGHT_SOFT);
      Emulator.waitFor("the intro's end", () -> Game.world.state == 3);
      Emulator.key(Emulator.SELECT);
      Emulator.waitFor("the story", () -> IntroScreen.stage == 5);
      Emulator.key(Emulator.RIGHT_SOFT);
      Emulator.waitFor("the menu", () -> Game.current instanceof MenuScreen);
      Emulator.key(Emulator.SELECT);
      Emulator.waitFor("Play", () -> MenuScreen.phase == 1);
   }

   /** Shortcut for rule tests: the stage of mode m with its dialogue box open. */
   static void stage(int m) {
      if (Game.current == null) {
         Emulator.start();
      }
      // The scene and the stage assets are made only when missing, so repeated calls reuse them.
      if (ImageUtil.scene == null) {
         ImageUtil.scene = new GameScene();
      }
      GameScreen g = Game.game;
      g.showHint = g.mapMode = GameScreen2.gameOverShown = false;
      g.resumeState = 0;
      if (g.portraits == null) {
         g.loadStage = 1;
         g.loadStageAssets();
      }
      // Progress is zeroed so that the wait below, for a new state object and progress above 0,
      // proves the new stage's box has started.
      g.progress = g.goal = 0;
      g.resetPending = true;
      GameState before = GameScreen2.gameState;
      GameScreen2.mode = (byte) m;
      Input.setMode(2);
      Emulator.waitFor("mode " + m, () -> GameScreen2.gameState != before && Game.game.progress > 0);
   }

   /** Presses the key until the condition holds (each press waits until the loop took it). */
   static void pressUntil(int key, String what, Emulator.Condition condition) {
      // Unlike waitFor, the condition is checked before each press, so no press is sent once it
      // holds; a 20 s limit fails the test through assertTrue.
      long end = System.currentTimeMillis() + 20000;
      while (!condition.holds()) {
         assertTrue("timed out pressing for " + what, System.currentTimeMillis() < end);
         Emulator.key(key);
         Emulator.frames(1);
      }
   }

   static void fireUntilWon() {
      pressUntil(Emulator.SELECT, "the win", () -> Game.game.mapMode);
      assertTrue(GameScreen2.playerHealth > 0);
      // A win means every enemy the stage asks for was beaten with the player still alive.
      assertEquals(GameScreen2.gameState.enemiesToBeat, GameScreen2.gameState.enemiesBeaten);
   }

   /** From the won stage through the end dialogue and the map to the next stage's box. */
   static void walkTheMap(int next, Class<?> state) {
      // The first presses read the end dialogue until progress reaches its goal; the later ones
      // cross the map until the mode changes.
      pressUntil(NEXT, "the map", () -> Game.game.progress >= Game.game.goal);
      pressUntil(NEXT, "stage " + next, () -> GameScreen2.mode == next);
      Emulator.waitFor("the box of stage " + next, () -> state.isInstance(GameScreen2.gameState) && !Game.game.mapMode
            && !GameScreen2.gameState.inWorld && Game.world.tapEnabled);
      // Arriving at a box leaves the game in input mode 2 with no stage load still requested.
      assertEquals(2, Input.inputMode);
      assertFalse(Game.game.loadRequested);
   }

   static void timedScene() {
      // The timed scene shows the world without the HUD, blinks the red frame, and ends on the map
      // with the frame hidden.
      Emulator.waitFor("the timed scene", () -> GameScreen2.gameState.inWorld && !GameScreen2.gameState.hudVisible);
      Emulator.waitFor("the red frame blink", () -> GameScreen2.overlayVisible);
      Emulator.waitFor("the scene's end", () -> Game.game.mapMode);
      assertFalse(GameScreen2.overlayVisible);
      assertEquals(2, Config.trackIndex);
   }

   @Test
   public void playsFromNewGameThroughTheEnding() {
      newGame();
      assertEquals(1, GameScreen2.mode);
      // A new game opens on the help panel over the world, which holds the fight still until key
      // 53 closes it.
      assertTrue("help panel", Game.game.showHint && GameScreen2.gameState.inWorld);
      Emulator.frames(10);
      assertFalse("nothing runs under the help panel", Game.world.running);
      assertEquals(120, GameScreen2.playerHealth);
      Emulator.key(53);
      // The first dialogue's goal is 83, and the Next presses below carry progress to exactly 83
      // before play starts.
      Emulator.waitFor("the first dialogue", () -> !Game.game.showHint && Game.game.portraits != null && Game.game.goal == 83);
      assertFalse(GameScreen2.gameState.inWorld);
      pressUntil(NEXT, "play", () -> GameScreen2.gameState.inWorld);
      assertEquals(83, Game.game.progress);
      assertTrue(Game.world.running && !Game.world.tapEnabled);
      fireUntilWon();
      walkTheMap(2, Stage2State.class);
      Emulator.key(SKIP);
      fireUntilWon();
      walkTheMap(3, TitleState.class);
      timedScene();
      walkTheMap(4, Stage4State.class);
      Emulator.key(SKIP);
      fireUntilWon();
      walkTheMap(5, MenuState.class);
      timedScene();
      walkTheMap(6, Stage6State.class);
      Emulator.key(SKIP);
      fireUntilWon();
      // Stage 6 has no end dialogue, so after the win progress is already past the goal on the
      // map.
      Emulator.waitFor("the map with no end dialogue", () -> Game.game.progress > Game.game.goal);
      walkTheMap(7, Stage7State.class);
      // the ending: box 1, the turning scene, then the two boxes read to the end with Next
      assertEquals(1, GameState.endingStep);
      // Step 1 waits for a Next, steps 2 to 21 run on the clock, and seven Next presses move from
      // 22 to 29.
      pressUntil(NEXT, "the scene", () -> GameState.endingStep > 1);
      Emulator.waitFor("the second box", () -> GameState.endingStep == 22);
      pressUntil(NEXT, "the third box", () -> GameState.endingStep == 29);
      Emulator.waitFor("the last box", () -> Game.game.progress == 121);
      pressUntil(NEXT, "the menu", () -> Game.current instanceof MenuScreen);
      assertEquals(1, Input.inputMode);
      assertEquals(0, MenuScreen.phase);
      Emulator.key(Emulator.SELECT);
      Emulator.waitFor("Play", () -> MenuScreen.phase == 1);
      assertTrue("Play offers Select Stage", Game.game.stageSelect);
   }

   /** The stage reached outlives a run, so Play offers Continue / New Game until New Game forgets it. */
   @Test
   public void progressOutlivesARun() {
      newGame();
      Emulator.key(53);
      Emulator.waitFor("the first dialogue", () -> !Game.game.showHint && Game.game.portraits != null);
      Emulator.key(SKIP);
      fireUntilWon();
      walkTheMap(2, Stage2State.class);
      newRun();
      toPlay();
      // menuStep 1 is the Continue / New Game choice, offered because the stored progress names
      // mode 2.
      assertEquals("Continue / New Game", 1, MenuScreen.menuStep);
      assertEquals(2, GameScreen2.mode);
      Emulator.key(Emulator.RIGHT_SOFT); // Continue
      Emulator.waitFor("the route to stage 2", () -> Game.game.animDone);
      Emulator.key(Emulator.RIGHT_SOFT);
      Emulator.key(Emulator.RIGHT_SOFT);
      Emulator.waitFor("stage 2", () -> Game.current instanceof GameScreen2 && GameScreen2.gameState instanceof Stage2State);
      newRun();
      toPlay();
      // Down moves to New Game, and the two Right soft presses choose and confirm it, which sets
      // mode 1 again.
      Emulator.key(Emulator.DOWN);
      Emulator.key(Emulator.RIGHT_SOFT); // New Game, then its confirm
      Emulator.key(Emulator.RIGHT_SOFT);
      assertEquals(1, GameScreen2.mode);
      newRun();
      toPlay();
      assertEquals("the stage 1 title", 0, MenuScreen.menuStep);
      Emulator.key(Emulator.RIGHT_SOFT);
      Emulator.waitFor("stage 1", () -> Game.current instanceof GameScreen2 && GameScreen2.gameState instanceof Stage1State);
   }

   @Test
   public void dialogueEndsOnTheLastLineOrSkip() {
      stage(1);
      // A Next counted before the last line must not yet start play.
      pressUntil(NEXT, "a Next", () -> Game.world.nextPresses > 0);
      Emulator.frames(3);
      assertFalse("not before the last line", GameScreen2.gameState.inWorld);
      Emulator.key(SKIP);
      Emulator.waitFor("play after Skip", () -> GameScreen2.gameState.inWorld);
      assertTrue(Game.world.running && !Game.world.tapEnabled);
      stage(4); // a one-line box waits for its Next
      Emulator.waitFor("the line typed", () -> Game.game.canAdvance);
      Emulator.frames(3);
      assertFalse(GameScreen2.gameState.inWorld);
      Emulator.key(NEXT);
      Emulator.waitFor("play after the last line", () -> GameScreen2.gameState.inWorld && Game.world.running);
      assertEquals(1, Game.world.nextPresses);
      stage(2);
      // resumeState is set back afterwards so later tests start in the dialogue again.
      Game.game.resumeState = 1; // a replayed stage starts in the world
      Input.setMode(2);
      Emulator.waitFor("replayed play", () -> GameScreen2.gameState.inWorld && Game.world.running);
      Game.game.resumeState = 0;
   }

   @Test
   public void modeSixGivesOnePointOnTheLastLine() {
      stage(6);
      pressUntil(NEXT, "a line", () -> Game.game.progress > 109);
      // A Next that only moves to a new line leaves nextPresses at 0; the last line's Next counts
      // one.
      assertEquals(0, Game.world.nextPresses);
      pressUntil(NEXT, "play", () -> GameScreen2.gameState.inWorld);
      assertEquals(1, Game.world.nextPresses);
      assertEquals(Game.game.goal, Game.game.progress);
      assertFalse(Game.world.tapEnabled);
   }

   @Test
   public void mapAdvancesToTheNextMode() {
      stage(4);
      Emulator.key(SKIP);
      fireUntilWon();
      assertTrue(GameScreen2.gameState.pendingExit && !GameScreen2.gameState.inWorld);
      Emulator.key(SKIP); // skips the end dialogue to the map
      Emulator.waitFor("the map", () -> Game.game.loadRequested && Game.game.progress == Game.game.goal);
      Emulator.key(Emulator.SELECT); // the fire key with the pause menu closed
      assertFalse("no menu to close", GameScreen2.gameState.closingMenu || Game.game.inSubMenu);
      walkTheMap(5, MenuState.class);
   }

   @Test
   public void endingStepsJumpAndFinish() {
      stage(7);
      assertEquals(1, GameState.endingStep);
      assertTrue(Game.world.tapEnabled);
      pressUntil(NEXT, "the scene", () -> GameState.endingStep > 1);
      Emulator.waitFor("step 22", () -> GameState.endingStep == 22 && Game.game.progress == 115);
      // Skip jumps to the last step of the box shown, so 22 goes to 28 and the last box goes to
      // 33.
      Emulator.key(SKIP);
      assertEquals(28, GameState.endingStep);
      pressUntil(NEXT, "step 29", () -> GameState.endingStep == 29);
      Emulator.waitFor("the last box", () -> Game.game.progress == 121);
      Emulator.key(SKIP);
      assertEquals(33, GameState.endingStep);
      pressUntil(NEXT, "the menu", () -> Game.current instanceof MenuScreen);
      assertEquals(1, Game.game.resumeState);
   }
}
