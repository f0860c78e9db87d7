import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;

/**
 * The objects every screen shares, the one game loop and the MIDP key and pointer callbacks. Each
 * screen is a GameCanvas of its own; the static graphics is the Graphics of the screen shown.
 */
public abstract class Game extends GameCanvas {
   public static Graphics graphics;
   public static Graphics3D g3d;
   public static Background background3D;
   public static SceneCamera camera;
   public static GameWorld world;
   public static GameScreen game;
   public static TextDrawer text;
   /** Milliseconds since the last frame. */
   public static int frameTime;
   public static long startTime;
   public static int energy;
   static boolean running;
   static BaseCanvas current;
   /** The raw code of a key pressed since the last frame, 0 once taken. */
   static int pendingKey;
   private static int pendingCode;
   protected Graphics screenGraphics;

   protected Game() {
      super(false);
      setFullScreenMode(true);
      if (Config.width == 0) {
         Config.width = Config.screenWidth = getWidth();
         Config.height = Config.screenHeight = getHeight();
      }
      screenGraphics = getGraphics();
      graphics = screenGraphics;
      if (g3d == null) {
         g3d = Graphics3D.getInstance();
         background3D = new Background();
         camera = new SceneCamera();
         text = new TextDrawer();
         game = new GameScreen();
         game.hasPointer = hasPointerEvents();
      }
   }

   /** Runs one frame after another, about 20 a second, until the MIDlet is destroyed. */
   static void loop(Display display) {
      long last = System.currentTimeMillis();
      while (running) {
         long begin = System.currentTimeMillis();
         try {
            takeKey();
            switchScreen(display);
            frameTime = (int) (begin - last);
            last = begin;
            if (Input.lastKey != 0) {
               current.handleKey(Input.lastKey);
               Input.lastKey = 0;
            }
            current.processInput();
            Input.keyCode = 0;
            if (!running) {
               break;
            }
            current.renderFrame();
            current.paint();
            current.flushGraphics();
         } catch (Exception e) {
            e.printStackTrace();
         }
         long spent = System.currentTimeMillis() - begin;
         try {
            Thread.sleep(spent < 45 ? 50 - spent : 5);
         } catch (InterruptedException e) {
            return;
         }
      }
   }

   /** Carries out a switch asked for by Input.setMode, between two frames. */
   static void switchScreen(Display display) {
      int mode = Input.requestedMode;
      if (mode < 0) {
         return;
      }
      Input.requestedMode = -1;
      if (current != null) {
         current.onExit();
      }
      Input.keyCode = 0;
      Input.lastKey = 0;
      Input.highlight = 0;
      Input.rightTapped = false;
      Input.leftTapped = false;
      Input.selectPressed = false;
      Input.dragDirection = 0;
      Input.pointerCount = 0;
      Input.touchHeld = false;
      Config.pressX = Config.pressY = Config.pointerX = Config.pointerY = -1;
      BaseCanvas screen;
      if (mode == 0) {
         screen = new IntroScreen();
      } else if (mode == 1) {
         screen = new MenuScreen();
      } else {
         screen = current instanceof GameScreen2 ? current : new GameScreen2();
         ((GameScreen2) screen).startGame();
      }
      Input.inputMode = mode;
      current = screen;
      graphics = screen.screenGraphics;
      display.setCurrent(screen);
      screen.onEnter();
   }

   protected void keyPressed(int key) {
      if (!Input.keysEnabled) {
         return;
      }
      int code;
      switch (key) {
      case -1:
         code = 1;
         break;
      case -2:
         code = 2;
         break;
      case -3:
         code = 4;
         break;
      case -4:
         code = 8;
         break;
      case -5:
      case 53:
         code = 16;
         break;
      case -6:
      case -21:
         code = 32;
         break;
      case -7:
      case -22:
         code = 64;
         break;
      default:
         int action = getGameAction(key);
         code = action == UP ? 1 : action == DOWN ? 2 : action == LEFT ? 4 : action == RIGHT ? 8 : action == FIRE ? 16 : 0;
      }
      press(key, code);
   }

   /**
    * Keeps a press (raw code and game-action bits) until the loop takes it between two frames, so
    * that no frame's clearing of Input.keyCode can drop it.
    */
   private static synchronized void press(int key, int code) {
      pendingKey = key;
      pendingCode = code;
   }

   /** Hands the press kept since the last frame to Input.lastKey and Input.keyCode. */
   private static synchronized void takeKey() {
      if (pendingKey != 0) {
         Input.lastKey = pendingKey;
         Input.keyCode = pendingCode;
         pendingKey = 0;
      }
   }

   protected void pointerPressed(int x, int y) {
      Config.pressX = Config.pointerX = Config.lastX = x;
      Config.pressY = Config.pointerY = Config.lastY = y;
      Input.touchHeld = true;
      Input.pointerCount = 1;
      Input.rightTapped = true;
      Input.leftTapped = true;
      Input.selectPressed = true;
   }

   protected void pointerDragged(int x, int y) {
      if (y != Config.pointerY) {
         Input.dragDirection = y < Config.pointerY ? 1 : 2;
      }
      Config.pointerX = x;
      Config.pointerY = y;
      Input.pointerCount++;
   }

   protected void pointerReleased(int x, int y) {
      Input.touchHeld = false;
      Input.pointerCount = 0;
      Input.dragDirection = 0;
      Config.pointerX = -1;
      Config.pointerY = -1;
   }
}
