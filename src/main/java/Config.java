import java.util.Random;

/**
 * Static platform state shared by every screen: the screen size under both of its spellings, the
 * pointer and the last press, and the sound settings.
 */
public class Config {
   public static int screenWidth;
   public static int screenHeight;
   public static int width;
   public static int height;
   /** Where the pointer is now; -1 while it is up. */
   public static int pointerX = -1;
   public static int pointerY = -1;
   /** The last press; a screen sets it to -1 once it has consumed it. */
   public static int pressX = -1;
   public static int pressY = -1;
   /** Where the current drag started. */
   public static int lastX;
   public static int lastY;
   public static boolean soundOn;
   public static GameProgress soundPlayer;
   /** The track that soundPlayer.load() plays: 0 menu, 2 stage end, 3 map. */
   public static int trackIndex;
   public static Random random = new Random();
   public static boolean soundStarted;
}
