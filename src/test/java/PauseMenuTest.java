/*
 * Drives the running MIDlet through the Emulator helper (key presses, screen taps, single frames
 * and polled conditions) and checks the game's static state after each step: menu flags on
 * Game.game, health and stage on GameScreen2, Config.soundOn, MainMIDlet.vibrationOn and the music
 * Player in Input. The tests share one emulator session: runningStage boots it on first use,
 * guarded by started, and on every call undoes whatever an earlier test left open. tap waits until
 * Config.pressX is negative again before letting one frame run. field reads private int fields of
 * GameScreen by reflection, such as the help page and the slider.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The pause menu of a running stage (GameScreen.drawMenu/handleKey/handlePointer): each item by
 * keys and taps, and the rules they rest on. The MIDlet starts once; every test first brings the
 * game back to a running stage with the menu closed, so the tests run in any order.
 */
public class PauseMenuTest {
   /**
    * Set by the first runningStage call so that the emulator start and the walk through the intro
    * and main menu happen only once for all tests.
    */
   private static boolean started;

   @Test
   public void resumeGoesOnWhereTheStageWas() {
      runningStage();
      Emulator.key(Emulator.SELECT);
      // runningStage sets both healths to 120 and one SELECT hit takes 20, so 100 means exactly
      // one hit has landed.
      waitFor("a hit", new Emulator.Condition() { public boolean holds() { return GameScreen2.enemyHealth == 100; } });
      // A tap near the bottom-right corner of a running stage opens the pause menu.
      tap(Config.width - 20, Config.height - 20);
      waitFor("the menu", new Emulator.Condition() { public boolean holds() { return Game.game.inMenu; } });
      assertFalse("music paused", playing());
      // Snapshot before 40 frames run: while the menu is open the level timer and the player's
      // health must not change.
      int timer = GameWorld.levelTimer, health = GameScreen2.playerHealth;
      Emulator.frames(40);
      assertEquals("the enemy waits", timer, GameWorld.levelTimer);
      assertEquals(health, GameScreen2.playerHealth);
      // Row 0 is Resume; tapRow turns an item index into the y of that row.
      tapRow(0);
      waitFor("back in the world", new Emulator.Condition() { public boolean holds() { return !Game.game.inMenu && GameScreen2.gameState.inWorld; } });
      assertTrue("music plays", playing());
      assertEquals("where it was", 100, GameScreen2.enemyHealth);
      Emulator.key(Emulator.SELECT);
      // A second hit lowers 100 to 80, showing the fight goes on from where it paused.
      waitFor("play goes on", new Emulator.Condition() { public boolean holds() { return GameScreen2.enemyHealth == 80; } });

      openByKey();
      assertFalse("music paused by the soft key too", playing());
      Emulator.key(Emulator.SELECT);
      waitFor("back in the world", new Emulator.Condition() { public boolean holds() { return GameScreen2.gameState.inWorld && playing(); } });
   }

   @Test
   public void settingsToggleSoundAndVibration() {
      runningStage();
      openByKey();
      Emulator.key(Emulator.DOWN);
      Emulator.key(Emulator.SELECT);
      assertTrue(Game.game.inSubMenu && Game.game.menuIndex == 1);
      // In the settings sub-menu SELECT toggles the highlighted row, and RIGHT_SOFT toggles it
      // back, as the assertions that follow check.
      Emulator.key(Emulator.SELECT);
      assertFalse(Config.soundOn || playing());
      Emulator.key(Emulator.RIGHT_SOFT);
      assertTrue(Config.soundOn && playing());
      boolean vibration = MainMIDlet.vibrationOn;
      Emulator.key(Emulator.DOWN);
      Emulator.key(Emulator.SELECT);
      assertEquals(!vibration, MainMIDlet.vibrationOn);
      Emulator.key(Emulator.RIGHT_SOFT);
      assertEquals(vibration, MainMIDlet.vibrationOn);
      Emulator.key(Emulator.LEFT_SOFT);
      assertTrue(Game.game.inMenu && !Game.game.inSubMenu);

      tapRow(1);
      assertTrue(Game.game.inSubMenu && Game.game.menuIndex == 1);
      // Taps on the settings panel: the screen centre toggles sound and 48 pixels lower toggles
      // vibration; a bottom-left tap leaves the sub-menu.
      tap(Config.width >> 1, Config.height >> 1);
      assertFalse(Config.soundOn);
      tap(Config.width >> 1, (Config.height >> 1) + 48);
      assertEquals(!vibration, MainMIDlet.vibrationOn);
      tap(Config.width >> 1, Config.height >> 1);
      tap(Config.width >> 1, (Config.height >> 1) + 48);
      assertTrue(Config.soundOn && playing());
      assertEquals(vibration, MainMIDlet.vibrationOn);
      tap(10, Config.height - 20);
      assertTrue(Game.game.inMenu && !Game.game.inSubMenu);
   }

   @Test
   public void helpShowsThreeRowsAndThePagedViewer() {
      runningStage();
      openByKey();
      Emulator.key(Emulator.DOWN);
      Emulator.key(Emulator.DOWN);
      Emulator.key(Emulator.SELECT);
      assertTrue(Game.game.inSubMenu && Game.game.menuIndex == 2);
      int page = field("helpPage");
      Emulator.key(Emulator.DOWN);
      // DOWN moves to the next of three help pages, wrapping; two UPs then give a net step back,
      // which modulo 3 is page + 2.
      assertEquals((page + 1) % 3, field("helpPage"));
      Emulator.key(Emulator.UP);
      Emulator.key(Emulator.UP);
      assertEquals((page + 2) % 3, field("helpPage"));
      Emulator.key(Emulator.SELECT);
      assertTrue("viewer", Game.game.viewerOpen);
      Emulator.key(Emulator.LEFT_SOFT);
      assertTrue(!Game.game.viewerOpen && Game.game.inSubMenu);
      Emulator.key(Emulator.LEFT_SOFT);
      assertTrue(Game.game.inMenu && !Game.game.inSubMenu);

      tapRow(2);
      assertTrue(Game.game.inSubMenu && Game.game.menuIndex == 2);
      // A tap just above the centre picks help page 1 and opens its viewer; the two bottom-left
      // taps then close the viewer and then the sub-menu.
      tap(Config.width >> 1, (Config.height >> 1) - 2);
      assertEquals(1, field("helpPage"));
      assertTrue("viewer", Game.game.viewerOpen);
      tap(10, Config.height - 20);
      tap(10, Config.height - 20);
      assertTrue(Game.game.inMenu && !Game.game.inSubMenu);
   }

   @Test
   public void restartStartsTheStageAgainOnce() {
      runningStage();
      Emulator.key(Emulator.SELECT);
      waitFor("a hit", new Emulator.Condition() { public boolean holds() { return GameScreen2.enemyHealth < 120; } });
      final GameState stage = GameScreen2.gameState;
      GameWorld world = Game.world;
      openByKey();
      Emulator.key(Emulator.DOWN);
      Emulator.key(Emulator.DOWN);
      Emulator.key(Emulator.DOWN);
      Emulator.key(Emulator.SELECT);
      assertTrue("confirm text", Game.game.inSubMenu && Game.game.menuIndex == 3);
      // LEFT_SOFT on the restart confirmation cancels it, so the same GameState must still be
      // current.
      Emulator.key(Emulator.LEFT_SOFT);
      assertTrue(Game.game.inMenu && !Game.game.inSubMenu);
      assertSame(stage, GameScreen2.gameState);
      Emulator.key(Emulator.SELECT);
      // SELECT reopens the confirmation and RIGHT_SOFT confirms the restart.
      Emulator.key(Emulator.RIGHT_SOFT);
      waitFor("the stage again", new Emulator.Condition() { public boolean holds() { return GameScreen2.gameState != stage; } });
      GameState again = GameScreen2.gameState;
      assertNotSame(world, Game.world);
      assertEquals(1, GameScreen2.mode);
      assertEquals(0, Game.game.exitCode);
      assertFalse(Game.game.inMenu);
      assertTrue("help panel", Game.game.showHint && again.inWorld);
      assertEquals(120, GameScreen2.playerHealth);
      assertEquals(120, GameScreen2.enemyHealth);
      assertTrue("music again", playing());
      world = Game.world;
      // After 20 more frames the state and world must be the same objects, which shows the restart
      // ran only once.
      Emulator.frames(20);
      assertSame("restarted once", again, GameScreen2.gameState);
      assertSame(world, Game.world);
   }

   /** Rules: the slider of the help viewer moves in 5s, never below 0 nor past the text's end. */
   @Test
   public void helpSliderStaysWithinTheText() {
      runningStage();
      openByKey();
      tapRow(2);
      // 50 pixels above the centre is the row of help page 0, which also opens its viewer.
      tap(Config.width >> 1, (Config.height >> 1) - 50);
      assertEquals(0, field("helpPage"));
      Emulator.key(Emulator.LEFT);
      assertEquals(0, field("sliderValue"));
      int value = -1;
      // value keeps the reading from before the last RIGHT, so the loop ends once a press leaves
      // the slider where it was, with at most 50 presses.
      for (int i = 0; i < 50 && value != field("sliderValue"); i++) {
         value = field("sliderValue");
         Emulator.key(Emulator.RIGHT);
      }
      // For example, if the end is 35, the last press leaves 35, and one LEFT must then give 30.
      assertTrue("stopped at the end", value > 0 && value == field("sliderValue") && value % 5 == 0);
      Emulator.key(Emulator.LEFT);
      assertEquals(value - 5, field("sliderValue"));
   }

   /** A running stage with the menu closed; the first call gets there from the MIDlet's start. */
   static void runningStage() {
      // The boot path waits after each key for the screen it leads to: intro stage 4, world state
      // 3, the story, the main menu, Play, and finally stage 1 of GameScreen2.
      if (!started) {
         started = true;
         Emulator.start();
         Emulator.key(Emulator.RIGHT_SOFT); // start with sound
         waitFor("stage 4", new Emulator.Condition() { public boolean holds() { return IntroScreen.stage == 4; } });
         Emulator.key(Emulator.RIGHT_SOFT);
         waitFor("state 3", new Emulator.Condition() { public boolean holds() { return Game.world.state == 3; } });
         Emulator.key(Emulator.SELECT);
         waitFor("story", new Emulator.Condition() { public boolean holds() { return IntroScreen.stage == 5; } });
         Emulator.key(Emulator.RIGHT_SOFT);
         waitFor("menu", new Emulator.Condition() { public boolean holds() { return Game.current instanceof MenuScreen; } });
         Emulator.key(Emulator.SELECT);
         waitFor("Play", new Emulator.Condition() { public boolean holds() { return MenuScreen.phase == 1; } });
         Emulator.key(Emulator.RIGHT_SOFT);
         waitFor("stage 1", new Emulator.Condition() { public boolean holds() { return Game.current instanceof GameScreen2 && GameScreen2.gameState != null && GameScreen2.mode == 1; } });
      }
      // A menu left open by an earlier test is reset to its top level with Resume highlighted, so
      // that SELECT closes it.
      if (Game.game.inMenu) {
         Game.game.inSubMenu = false;
         Game.game.menuIndex = 0;
         Emulator.key(Emulator.SELECT);
      }
      if (Game.game.showHint) {
         // A key press dismisses the help panel; the wait then expects the stage's dialogue.
         Emulator.key(53);
         waitFor("the dialogue", new Emulator.Condition() { public boolean holds() { return !Game.game.showHint && !GameScreen2.gameState.inWorld; } });
      }
      if (!GameScreen2.gameState.inWorld) {
         Emulator.key(Emulator.RIGHT_SOFT); // Skip
      }
      waitFor("play", new Emulator.Condition() { public boolean holds() { return GameScreen2.gameState.inWorld && Game.world.running; } });
      // All tests hit the same enemy, so both healths are reset to keep the fight from ending
      // between tests.
      GameScreen2.playerHealth = GameScreen2.enemyHealth = 120; // the tests together play longer than one fight
      assertTrue(playing());
   }

   /** Opens the menu by the right soft key (a press after a close by -7 only clears exitCode 1, given). */
   static void openByKey() {
      // Stops as soon as the menu is open; the assertion then needs the top level with Resume
      // highlighted.
      for (int i = 0; i < 2 && !Game.game.inMenu; i++) {
         Emulator.key(Emulator.RIGHT_SOFT);
      }
      assertTrue("menu open", Game.game.inMenu && !Game.game.inSubMenu && Game.game.menuIndex == 0);
   }

   static void tapRow(int item) {
      // Rows start at one eighth of the height and are 47 pixels apart, and 23 aims at the row's
      // middle: with a height of 320, row 0 is at y 63 and row 1 at y 110.
      tap(Config.width >> 1, (Config.height >> 3) + 47 * item + 23);
   }

   static void tap(int x, int y) {
      Emulator.tap(x, y);
      waitFor("the tap taken", new Emulator.Condition() { public boolean holds() { return Config.pressX < 0; } });
      Emulator.frames(1);
   }

   static boolean playing() {
      // Music counts as playing only when the player exists and is in the STARTED state, so a
      // paused or absent player reads as silent.
      return Input.player != null && Input.player.getState() == Player.STARTED;
   }

   static void waitFor(String what, Emulator.Condition condition) {
      Emulator.waitFor(what, condition);
   }

   private static int field(String name) {
      try {
         java.lang.reflect.Field field = GameScreen.class.getDeclaredField(name);
         field.setAccessible(true);
         // The value is read from the Game.game instance; any reflection failure is rethrown as an
         // AssertionError, so the test fails.
         return field.getInt(Game.game);
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }
}
