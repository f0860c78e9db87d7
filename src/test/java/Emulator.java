import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MainMIDlet in MicroEmulator in this JVM, as the README's headless start does, and drives
 * it as a player would: keys and taps go through the MIDP callbacks, and each waits until the
 * game's loop has taken it.
 */
final class Emulator {
   static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

   interface Condition {
      boolean holds();
   }

   private Emulator() {
   }

   static DisplayAccess display() {
      return MIDletBridge.getMIDletAccess().getDisplayAccess();
   }

   /** Starts the MIDlet and waits for the start prompt. */
   static void start() {
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--rms", "memory",
            "--appclassloader", "system", "MainMIDlet" });
      waitFor("the intro screen", new Condition() {
         public boolean holds() {
            return Game.current instanceof IntroScreen && display().getCurrent() == Game.current;
         }
      });
   }

   /** Waits up to 20 s for the condition, checking every 10 ms. */
   static void waitFor(String what, Condition condition) {
      long end = System.currentTimeMillis() + 20000;
      while (!condition.holds()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what);
         }
         pause(10);
      }
   }

   /** Deletes the stored progress, as a new player has none. */
   static void forgetProgress() {
      try {
         javax.microedition.rms.RecordStore.deleteRecordStore("progress");
      } catch (Exception e) { // none stored
      }
   }

   static void pause(int ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }

   /** Lets the loop run about n frames. */
   static void frames(int n) {
      pause(n * 60);
   }

   /** Presses and releases a key through the screen's MIDP callbacks, then waits until the loop has handled it. */
   static void key(int code) {
      Game.current.keyPressed(code);
      waitFor("key " + code + " handled", new Condition() {
         public boolean holds() {
            return Game.pendingKey == 0 && Input.lastKey == 0 && Input.keyCode == 0;
         }
      });
      frames(1);
   }

   /** Taps the screen at (x, y) and lets the loop see the press before the release. */
   static void tap(int x, int y) {
      Game.current.pointerPressed(x, y);
      frames(2);
      Game.current.pointerReleased(x, y);
      frames(1);
   }
}
