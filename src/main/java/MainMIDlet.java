/*
 * The first startApp, while Input.app is null, stores this MIDlet there, sets Game.running,
 * selects input mode 0 and starts one thread running Game.loop on its Display; destroyApp clears
 * Game.running, and exit then calls notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts the first screen and the one loop thread.
 */
public class MainMIDlet extends MIDlet implements Runnable {
   public static boolean vibrationOn;

   protected void startApp() {
      if (Input.app == null) {
         Input.app = this;
         Game.running = true;
         Input.setMode(0);
         new Thread(this).start();
      }
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      Game.running = false;
   }

   public void run() {
      Game.loop(Display.getDisplay(this));
   }

   public void exit() {
      destroyApp(true);
      notifyDestroyed();
   }

   public static void vibrate() {
      Display.getDisplay(Input.app).vibrate(200);
   }
}
