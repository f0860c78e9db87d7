/*
 * Drives the game's menu through the emulator by keys, taps and drags, and checks the outcome
 * through static game state and through a TextDrawer subclass that records which text ids and
 * numbers get drawn. Every test begins with carousel(), which on its first call starts the MIDlet
 * and steps through the intro, and on later calls forces a new menu and resets the statics that
 * earlier tests changed. A Player subclass logs the music calls, and the settings test wraps the
 * emulator's Device in a proxy that counts vibrate calls. The exit test runs the nested Exit main
 * in two child JVMs and checks what each one writes to its log.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** The menu (carousel, Play, Settings, Help, About, Exit) as a player runs it, by keys and taps. */
public class MenuTest {
   /**
    * True once the first carousel() has started the MIDlet and played the intro; it is static, so
    * it is shared by every test in this JVM, while each child JVM of the exit test starts with it
    * false.
    */
   private static boolean started;
   /** What the screens draw: b, p, s id (bold, plain, small), B, P id (bold, plain wrapped). */
   static final Set<String> seen = Collections.synchronizedSet(new HashSet<String>());
   /** The numbers drawn, by x. */
   static final Map<Integer, Integer> numbers = new ConcurrentHashMap<Integer, Integer>();
   /**
    * Y of the latest wrapped plain text drawn; a smaller value on a later frame shows that the
    * text has scrolled up.
    */
   static volatile int crawlY;
   /** The calls the menu makes on the music player. */
   static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
   /**
    * Counts the vibrate calls that pass through the proxy Device installed by the settings test.
    */
   static volatile int vibrations;

   /**
    * Each override records the call and then delegates, so the screen still draws normally;
    * numbers are keyed by x, so a later draw at the same x replaces the value, which is how page
    * counters are read.
    */
   static final class Seen extends TextDrawer {
      public void drawBold(int id, int x, int y) { seen.add("b" + id); super.drawBold(id, x, y); }
      public void drawPlain(int id, int x, int y) { seen.add("p" + id); super.drawPlain(id, x, y); }
      public void drawSmall(int id, int x, int y) { seen.add("s" + id); super.drawSmall(id, x, y); }
      public void drawNumber(int v, int x, int y) { numbers.put(x, v); super.drawNumber(v, x, y); }
      public void drawBoldWrapped(int id, int x, int y, int m) { seen.add("B" + id); super.drawBoldWrapped(id, x, y, m); }
      public void drawPlainWrapped(int id, int x, int y, int m) { crawlY = y; seen.add("P" + id); super.drawPlainWrapped(id, x, y, m); }
   }

   /**
    * Records each call before delegating, so the list keeps the order in which the menu calls the
    * player.
    */
   static final class Player extends GameProgress {
      public void load() { calls.add("load"); super.load(); }
      public void play() { calls.add("play"); super.play(); }
      public void stop() { calls.add("stop"); super.stop(); }
   }

   /**
    * Read on every call, so the values follow the screen size the game has set.
    */
   static int w() { return Config.screenWidth; }
   static int h() { return Config.screenHeight; }
   static void until(String what, Emulator.Condition c) { Emulator.waitFor(what, c); }
   static void see(String what) { until(what, () -> seen.contains(what)); }
   /**
    * Integer.equals on a missing key (null) gives false, so the wait goes on until the number is
    * drawn.
    */
   static void number(int x, int v) { until(v + " at " + x, () -> Integer.valueOf(v).equals(numbers.get(x))); }
   /**
    * Also requires phase 0, so a carousel item that is open does not count as being on the
    * carousel.
    */
   static void onCarousel(int mode) { until("carousel " + mode, () -> MenuScreen.screenMode == mode && MenuScreen.phase == 0); }
   static void inPhase(int phase) { until("phase " + phase, () -> MenuScreen.phase == phase); }
   static void inGame(int mode) { until("game at stage " + mode, () -> Game.current instanceof GameScreen2 && Input.inputMode == 2 && GameScreen2.mode == mode); }
   static void calls(String list) { until(list, () -> calls.toString().equals(list)); }
   /**
    * Taps 25 px in from the bottom corners, which the tests use in place of the soft keys.
    */
   static void tapRight() { Emulator.tap(w() - 25, h() - 25); }
   static void tapLeft() { Emulator.tap(25, h() - 25); }

   /**
    * Reads a private field from Game.current, so a MenuScreen must be current or get throws.
    */
   static Object field(String name) throws Exception {
      Field f = MenuScreen.class.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(Game.current);
   }

   /**
    * The carousel at Play as after a fresh start with sound on: the first call starts the MIDlet and
    * plays the intro as a player (see StartTest); later calls go back to a new menu, as the game's end
    * does, with the start values of what earlier tests changed.
    */
   static void carousel() {
      if (!started) {
         started = true;
         Emulator.start();
         // At the prompt the right soft key switches sound on, and the logos then run until the 3D
         // scene at stage 4.
         Emulator.key(Emulator.RIGHT_SOFT);
         until("sound on", () -> Config.soundOn && IntroScreen.stage == 4);
         // Skips the 3D animation to state 3; SELECT then opens the story, and the right soft key
         // leaves it for the menu.
         Emulator.key(Emulator.RIGHT_SOFT);
         until("state 3", () -> Game.world.state == 3);
         Emulator.key(Emulator.SELECT);
         until("story", () -> IntroScreen.stage == 5);
         Emulator.key(Emulator.RIGHT_SOFT);
      } else {
         Config.soundOn = true;
         Game.game.soundState = 1;
         MainMIDlet.vibrationOn = false;
         Object old = Game.current;
         // Switching to input mode 1 builds a new menu; the statics below are reset only after
         // that menu is current, so these values replace whatever the switch left.
         Input.setMode(1);
         until("a new menu", () -> Game.current != old);
         GameScreen2.mode = 1;
         Emulator.forgetProgress();
         Game.game.resumeState = 0;
         Game.game.stageSelect = false;
         MenuScreen.menuStep = 0;
         MenuScreen.itemChosen = false;
         MenuScreen.screenMode = 0;
         MenuScreen.phase = 0;
      }
      until("menu", () -> Game.current instanceof MenuScreen);
      // Installed after the menu exists, and the records are cleared, so draws from the intro or
      // from earlier tests do not count.
      Game.text = new Seen();
      seen.clear();
      numbers.clear();
      onCarousel(0);
   }

   @Test
   public void carouselSlidesOpensAndGoesBack() {
      carousel();
      Emulator.key(Emulator.RIGHT);
      onCarousel(1);
      // A tap near the bottom right slides the same way as RIGHT, a tap at the bottom centre opens
      // the item like SELECT, and a tap at the bottom left slides back.
      Emulator.tap(w() - 20, h() - 20);
      onCarousel(2);
      Emulator.key(Emulator.LEFT);
      onCarousel(1);
      Emulator.key(Emulator.SELECT);
      inPhase(1);
      see("b6");
      Emulator.key(Emulator.LEFT_SOFT);
      inPhase(0);
      Emulator.tap(w() / 2, h() - 20);
      inPhase(1);
      assertEquals(1, MenuScreen.screenMode);
      tapLeft();
      inPhase(0);
      Emulator.tap(20, h() - 20);
      onCarousel(0);
   }

   @Test
   public void carouselWrapsAtBothEnds() {
      carousel();
      // Five items, 0 to 4: LEFT from 0 wraps to 4, and a right tap from 4 wraps back to 0.
      Emulator.key(Emulator.LEFT);
      onCarousel(4);
      Emulator.tap(w() - 20, h() - 20);
      onCarousel(0);
   }

   @Test
   public void playAtStageOneShowsTheTitleScrollsAndStartsTheGame() {
      carousel();
      Emulator.key(Emulator.SELECT);
      see("b55");
      // The stage number 1 is drawn 15 px past where text 55 ends when it is centred: w/2 plus
      // half its plain width, plus 15.
      number((w() >> 1) + (Game.text.plainWidth(55) >> 1) + 15, 1);
      see("P61");
      int y = crawlY;
      until("the text scrolls up", () -> crawlY < y);
      Emulator.key(Emulator.RIGHT_SOFT);
      inGame(1);
   }

   @Test
   public void continueWalksTheMapThenBriefsAndGoesOn() {
      carousel();
      // Set before SELECT, so Play opens the two-row choice (b10, b11) instead of going straight
      // to stage 1.
      GameScreen2.mode = 3;
      Emulator.key(Emulator.SELECT);
      see("b10");
      Emulator.key(Emulator.DOWN);
      see("b11");
      Emulator.key(Emulator.UP);
      seen.clear();
      see("b10");
      Emulator.key(Emulator.RIGHT_SOFT);
      // The map animation ends with the cursor at (98, -109) for stage 3.
      until("the route to stage 3", () -> Game.game.cursorX == 98 && Game.game.cursorY == -109 && Game.game.animDone);
      seen.clear();
      see("b55");
      assertEquals(3, Config.trackIndex);
      // The left soft key drops the track to 0, and a tap just above the centre brings the map
      // back with track 3.
      Emulator.key(Emulator.LEFT_SOFT);
      assertEquals(0, Config.trackIndex);
      Emulator.tap(w() / 2, h() / 2 - 12);
      until("the map again", () -> Config.trackIndex == 3);
      Emulator.key(Emulator.RIGHT_SOFT);
      see("B63");
      Emulator.key(Emulator.RIGHT_SOFT);
      inGame(3);
   }

   @Test
   public void newGameConfirmsThenRestartsAtStageOne() {
      carousel();
      GameScreen2.mode = 4;
      GameScene scene = ImageUtil.scene;
      scene.checkpoint = 4;
      Emulator.tap(w() / 2, h() - 20);
      see("b10");
      // The press followed by a 10 px drag moves the highlight to b11 before any release.
      Emulator.display().pointerPressed(w() / 2, h() - 70);
      Emulator.display().pointerDragged(w() / 2, h() - 60);
      see("b11");
      Emulator.display().pointerReleased(w() / 2, h() - 60);
      Emulator.tap(w() / 2, h() / 2 + 34);
      see("B27");
      assertEquals(4, GameScreen2.mode);
      // Confirming resets mode to 1 and the scene checkpoint to 0.
      tapRight();
      see("b55");
      assertEquals(1, GameScreen2.mode);
      assertEquals(0, scene.checkpoint);
      tapRight();
      inGame(1);
   }

   @Test
   public void finishedGameSelectsAStageFromTwoToSeven() {
      carousel();
      Game.game.resumeState = 1;
      Emulator.key(Emulator.SELECT);
      see("b44");
      Emulator.key(Emulator.RIGHT_SOFT);
      until("the map", () -> Config.trackIndex == 3);
      // stageIndex 0 to 5 maps to mode 2 to 7 (mode = index + 2); six LEFTs stop at index 0, mode
      // 2.
      for (int i = 0; i < 6; i++) {
         Emulator.key(Emulator.LEFT);
      }
      assertEquals(0, Game.game.stageIndex);
      assertEquals(2, GameScreen2.mode);
      // A tap 50 px right of the centre steps forward by one stage, giving mode 3.
      Emulator.tap(w() / 2 + 50, h() - 25);
      until("stage 3", () -> GameScreen2.mode == 3);
      // From index 1, five RIGHTs would reach 6, but they stop at index 5, mode 7.
      for (int i = 0; i < 5; i++) {
         Emulator.key(Emulator.RIGHT);
      }
      assertEquals(5, Game.game.stageIndex);
      assertEquals(7, GameScreen2.mode);
      Emulator.tap(w() / 2 - 50, h() - 25);
      until("stage 6", () -> GameScreen2.mode == 6);
      Emulator.key(Emulator.RIGHT_SOFT);
      see("B66");
      Emulator.key(Emulator.RIGHT_SOFT);
      inGame(6);
   }

   @Test
   public void settingsToggleSoundAndVibration() {
      carousel();
      Emulator.key(Emulator.RIGHT);
      onCarousel(1);
      Emulator.key(Emulator.SELECT);
      see("b6");
      // Installed only after Settings is open, so the player logs nothing from the menu opening.
      Config.soundPlayer = new Player();
      calls.clear();
      Emulator.key(Emulator.SELECT);
      assertFalse(Config.soundOn);
      assertEquals("[stop]", calls.toString());
      // calls is not cleared, so the tap that turns sound back on appends load and play to the
      // earlier stop.
      Emulator.tap(w() / 2, h() / 2 - 10);
      calls("[stop, load, play]");
      assertTrue(Config.soundOn);
      Device device = DeviceFactory.getDevice();
      // The proxy forwards every Device call to the real device and counts only vibrate.
      DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] { Device.class },
            (proxy, method, args) -> {
               vibrations += method.getName().equals("vibrate") ? 1 : 0;
               return method.invoke(device, args);
            }));
      try {
         Emulator.key(Emulator.DOWN);
         see("b13");
         Emulator.key(Emulator.SELECT);
         assertTrue(MainMIDlet.vibrationOn);
         // Turning vibration on vibrates once; turning it off adds no vibration.
         assertEquals(1, vibrations);
         Emulator.tap(w() / 2, h() / 2 + 40);
         until("vibration off", () -> !MainMIDlet.vibrationOn);
         assertEquals(1, vibrations);
         // With the flag set to true before a new menu opens, one toggle must give false, which
         // shows the row starts from the current setting.
         MainMIDlet.vibrationOn = true; // as the pause menu leaves it; the ending opens a new menu
         Object old = Game.current;
         Input.setMode(1);
         until("a new menu", () -> Game.current != old && Game.current instanceof MenuScreen);
         Emulator.key(Emulator.DOWN);
         Emulator.key(Emulator.SELECT);
         assertFalse("the row starts from the setting", MainMIDlet.vibrationOn);
      } finally {
         // Puts the real device back even if an assertion fails, so later tests in this JVM use
         // it.
         DeviceFactory.setDevice(device);
      }
   }

   /** soundOption flips on every toggle; the player is stopped or started only when Config.soundOn disagrees. */
   @Test
   public void soundToggleActsOnlyWhenSoundOnDisagrees() throws Exception {
      carousel();
      Emulator.key(Emulator.RIGHT);
      onCarousel(1);
      Emulator.key(Emulator.SELECT);
      see("b6");
      Config.soundPlayer = new Player();
      boolean[] soundOnBefore = { true, false, false, true };
      String[] callsMade = { "[stop]", "[load, play]", "[]", "[]" };
      // soundOption goes 2, 1, 2, 1; cases 2 and 3 set Config.soundOn to agree with the new option
      // (off, then on), so the player gets no calls.
      for (int i = 0; i < 4; i++) {
         Config.soundOn = soundOnBefore[i];
         calls.clear();
         Emulator.key(Emulator.SELECT);
         int option = i % 2 == 0 ? 2 : 1;
         assertEquals("case " + i, option, field("soundOption"));
         assertEquals("case " + i, option == 1, Config.soundOn);
         assertEquals("case " + i, callsMade[i], calls.toString());
      }
   }

   @Test
   public void helpShowsPagedTextAndPictures() {
      carousel();
      Emulator.key(Emulator.RIGHT);
      onCarousel(1);
      Emulator.key(Emulator.RIGHT);
      onCarousel(2);
      Emulator.key(Emulator.SELECT);
      see("b22");
      Emulator.key(Emulator.SELECT);
      assertTrue(MenuScreen.itemChosen);
      // The current page number is drawn at w/2 + 10; taps at w/2 ± 50, h/2 + 125 page forward and
      // back.
      int n = (w() >> 1) + 10;
      number(n, 1);
      Emulator.tap(w() / 2 + 50, h() / 2 + 125);
      number(n, 2);
      Emulator.tap(w() / 2 - 50, h() / 2 + 125);
      number(n, 1);
      Emulator.key(Emulator.LEFT_SOFT);
      assertFalse(MenuScreen.itemChosen);
      Emulator.key(Emulator.DOWN);
      see("b23");
      Emulator.tap(w() / 2, h() / 2);
      until("pictures", () -> MenuScreen.itemChosen);
      see("s21");
      see("s50");
      see("s51");
      tapLeft();
      until("item closed", () -> !MenuScreen.itemChosen);
      tapLeft();
      inPhase(0);
   }

   /** The counter shows page n / m; the forward arrow hides on the last page, and no arrow pages past either end. */
   @Test
   public void helpPagesStopAtBothEnds() throws Exception {
      carousel();
      MenuScreen.screenMode = 2;
      Emulator.key(Emulator.SELECT);
      Emulator.key(Emulator.UP);
      see("b52");
      Emulator.key(Emulator.SELECT);
      // m is the x of the total page count, drawn to the right of the current page number.
      int n = (w() >> 1) + 10, m = (w() >> 1) + (w() >> 5) + 25;
      until("the counter", () -> numbers.containsKey(m));
      int pages = numbers.get(m);
      assertTrue("at least two pages", pages >= 2);
      number(n, 1);
      Emulator.key(Emulator.LEFT);
      // LEFT on page 1 leaves sliderValue at 0.
      assertEquals(0, field("sliderValue"));
      for (int page = 2; page <= pages; page++) {
         assertEquals("forward arrow shown", Boolean.FALSE, field("sliderLocked"));
         Emulator.key(Emulator.RIGHT);
         number(n, page);
      }
      assertEquals("forward arrow hidden", Boolean.TRUE, field("sliderLocked"));
      Emulator.key(Emulator.RIGHT);
      // Each page adds 5 to sliderValue, so a RIGHT past the last page leaves it at 5 × (pages −
      // 1), for example 10 with 3 pages.
      assertEquals(5 * (pages - 1), field("sliderValue"));
      assertEquals(Integer.valueOf(pages), numbers.get(m));
   }

   @Test
   public void aboutShowsSixCreditLines() {
      carousel();
      // Two bottom-left taps wrap the carousel from 0 to 4 and then to 3.
      Emulator.tap(20, h() - 20);
      onCarousel(4);
      Emulator.tap(20, h() - 20);
      onCarousel(3);
      Emulator.tap(w() / 2, h() - 20);
      see("b3");
      for (int id = 68; id <= 73; id++) {
         see("p" + id);
      }
      tapLeft();
      inPhase(0);
   }

   /** Exit's confirm quits the MIDlet, by key and by tap, each in a JVM of its own, which lives on. */
   @Test
   public void exitQuitsTheMidletAndTheJvmLivesOn() throws Exception {
      // Surefire's test class path, when set, lets the child JVM find the test classes; otherwise
      // the JVM's own class path is used.
      String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
      Process[] runs = new Process[2];
      File[] logs = new File[2];
      for (int i = 0; i < 2; i++) {
         logs[i] = File.createTempFile("exit", ".log");
         logs[i].deleteOnExit();
         runs[i] = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-cp", cp,
               "MenuTest$Exit", i == 0 ? "key" : "tap").redirectErrorStream(true).redirectOutput(logs[i]).start();
      }
      for (int i = 0; i < 2; i++) {
         // Waits at most 90 s per run; a run that does not end in time fails the test.
         assertTrue("run " + i + " ends", runs[i].waitFor(90, TimeUnit.SECONDS));
         String log = new String(Files.readAllBytes(logs[i].toPath()), "UTF-8");
         // The log is the assertion message, so a failure shows the child's output or stack trace.
         assertTrue(log, log.contains("MIDlet destroyed, JVM alive") && runs[i].exitValue() == 0);
      }
   }

   /**
    * Runs as the main class of a child JVM, where started is false, so carousel() starts the
    * MIDlet and plays the intro.
    */
   public static final class Exit {
      public static void main(String[] args) {
         try {
            carousel();
            Emulator.key(Emulator.LEFT);
            onCarousel(4);
            Emulator.key(Emulator.SELECT);
            see("b17");
            if (args[0].equals("tap")) {
               tapRight();
            } else {
               Emulator.key(Emulator.RIGHT_SOFT);
            }
            // The quit counts only once the running flag is off, the MIDlet context is gone and no
            // thread is still inside Game.loop.
            until("the MIDlet destroyed and its loop ended",
                  () -> !Game.running && MIDletBridge.getMIDletContext(Input.app) == null && !loopAlive());
            System.out.println("MIDlet destroyed, JVM alive");
            // Exit code 0 together with the printed line is what the parent test checks.
            System.exit(0);
         } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
         }
      }

      /**
       * Scans the stacks of all threads for a frame of Game.loop.
       */
      static boolean loopAlive() {
         for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
               if (e.getClassName().equals("Game") && e.getMethodName().equals("loop")) {
                  return true;
               }
            }
         }
         return false;
      }
   }
}
