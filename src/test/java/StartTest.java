import static org.junit.Assert.*;

import org.junit.Test;

/** Smoke run from the start prompt through the intro into the menu. */
public class StartTest {
   @Test
   public void runsIntoTheMenu() {
      Emulator.start();
      Emulator.key(Emulator.LEFT_SOFT);
      Emulator.waitFor("stage 4", new Emulator.Condition() { public boolean holds() { return IntroScreen.stage == 4; } });
      Emulator.key(Emulator.RIGHT_SOFT);
      Emulator.waitFor("state 3", new Emulator.Condition() { public boolean holds() { return Game.world.state == 3; } });
      Emulator.key(Emulator.SELECT);
      Emulator.waitFor("story", new Emulator.Condition() { public boolean holds() { return IntroScreen.stage == 5; } });
      Emulator.key(Emulator.RIGHT_SOFT);
      Emulator.waitFor("menu", new Emulator.Condition() { public boolean holds() { return Game.current instanceof MenuScreen; } });
      assertEquals(1, Input.inputMode);
   }
}
