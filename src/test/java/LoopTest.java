import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import org.junit.BeforeClass;
import org.junit.Test;

/** The loop's rules, seen by a screen that records what the loop hands it. */
public class LoopTest {
   /** A screen that logs the keys, key bits and taps the loop gives it, frame by frame. */
   static final class Probe extends BaseCanvas {
      final StringBuffer log = new StringBuffer();
      volatile int frames, taps;
      volatile boolean switchInPaint;

      public void handleKey(int key) {
         log.append("key ").append(key).append(' ');
      }

      public void processInput() {
         frames++;
         if (Input.keyCode != 0) {
            log.append("bits ").append(Input.keyCode).append(' ');
         }
         if (Config.pressX >= 0 && Input.rightTapped) {
            taps++;
            Config.pressX = Config.pressY = -1;
            Input.rightTapped = Input.leftTapped = Input.selectPressed = false;
         }
      }

      public void renderFrame() {
      }

      public void paint() {
         if (switchInPaint) {
            switchInPaint = false;
            Input.setMode(1);
            Config.pressX = 200;
            Input.rightTapped = Input.selectPressed = true;
            Input.highlight = 2;
            log.append(Game.current == this && Emulator.display().getCurrent() == this ? "painted " : "switched ");
         }
      }

      public void onExit() {
         log.append("exit ");
      }

      public void releaseAssets() {
      }
   }

   @BeforeClass
   public static void start() {
      Emulator.start();
   }

   /** Each key gives its raw code to handleKey once and its bit to exactly one frame. */
   @Test
   public void keysMapToBits() {
      Probe probe = show();
      int[][] keys = { { -1, 1 }, { -2, 2 }, { -3, 4 }, { -4, 8 }, { -5, 16 }, { 53, 16 }, { -6, 32 }, { -21, 32 },
            { -7, 64 }, { -22, 64 }, { 35, 0 } };
      for (int i = 0; i < keys.length; i++) {
         final int code = keys[i][0];
         probe.log.setLength(0);
         Emulator.display().keyPressed(code);
         Emulator.display().keyReleased(code);
         Emulator.waitFor("key " + code, () -> probe.log.indexOf("key " + code + " ") >= 0);
         later(probe, 3);
         assertEquals("key " + code + " " + (keys[i][1] == 0 ? "" : "bits " + keys[i][1] + " "), probe.log.toString());
      }
   }

   /** A tap reaches the screen once: the release and a drag do not arm it again. */
   @Test
   public void tapConsumedOnce() {
      final Probe probe = show();
      Emulator.display().pointerPressed(220, 300);
      Emulator.display().pointerDragged(220, 280);
      Emulator.display().pointerReleased(220, 280);
      Emulator.waitFor("the release", () -> !Input.touchHeld && Config.pointerX == -1);
      Emulator.waitFor("the tap", () -> probe.taps > 0);
      later(probe, 3);
      assertEquals(1, probe.taps);
      assertEquals(0, Input.pointerCount);
      assertEquals(0, Input.dragDirection);
   }

   /** A switch asked for in paint waits for the paint's end; the new screen gets no old input. */
   @Test
   public void switchOutsidePaint() {
      Probe probe = show();
      probe.log.setLength(0);
      probe.switchInPaint = true;
      Emulator.waitFor("the menu", () -> Game.current instanceof MenuScreen && Emulator.display().getCurrent() == Game.current);
      assertEquals("painted exit ", probe.log.toString());
      assertEquals(1, Input.inputMode);
      assertEquals(-1, Config.pressX);
      assertFalse(Input.rightTapped || Input.selectPressed);
      assertEquals(0, Input.highlight);
   }

   /** Makes a new Probe the screen the loop runs and the display shows. */
   private static Probe show() {
      Probe probe = new Probe();
      Game.current = probe;
      Display.getDisplay(Input.app).setCurrent(probe);
      Emulator.waitFor("the probe shown", () -> probe.frames > 0 && Emulator.display().getCurrent() == probe);
      return probe;
   }

   /** Waits for n more frames of the probe. */
   private static void later(Probe probe, int n) {
      final int until = probe.frames + n;
      Emulator.waitFor(n + " frames", () -> probe.frames >= until);
   }
}
