import java.io.InputStream;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The music player: plays /music<Config.trackIndex>.wav in a loop through an MMAPI Player, which
 * it also keeps in Input.player. start() runs once, on its own thread, and switches sound on. No
 * failure of the player reaches the caller: it is printed and the game goes on, and a track that
 * cannot be played (missing resource, no sound device) stays silent behind a do-nothing Player,
 * so Input.player is never null. (It runs a Thread rather than extending one, as Java SE's Thread
 * has final stop() and resume().)
 */
public class GameProgress implements Runnable {
   private Player player;
   private int loadedTrack = -1;
   private boolean started;

   public GameProgress() {
      load();
   }

   /** Runs run() on a new thread, the first time only. */
   public synchronized void start() {
      if(!started) {
         started = true;
         new Thread(this).start();
      }
   }

   /** Switches sound on and plays the current track. */
   public void run() {
      Config.soundOn = true;
      load();
      play();
   }

   /** Closes the old player and creates one for Config.trackIndex. */
   public synchronized void load() {
      if(player != null) {
         try {
            player.close();
         } catch(Throwable e) {
            // the old player is dropped either way
         }
      }
      player = null;
      loadedTrack = Config.trackIndex;
      String name = "/music" + loadedTrack + ".wav";
      InputStream in = getClass().getResourceAsStream(name);
      if(in == null) {
         System.out.println("Missing " + name);
      } else {
         try {
            player = Manager.createPlayer(in, "audio/x-wav");
         } catch(Throwable e) {
            System.out.println("Error: " + e);
         }
      }
      if(player == null) {
         player = new SilentPlayer();
      }
      try {
         player.setLoopCount(-1);
      } catch(Throwable e) {
         System.out.println("Error: " + e);
      }
      try {
         player.realize();
      } catch(Throwable e) {
         System.out.println("Error: " + e);
      }
      Input.player = player;
   }

   /** Plays the current track if sound is on, loading it first when needed. */
   public synchronized void play() {
      publish();
      if(!Config.soundOn) {
         return;
      }
      if(player == null || loadedTrack != Config.trackIndex || closed()) {
         load();
      }
      try {
         player.start();
      } catch(Throwable e) {
         System.out.println("Error: " + e);
      }
   }

   /** Stops the music. */
   public synchronized void stop() {
      publish();
      if(player != null) {
         try {
            player.stop();
         } catch(Throwable e) {
            System.out.println("Error: " + e);
         }
      }
   }

   /** Stops the music, keeping the player. */
   public void pause() {
      stop();
   }

   /** Starts the music again if sound is on. */
   public void resume() {
      play();
   }

   /** Plays or stops the music after the sound setting. */
   public void update() {
      if(Config.soundOn) {
         play();
      } else {
         stop();
      }
   }

   /** Whether the player has been closed (by a caller or a failure). */
   private boolean closed() {
      try {
         return player.getState() == Player.CLOSED;
      } catch(Throwable e) {
         return true;
      }
   }

   /** Puts the player back into Input.player when a caller has dropped it. */
   private void publish() {
      if(Input.player == null && player != null) {
         Input.player = player;
      }
   }

   /** The stand-in for a track that cannot be played: accepts every call and makes no sound. */
   private static final class SilentPlayer implements Player {
      private int state = UNREALIZED;

      public void realize() {
         if(state == UNREALIZED) {
            state = REALIZED;
         }
      }

      public void prefetch() {
         if(state == UNREALIZED || state == REALIZED) {
            state = PREFETCHED;
         }
      }

      public void start() {
         if(state != CLOSED) {
            state = STARTED;
         }
      }

      public void stop() {
         if(state == STARTED) {
            state = PREFETCHED;
         }
      }

      public void deallocate() {
         if(state == PREFETCHED) {
            state = REALIZED;
         }
      }

      public void close() {
         state = CLOSED;
      }

      public long setMediaTime(long now) {
         return 0L;
      }

      public long getMediaTime() {
         return 0L;
      }

      public int getState() {
         return state;
      }

      public long getDuration() {
         return TIME_UNKNOWN;
      }

      public String getContentType() {
         return "audio/x-wav";
      }

      public void setLoopCount(int count) {
      }

      public void addPlayerListener(PlayerListener listener) {
      }

      public void removePlayerListener(PlayerListener listener) {
      }

      public Control[] getControls() {
         return new Control[0];
      }

      public Control getControl(String type) {
         return null;
      }
   }
}
