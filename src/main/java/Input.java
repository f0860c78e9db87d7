import javax.microedition.media.Player;

/**
 * Input latches shared by the screens, set by the key and pointer callbacks in Game, and the
 * screen switch request that the loop carries out.
 */
public class Input {
   /** Hover or press feedback code 1 to 4; a screen sets it only while it is 0. */
   public static int highlight;
   /** Game-action bits of the last key: 1 up, 2 down, 4 left, 8 right, 16 fire, 32 left soft, 64 right soft. */
   public static int keyCode;
   /** The raw code of the last key, 0 once handled. */
   public static int lastKey;
   public static boolean rightTapped;
   public static boolean leftTapped;
   public static boolean selectPressed;
   /** 1 while the pointer drags up, 2 while it drags down. */
   public static int dragDirection;
   public static int pointerCount;
   public static boolean touchHeld;
   public static boolean locked;
   public static boolean keysEnabled = true;
   /** The screen shown: 0 intro, 1 menu, 2 game. */
   public static int inputMode;
   public static MainMIDlet app;
   public static Player player;
   static int requestedMode = -1;

   /** Asks the loop to show screen 0 (intro), 1 (menu) or 2 (game) before its next frame. */
   public static void setMode(int screen) {
      requestedMode = screen;
   }
}
