import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit in the pause menu quits the MIDlet (its own JVM: the MIDlet is gone afterwards). Without
 * --quit, MicroEmulator's notifyDestroyed does not call System.exit: it starts its launcher.
 */
public class PauseExitTest {
   @Test
   public void exitAsksThenQuitsTheMidlet() {
      PauseMenuTest.runningStage();
      PauseMenuTest.tap(Config.width - 20, Config.height - 20);
      assertTrue(Game.game.inMenu && Game.game.menuIndex == 0);
      Emulator.key(Emulator.UP);
      assertEquals("wraps up", 4, Game.game.menuIndex);
      Emulator.key(Emulator.DOWN);
      assertEquals("wraps down", 0, Game.game.menuIndex);
      Emulator.key(Emulator.UP);
      PauseMenuTest.tap(Config.width - 5, Config.height - 20);
      assertTrue("confirm text", Game.game.inSubMenu && Game.game.menuIndex == 4);
      Emulator.key(Emulator.LEFT_SOFT);
      assertTrue(Game.game.inMenu && !Game.game.inSubMenu);
      Emulator.key(Emulator.SELECT);
      assertTrue(Game.game.inSubMenu && Game.running);
      Emulator.tap(Config.width - 5, Config.height - 20);
      PauseMenuTest.waitFor("the MIDlet gone", new Emulator.Condition() {
         public boolean holds() {
            return !Game.running && MIDletBridge.getCurrentMIDlet() != Input.app;
         }
      });
   }
}
