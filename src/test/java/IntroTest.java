import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import org.junit.Test;

/** The start prompt and the intro, run as a player runs them. */
public class IntroTest {
   static final int W = 240, H = 320, WHITE = 0xFFFFFF, BUTTON = 12585992, SCENE = 3540229;
   static int starts;

   /** Counts the calls of start(), which the prompt must make at most once. */
   static final class CountingPlayer extends GameProgress {
      public synchronized void start() {
         starts++;
         super.start();
      }
   }

   /** The prompt; the left soft key only fades; the right key or tap starts sound, once. */
   @Test
   public void startPrompt() {
      prompt();
      // text 15 where and as wide as it is drawn, over its panel, and both buttons
      Emulator.waitFor("the prompt", () -> {
         int[] s = screen();
         int back = s[60 * W + 120], left = W, right = -1;
         for (int i = 140 * W; i < 180 * W; i++) {
            if ((s[i] & WHITE) == WHITE) {
               left = Math.min(left, i % W);
               right = Math.max(right, i % W);
            }
         }
         int width = right - left + 1, plain = Game.text.plainWidth(15);
         return Math.abs(left - (W / 2 - Game.text.boldWidth(15) / 2 + 8)) <= 2 && width > plain - 8 && width <= plain && s[160 * W + 65] != back && s[293 * W + 25] != back && s[293 * W + 215] != back;
      });
      key(Emulator.LEFT_SOFT, () -> IntroScreen.stage == 1);
      assertFalse(Config.soundOn);
      assertEquals(0, starts);

      right(true, 1);
      right(false, 0); // a new prompt: start() has run once already
      Config.soundStarted = Config.soundOn = false; // as on a fresh start
      right(false, 1);
   }

   /** On a new prompt, the right soft key or a tap on the right button fades and switches sound on. */
   private static void right(boolean viaKey, int starting) {
      prompt();
      if (viaKey) {
         key(Emulator.RIGHT_SOFT, () -> Config.soundOn);
      } else {
         tap(215, 293);
      }
      Emulator.waitFor("the logo", () -> IntroScreen.stage == 1 && Config.soundOn);
      assertEquals(starting, starts);
   }

   /** Logos with fades and holds, the 3D scene with Skip, Continue, the story, the menu. */
   @Test
   public void intro() {
      prompt();
      tap(25, 293);
      logo(1, "/7s_Mobi3D.png", 120, 160);
      logo(2, "/7s_dev_Logo.png", 120, 160);
      Emulator.waitFor("the 3D scene", () -> IntroScreen.stage == 4);
      assertEquals(2, Game.world.state);
      Emulator.waitFor("the scene colour and Skip", () -> {
         int[] s = screen();
         return (s[100 * W + 120] & WHITE) == SCENE && any(s, 200, 283, 234, 311, BUTTON);
      });
      tap(217, 297);
      Emulator.waitFor("the animation end", () -> Game.world.state == 3);
      assertEquals(21700, GameWorld.animTime);
      assertTrue(Game.world.intro.time < 19800); // reached by the skip, not by playing
      steady("no Skip, Continue hidden", () -> !any(screen(), 186, 270, 239, 319, BUTTON) && !any(screen(), 116, 283, 184, 311, BUTTON));
      Emulator.waitFor("Continue shown", () -> any(screen(), 116, 283, 184, 311, BUTTON));
      Emulator.waitFor("lightning", () -> any(screen(), 0, 0, W - 1, 250, WHITE));
      Emulator.waitFor("rain", () -> {
         int[] s = screen();
         for (int i = 0; i < s.length; i++) {
            if ((s[i] & 0xFFFF00) == 0xFFFF00 && (s[i] & 0xFF) < 0xFF) {
               return true;
            }
         }
         return false;
      });
      key(Emulator.SELECT, () -> IntroScreen.stage == 5);
      Emulator.waitFor("picture 1", () -> (screen()[90 * W + 120] & WHITE) == centre("/7s_stroyImage1.png"));
      Emulator.waitFor("the text", () -> textTop() < H);
      final int top = textTop();
      Emulator.waitFor("the text scrolled up", () -> textTop() < top - 10);
      final int second = centre("/7s_stroyImage2.png");
      Emulator.waitFor("page 2, once the text has passed", () -> (screen()[90 * W + 120] & WHITE) == second);
      tap(225, 300);
      Emulator.waitFor("the menu", () -> Game.current instanceof MenuScreen && Emulator.display().getCurrent() == Game.current);
      assertEquals(1, Input.inputMode);
   }

   /** The other ways through the intro: the Skip key, a Continue tap, the end of page 3. */
   @Test
   public void introBranches() {
      prompt();
      key(Emulator.LEFT_SOFT, () -> IntroScreen.stage == 4);
      key(Emulator.RIGHT_SOFT, () -> Game.world.state == 3);
      assertTrue(Game.world.intro.time < 19800);
      tap(150, 300);
      Emulator.waitFor("the story", () -> IntroScreen.stage == 5);
      for (int i = 0; i < 3; i++) {
         Game.game.scrollFinished = true;
         Emulator.waitFor("the page turned", () -> !Game.game.scrollFinished || Game.current instanceof MenuScreen);
      }
      Emulator.waitFor("the menu", () -> Game.current instanceof MenuScreen);
      Game.game.scrollFinished = false; // undoes the shortcut for a later intro in this JVM
   }

   /** Shows the prompt: the MIDlet's start the first time, then a new intro screen. */
   private static void prompt() {
      if (Game.current == null) {
         Emulator.start();
      } else {
         final Object old = Game.current;
         IntroScreen.stage = 0;
         Input.setMode(0);
         Emulator.waitFor("a new intro", () -> Game.current != old && Game.current instanceof IntroScreen);
      }
      starts = 0;
      Config.soundPlayer = new CountingPlayer();
   }

   /** The logo of the stage, centred at (x, y), fades in to its own colour, holds at least 2 s, and fades out. */
   private static void logo(final int stage, String name, int x, int y) {
      Emulator.waitFor("stage " + stage, () -> IntroScreen.stage == stage);
      long begin = System.currentTimeMillis();
      final int full = centre(name);
      Emulator.waitFor("the fade in", () -> faded(screen()[y * W + x], full));
      Emulator.waitFor("the logo in full", () -> (screen()[y * W + x] & WHITE) == full);
      Emulator.waitFor("the logo fading out", () -> IntroScreen.stage != stage || faded(screen()[y * W + x], full));
      assertEquals(stage, IntroScreen.stage);
      Emulator.waitFor("the next stage", () -> IntroScreen.stage != stage);
      assertTrue(System.currentTimeMillis() - begin >= 2000);
   }

   /**
    * Whether p is the colour c darkened by a black overlay. (MicroEmulator's drawRGB writes the
    * fade's translucent black without blending, so there the fades show as black.)
    */
   private static boolean faded(int p, int c) {
      for (int a = 0x11; a <= 0xFF; a++) {
         boolean match = true;
         for (int shift = 0; shift < 24; shift += 8) {
            match &= Math.abs(((p >> shift) & 0xFF) - ((c >> shift) & 0xFF) * (255 - a) / 255) <= 3;
         }
         if (match) {
            return true;
         }
      }
      return false;
   }

   /** The colour at the centre of the image resource. */
   private static int centre(String name) {
      try {
         Image image = Image.createImage(name);
         int[] pixel = new int[1];
         image.getRGB(pixel, 0, 1, image.getWidth() / 2, image.getHeight() / 2, 1, 1);
         return pixel[0] & WHITE;
      } catch (java.io.IOException e) {
         throw new RuntimeException(e);
      }
   }

   /** The top row of the story text in its window, or H if none is drawn. */
   private static int textTop() {
      int[] s = screen();
      for (int y = 178; y < 295; y++) {
         if (any(s, 30, y, 220, y, WHITE)) {
            return y;
         }
      }
      return H;
   }

   /** The shown screen's pixels (its off-screen buffer) as 0xRRGGBB-ish ints. */
   private static int[] screen() {
      Image shot = Image.createImage(W, H);
      ((GameCanvas) Game.current).paint(shot.getGraphics());
      int[] pixels = new int[W * H];
      shot.getRGB(pixels, 0, W, 0, 0, W, H);
      return pixels;
   }

   private static boolean any(int[] s, int x0, int y0, int x1, int y1, int colour) {
      for (int y = y0; y <= y1; y++) {
         for (int x = x0; x <= x1; x++) {
            if ((s[y * W + x] & WHITE) == colour) {
               return true;
            }
         }
      }
      return false;
   }

   /** Waits until the condition has held for 250 ms on end (several whole frames). */
   private static void steady(String what, Emulator.Condition condition) {
      long[] since = { System.currentTimeMillis() };
      Emulator.waitFor(what, () -> {
         if (!condition.holds()) {
            since[0] = System.currentTimeMillis();
         }
         return System.currentTimeMillis() - since[0] >= 250;
      });
   }

   /** Presses a key (MicroEmulator queues it) and waits for its effect. */
   private static void key(int code, Emulator.Condition done) {
      Emulator.display().keyPressed(code);
      Emulator.display().keyReleased(code);
      Emulator.waitFor("key " + code + " acted", done);
   }

   /** Taps (x, y), waiting until the press and then the release have reached the game. */
   private static void tap(int x, int y) {
      Emulator.display().pointerPressed(x, y);
      Emulator.waitFor("the press", () -> Input.touchHeld);
      Emulator.display().pointerReleased(x, y);
      Emulator.waitFor("the release", () -> !Input.touchHeld);
   }
}
