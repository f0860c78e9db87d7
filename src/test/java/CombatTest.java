/*
 * Drives real fights through the Emulator on the 240 x 320 harness device: keys and taps reach the
 * running loop, and each test reads the game's statics to follow health, the HUD and the game-over
 * banner. The helpers build on GameFlowTest's start-up: playFirstStage reaches play in the first
 * stage, hitsUntilLost waits for the enemy to win, and assertRestarted checks that Retry gives a
 * fresh stage.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Combat: the HUD, fire and star, the enemy's hits, losing and Retry; and its rules. */
public class CombatTest {
   /**
    * The screen size the tap positions are worked out from; the first test checks Config.width
    * against W.
    */
   private static final int W = 240, H = 320;

   /** The first stage in play after its dialogue was skipped. */
   private static void playFirstStage() {
      GameFlowTest.newGame();
      // Key 53 closes the help panel that opens the first stage, and Right soft then skips the
      // dialogue.
      Emulator.key(53);
      Emulator.waitFor("the dialogue", () -> !GameScreen2.gameState.inWorld);
      Emulator.key(Emulator.RIGHT_SOFT);
      Emulator.waitFor("play", () -> GameScreen2.gameState.inWorld && Game.world.running);
   }

   private static void hitsUntilLost() {
      Emulator.waitFor("half health", () -> GameScreen2.playerHealth <= 60);
      Emulator.waitFor("the game-over banner", () -> GameScreen2.gameOverShown && Game.game.gameOverBanner != null);
      assertFalse(GameScreen2.gameState.inWorld || Game.world.running);
      // With a 240-pixel width, the banner counts as centred once bannerX reaches 120 - 83 = 37.
      Emulator.waitFor("the banner in the centre", () -> Game.game.bannerX >= (Config.width >> 1) - 83);
   }

   private static void assertRestarted() {
      Emulator.waitFor("the stage again", () -> GameScreen2.gameState.inWorld && Game.world.running);
      assertFalse(GameScreen2.gameOverShown || GameState.retried);
      assertEquals(120, GameScreen2.enemyHealth);
      assertTrue(GameScreen2.playerHealth > 100);
      assertEquals(0, GameScreen2.gameState.enemiesBeaten);
   }

   @Test
   public void fightsLosesAndRetries() {
      playFirstStage();
      assertEquals(W, Config.width); // the device of the harness
      GameState state = GameScreen2.gameState;
      assertTrue(state.hudVisible);
      assertEquals(0, state.enemiesBeaten);
      assertEquals(3, state.enemiesToBeat);
      // Both buttons sit at y = 180, with the star at x = 60 and the fire image at x = 225; enemy
      // health then steps through 60, 40 and 20.
      Emulator.tap(60, H / 2 + 20); // the star, enemy unhurt
      assertEquals(60, GameScreen2.enemyHealth);
      Emulator.tap(60, H / 2 + 20); // no star once hurt
      Emulator.key(Emulator.SELECT);
      assertEquals(40, GameScreen2.enemyHealth);
      Emulator.tap(225, H / 2 + 20); // the fire image
      assertEquals(20, GameScreen2.enemyHealth);
      // Entry 2 is the sine of the heading, so a change proves the drag turned the view.
      float heading = Game.camera.element(2);
      Game.current.pointerPressed(20, 60);
      Emulator.frames(2);
      Game.current.pointerDragged(60, 60);
      Emulator.frames(2);
      Game.current.pointerDragged(100, 60);
      Emulator.waitFor("the view turned by the drag", () -> Game.camera.element(2) != heading);
      assertTrue("the trail is drawn", Input.pointerCount > 1 && state.hudVisible);
      Game.current.pointerReleased(100, 60);
      Emulator.waitFor("the red damage frame", () -> GameState.showOverlay);
      assertTrue(GameScreen2.playerHealth < 120);
      hitsUntilLost();
      Emulator.tap(W - 10, H - 20); // Retry
      assertRestarted();
   }

   @Test
   public void damageWinAndLose() {
      GameFlowTest.stage(2);
      Emulator.key(Emulator.RIGHT_SOFT);
      Emulator.waitFor("play", () -> Game.world.running);
      Emulator.key(53);
      assertEquals(100, GameScreen2.enemyHealth);
      Emulator.tap(60, H / 2 + 20);
      Emulator.tap(20, 60); // outside both buttons
      assertEquals(100, GameScreen2.enemyHealth);
      GameFlowTest.pressUntil(Emulator.SELECT, "a beaten enemy", () -> GameScreen2.gameState.enemiesBeaten == 1);
      assertEquals(120, GameScreen2.enemyHealth);
      assertTrue(Game.world.running);
      int health = GameScreen2.playerHealth;
      Emulator.waitFor("a hit", () -> GameScreen2.playerHealth < health);
      assertEquals(health - 10, GameScreen2.playerHealth);
      assertTrue(GameState.showOverlay);
      Emulator.waitFor("the red frame gone", () -> !GameState.showOverlay);
      // With two enemies beaten and 20 health left, the single fire press below finishes the stage
      // with a win.
      GameScreen2.gameState.enemiesBeaten = 2;
      GameScreen2.enemyHealth = 20;
      Emulator.key(Emulator.SELECT);
      Emulator.waitFor("the win", () -> Game.game.mapMode);
      assertFalse(Game.world.running || GameScreen2.gameState.inWorld || GameScreen2.gameOverShown);
      assertTrue(GameScreen2.gameState.pendingExit);
      assertEquals(2, Config.trackIndex);

      GameFlowTest.stage(4);
      Emulator.key(Emulator.RIGHT_SOFT);
      Emulator.waitFor("play", () -> Game.world.running);
      // Ten health leaves the player little to lose, so the loss comes quickly; Retry here is the
      // Right soft key rather than a tap.
      GameScreen2.playerHealth = 10;
      hitsUntilLost();
      assertFalse(Game.game.mapMode);
      Emulator.key(Emulator.RIGHT_SOFT); // Retry
      assertRestarted();
   }
}
