/*
 * Renders the in-game overlays (a pause menu with its switch and page-viewer submenus, a dialogue
 * bar with portraits and typed text, a scrolling text window, a game-over banner, a blinking
 * tutorial hint, and an animated world map where a pointer walks a route) and turns keys and
 * touches into changes of those same fields. drawFrame runs once per frame. It first lets
 * loadStageAssets load any batch requested through loadStage, then draws the dialogue while
 * progress is below goal and the map afterwards. handleKey and handlePointer share the menu flags,
 * dialogue counters and stage fields with the drawing methods, and handlePointer reuses handleKey
 * for list taps. drawMapScene and drawGameOverBanner need their loadStage batches (3 and 5) loaded
 * first.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Draws the menu, dialogue bar, scrolling text and animated map screen, and turns key codes
 * and touch presses into state changes. All layout is derived from MainCanvas.width and
 * MainCanvas.height on every call.
 */
public final class GameScreen {
   /**
    * Height of the dialogue bar. drawDialogueBar sets it to 70 when the current line wraps onto
    * more than one line and to 60 otherwise. It serves as the clip height for the bar's panel and
    * as the y of its lower border strip.
    */
   protected int barHeight = 0;
   /**
    * Enables the drag-driven selection and the pressed-button overlays in drawMenu; no method in
    * this class sets it.
    */
   protected boolean hasPointer = false;
   /**
    * Highlight bar pieces drawn by drawBar: a middle tile repeated every 14 px between two end
    * caps.
    */
   private Image barTile = null;
   private Image barCapLeft = null;
   private Image barCapRight = null;
   /**
    * Frame panel pieces used by the menu screens and by the stage-number panel on the map, laid
    * out in 45-px rows.
    */
   protected Image frameTile = null;
   protected Image frameLeft = null;
   protected Image frameRight = null;
   /**
    * Panel pieces behind the dialogue bar, the scrolling text window and the stage panel on the
    * map.
    */
   protected Image listTile = null;
   protected Image listLeft = null;
   protected Image listRight = null;
   /**
    * Strip drawn every 41 px along the top and bottom edges of the dialogue bar, the scrolling
    * window, the stage panel and the help viewer.
    */
   protected Image borderTile = null;
   protected Image transition1 = null;
   /**
    * transition2 is the help viewer's background, drawn by drawTiledRow.
    */
   protected Image transition2 = null;
   /**
    * Sheet of 50×50 button cells. The cell at x 50 is drawn at the bottom-right corner, the one at
    * x 100 at the bottom-left of submenus, and the one at x 200 as the viewer's two page arrows.
    */
   protected Image buttonSheet = null;
   /**
    * Pictures shown in the help viewer on help page 1 only, each beside one line of small text.
    */
   protected Image helpImage1 = null;
   protected Image helpImage2 = null;
   protected Image helpImage3 = null;
   protected boolean confirmPending = false;
   /**
    * Asset load request read by loadStageAssets. The values 1, 3 and 5 each load one batch and
    * move on to 2, 4 and 6. Any other value makes that method do nothing, so each request loads
    * its batch once.
    */
   protected byte loadStage = 0;
   /**
    * Five bubble sprites moved across the map as a group, laid out as an arrow with sprite 0 at
    * its tip.
    */
   private Sprite[] bubbleSprites;
   /**
    * Water map of 32×10 tiles filled from mapCells, placed so that its bottom meets the bottom of
    * the screen.
    */
   protected TiledLayer waterLayer;
   /**
    * Holds the bubbles and the water. drawMapScene sets its view window from viewX and scrollY on
    * every frame.
    */
   private LayerManager layerManager;
   /**
    * Horizontal scroll of the map view. Routes pan it in steps of 10 while moving cursorX back by
    * 10, so the pointer stays over the same map spot. Between pans it rests at 0, 100, 200, 300
    * and 370.
    */
   protected int viewX;
   /**
    * Vertical scroll of the map view, subtracted from the pointer's screen y. Only stage 4's route
    * changes it, lowering it from 0 to -70 in steps of 10.
    */
   protected int scrollY = 0;
   // portrait shown for each dialogue line
   private byte[] portraitTable = new byte[]{0, 2, 0, 2, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 2, 2, 2, 1, 3, 1, 3, 1, 1, 0, 1};
   private int bubbleTravel = 0;
   /**
    * Counts drawMapScene calls. Every fifth call advances each bubble's animation frame and
    * restarts the count.
    */
   private int frameCounter;
   /**
    * Chooses which bubbles move each frame: 0 moves only sprite 0, 1 moves the middle three (1, 0,
    * 3), and 2 moves all five. It starts at 2 and is re-rolled between 0 and 2 each time the group
    * wraps back to the left.
    */
   private int moveMode = 2;
   /**
    * Pointer offset from its base spot at screen x 128 and y height - 59. The routes in
    * drawMapScene move it, and each stage's route continues from where the previous one left it.
    */
   protected int cursorX = 0;
   protected int cursorY = 0;
   private Image pointerImage = null;
   /**
    * Ten rows of 32 tile indexes for waterLayer. A cell value of 0 leaves the cell empty, and row
    * 0 is all empty.
    */
   private byte[][] mapCells = null;
   /**
    * Five slots, of which loadStageAssets fills four; portraitTable only names slots 0 to 3.
    */
   protected Image[] portraits;
   /**
    * Dialogue line now shown, advanced one line at a time by the key and touch handlers. Once it
    * reaches goal the dialogue ends and drawFrame switches to the map.
    */
   protected int progress = 0;
   /**
    * Dialogue line at which the conversation ends; progress equal to goal means no lines remain.
    */
   protected int goal = 0;
   /**
    * Index into portraitTable, moved up together with progress so that each line picks its own
    * portrait. It must stay below 34, the table's length.
    */
   protected int portraitIndex = 0;
   /**
    * When set, the next drawDialogueBar call takes its arguments as the new progress, goal and
    * portrait and clears stepCounter. Without it, those arguments are ignored.
    */
   protected boolean resetPending = false;
   protected boolean isActive = false;
   /**
    * Result of Game.text.drawTyped for the current line. When set, the next press moves on to the
    * next line; when clear, the press adds 2 to stepCounter instead.
    */
   protected boolean canAdvance = false;
   /**
    * Typing step passed to drawTyped, zeroed on each new line. While it equals 2, drawDialogueBar
    * keeps the bar at 60 px.
    */
   private byte stepCounter = 0;
   /**
    * Line count of the current dialogue text; it is used only to choose barHeight.
    */
   private byte textLines = 0;
   /**
    * Set from drawScrolled's result in the help viewer. While it is set, the -4 key and the
    * forward touch box do not scroll further.
    */
   private boolean sliderLocked;
   /**
    * A value of 0 makes the next drawScrollingText call place the text at the bottom of its
    * window; that method then sets it to 1.
    */
   protected int initState = 0;
   private int scrollTextY = 0;
   /**
    * Set when a pass of the scrolling text has finished; no method in this class clears it.
    */
   protected boolean scrollFinished = false;
   /**
    * Stage whose route and number the map shows, from 0 to 5. Advancing a level increments it, up
    * to 5. With MenuScreen.pendingSwitch set, the handlers instead set it to mode - 1 for modes 2
    * to 5.
    */
   protected byte stageIndex;
   /**
    * Line count of the stage panel's text, recomputed on every frame while the panel is open.
    */
   private int rowCount;
   /**
    * Set when the current route has finished. It gates the left soft box on the map and the press
    * that advances a level, and that advance clears it.
    */
   protected boolean animDone = false;
   /**
    * Reveal progress of the game-over image, from 0 to 10 in steps of 2.
    */
   protected int revealStep = 0;
   /**
    * x of the sliding game-over backdrop. It starts at -170, fully off the left edge.
    */
   protected int bannerX = -170;
   protected Image gameOverBackdrop = null;
   protected Image gameOverBanner = null;
   /**
    * Current size of the zoom marker. drawZoomPulse grows it by 5 per call while the width is
    * under 60 and shrinks it while the width is above 32. The width therefore runs 11, 16 … 61,
    * then 56 … 31 and back up, and the height is always 1 less.
    */
   private int pulseWidth = 11;
   private int pulseHeight = 10;
   /**
    * 0 while the marker grows and 1 while it shrinks. It flips on the call that finds the limit,
    * and that call leaves the size unchanged.
    */
   private byte pulseDirection = 0;
   private Image zoomImage = null;
   /**
    * Decides how the soft keys act outside the menu. In map mode they step or skip the dialogue
    * and then drive the stage panel. Otherwise they set Game.world.state or move the ending steps.
    */
   protected boolean mapMode = false;
   /**
    * Set when a level is advanced; no method in this class clears it.
    */
   protected boolean stageChanged;
   /**
    * Result of leaving the menu. It is 1 when item 0 is chosen through the -22/-7 key path (a list
    * tap also goes through that path), 0 when item 0 is chosen any other way, and 2 when item 3 is
    * confirmed.
    */
   protected byte exitCode = 0;
   /**
    * Set whenever the map batch is requested through loadStage 3; no method in this class clears
    * it.
    */
   protected boolean loadRequested;
   protected boolean menuLocked = false;
   /**
    * When set, the map shows the finished view of the current stage at once instead of walking its
    * route.
    */
   protected boolean stageSelect = false;
   protected int resumeState = 0;
   /**
    * Whether the stage-number panel is shown over the map. The first press after the dialogue has
    * ended and the route is drawn opens it.
    */
   private boolean stagePanelOpen = false;
   /**
    * Used by the right touch area. The first tap there while the menu is open only arms this flag
    * and then opens the submenu or closes the menu. Only later taps inside a submenu run the
    * selected item's action. The flag stays set after a submenu is left.
    */
   private boolean menuPending = false;
   int menuCommand = 100;
   /**
    * Tutorial frame, from 1 to 8; frames 1 to 7 each draw one arrow picture.
    */
   public int animFrame = 0;
   private int arrowHold = 0;
   /**
    * The hint box is hidden while this is cleared; advancing a level clears it.
    */
   protected boolean showHint = true;
   private int hintBlinkTime = 0;
   /**
    * Menu state. inMenu shows the five-item list, inSubMenu shows the chosen item's screen, and
    * menuIndex is that item, from 0 to 4, wrapping at both ends. Item 0 closes the menu, 1 holds
    * the sound and vibration switches, 2 is the page viewer, 3 ends in exitCode 2 and 4 in
    * Input.app.exit().
    */
   protected boolean inMenu = false;
   protected boolean inSubMenu = false;
   protected byte menuIndex = 0;
   /**
    * Row selected in the item-1 submenu: 0 for the sound switch and 1 for the vibration switch.
    */
   private int choiceIndex = 0;
   /**
    * Drawn as on for 1 and off for 2. The value 3 means not yet read: opening any submenu replaces
    * 3 with the live MainCanvas.soundOn value.
    */
   protected byte soundState = 3;
   /**
    * Drawn as on for 1 and off for 2, kept in step with MainMIDlet.vibrationOn by the toggle code.
    */
   protected byte vibrateState = 2;
   /**
    * Scroll offset of the help viewer text, moved in steps of 5 and never below 0. Leaving the
    * viewer or a submenu with the back key or back area zeroes it. The page counter shows
    * sliderValue / 5 + 1, so a value of 10 shows 3.
    */
   private int sliderValue = 0;
   /**
    * Line count of the open help page from countLines, shown as sliderMax / 5 + 1.
    */
   private int sliderMax = 0;
   /**
    * Help page, from 0 to 2, wrapping both ways. Page 1 shows pictures, while pages 0 and 2 show
    * scrolling text.
    */
   private int helpPage = 0;
   /**
    * Whether the help submenu shows the chosen page itself rather than the list of three pages.
    */
   protected boolean viewerOpen = false;
   /**
    * Drawn over a 50×50 button while a press lies on it.
    */
   public Image pressedOverlay = null;

   /**
    * Loads the shared menu and panel images in a single try block. If one image fails to load,
    * that image and every later one stay null; the error is only printed.
    */
   public GameScreen() {
      try {
         this.barTile = Image.createImage("/7s_designImg.png");
         this.barCapLeft = Image.createImage("/7s_designImg1.png");
         this.barCapRight = Image.createImage("/7s_designImg2.png");
         this.frameTile = Image.createImage("/7s_designImg3.png");
         this.frameLeft = Image.createImage("/7s_designImg4.png");
         this.frameRight = Image.createImage("/7s_designImg5.png");
         this.listTile = Image.createImage("/7s_designImg6.png");
         this.listLeft = Image.createImage("/7s_designImg7.png");
         this.listRight = Image.createImage("/7s_designImg7.png");
         this.borderTile = Image.createImage("/7s_designBar.png");
         Image.createImage("/7s_designTrans.png");
         this.transition1 = Image.createImage("/trans1.png");
         this.transition2 = Image.createImage("/trans2.png");
         this.buttonSheet = Image.createImage("/7s_selectYesNo.png");
         this.pressedOverlay = Image.createImage("/trans8.png");
         this.helpImage1 = Image.createImage("/7s_helpImg1.png");
         this.helpImage2 = Image.createImage("/7s_helpImg2.png");
         this.helpImage3 = Image.createImage("/7s_helpImg3.png");
      } catch (Exception e) {
         System.out.println(new StringBuffer("Error: ").append(e).toString());
      }
   }

   /**
    * Draws one highlight bar at y, inset from both sides. The left cap sits at inset, the middle
    * tiles run from inset + 31 every 14 px, and the right cap sits at width - 17 - inset. Example:
    * width 240 and inset 60 give 6 tiles at x 91 to 161 and the right cap at x 163.
    */
   protected final void drawBar(int y, int inset) {
      for(int col = 0; col < (MainCanvas.width - 31 - inset * 2) / 14; ++col) {
         Game.graphics.drawImage(this.barTile, inset + 31 + col * 14, y, 0);
      }

      Game.graphics.drawImage(this.barCapLeft, inset, y, 0);
      Game.graphics.drawImage(this.barCapRight, MainCanvas.width - 31 + 14 - inset, y, 0);
   }

   /**
    * Draws rows of full-width panel from the top of the screen, 45 px apart, with the caps at x 0
    * and width - 31 and one tile fewer than fits. Example: width 240 gives 13 tiles per row, from
    * x 31 to 199.
    */
   protected static void drawPanel(Image tile, Image left, Image right, int unused, int rows) {
      for(int row = 0; row < rows; ++row) {
         for(int col = 0; col < (MainCanvas.width - 31) / 14 - 1; ++col) {
            Game.graphics.drawImage(tile, 31 + col * 14, row * 45, 0);
         }

         Game.graphics.drawImage(left, 0, row * 45, 0);
         Game.graphics.drawImage(right, MainCanvas.width - 31, row * 45, 0);
      }

   }

   /**
    * Repeats the drawBar layout for the given number of rows, 45 px apart starting at y, with
    * originX as the inset on both sides. The dialogue bar and the stage panel draw more rows than
    * they need and cut them with a clip.
    */
   protected static void drawPanelAt(Image tile, Image left, Image right, int y, int rows, int originX) {
      for(int row = 0; row < rows; ++row) {
         for(int col = 0; col < (MainCanvas.width - 31 - originX * 2) / 14; ++col) {
            Game.graphics.drawImage(tile, originX + 31 + col * 14, y + row * 45, 0);
         }

         Game.graphics.drawImage(left, originX, y + row * 45, 0);
         Game.graphics.drawImage(right, MainCanvas.width - 31 + 14 - originX, y + row * 45, 0);
      }

   }

   /**
    * Fills four rows, 47 px apart starting at y, with a tile every 14 px from originX. The count
    * (width - 2 × originX) / 14 + 1 lets the last tile run past the inset. Example: width 240 and
    * originX 30 give 13 tiles per row.
    */
   protected static void drawTiledRow(Image tile, int y, int unused, int originX) {
      for(int row = 0; row < 4; ++row) {
         for(int col = 0; col < (MainCanvas.width - originX * 2) / 14 + 1; ++col) {
            Game.graphics.drawImage(tile, originX + col * 14, y + row * 47, 0);
         }
      }

   }

   /**
    * Loads at most one batch per call, chosen by loadStage: 1 loads the portraits, 3 builds the
    * map (water, bubbles, pointer and zoom marker), and 5 loads the game-over images. Load errors
    * are swallowed and loadStage still advances, so a failed batch is not retried.
    */
   protected final void loadStageAssets() {
      if(this.loadStage == 1) {
         try {
            this.portraits = new Image[5];
            this.portraits[0] = Image.createImage("/7s_monk.png");
            this.portraits[1] = Image.createImage("/7s_alexia.png");
            this.portraits[2] = Image.createImage("/7s_soldier.png");
            this.portraits[3] = Image.createImage("/7s_ringba.png");
         } catch (Exception e) {
         }

         this.loadStage = 2;
      } else if(this.loadStage == 3) {
         try {
            this.bubbleSprites = new Sprite[5];
            this.pointerImage = Image.createImage("/7s_mapPointer.png");
            this.zoomImage = Image.createImage("/7s_gameZoom.png");
            // Screens taller than 220 px use the strip's 32-px tiles. Smaller screens scale it to
            // 378×18, which is 21 tiles of 18 px; the highest index in mapCells is 21.
            if(MainCanvas.height > 220) {
               this.waterLayer = new TiledLayer(32, 10, Image.createImage("/Water.png"), 32, 32);
            } else {
               this.waterLayer = new TiledLayer(32, 10, ImageUtil.scale(Image.createImage("/Water.png"), 378, 18), 18, 18);
            }

            this.waterLayer.setPosition(0, MainCanvas.height - this.waterLayer.getHeight());
            // Each bubble is its own Sprite on a separate copy of the image, split into 10×10
            // frames.
            this.bubbleSprites[0] = new Sprite(Image.createImage("/7s_bo.png"), 10, 10);
            this.bubbleSprites[1] = new Sprite(Image.createImage("/7s_bo.png"), 10, 10);
            this.bubbleSprites[2] = new Sprite(Image.createImage("/7s_bo.png"), 10, 10);
            this.bubbleSprites[3] = new Sprite(Image.createImage("/7s_bo.png"), 10, 10);
            this.bubbleSprites[4] = new Sprite(Image.createImage("/7s_bo.png"), 10, 10);
         } catch (Exception e) {
         }

         // Start layout: sprite 0 leads at x 0, y 100. Sprites 1 and 3 sit 10 px behind it and 10
         // px above or below it, and sprites 2 and 4 sit 20 px behind and 20 px off, so the group
         // points right. drawMapScene reuses these offsets when it restarts the group.
         this.bubbleSprites[2].setPosition(-20, 80);
         this.bubbleSprites[1].setPosition(-10, 90);
         this.bubbleSprites[0].setPosition(0, 100);
         this.bubbleSprites[3].setPosition(-10, 110);
         this.bubbleSprites[4].setPosition(-20, 120);
         this.mapCells = new byte[][]{new byte[32], {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 1, 1, 2, 0, 0, 0, 0, 0, 5, 1, 2, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 2, 5, 4, 18, 11, 3, 1, 21, 16, 5, 1, 4, 19, 3, 1, 1, 2, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 5, 1, 2, 5, 4, 3, 4, 17, 17, 17, 7, 7, 3, 1, 4, 17, 9, 17, 9, 14, 17, 3, 2, 0, 0, 0}, {0, 0, 0, 0, 0, 5, 4, 17, 3, 4, 12, 11, 7, 15, 17, 17, 7, 9, 17, 11, 14, 9, 18, 9, 18, 8, 17, 17, 3, 2, 0, 0}, {0, 0, 0, 5, 1, 4, 11, 7, 11, 18, 7, 18, 17, 18, 18, 7, 18, 7, 17, 19, 9, 17, 9, 9, 17, 8, 18, 17, 18, 3, 2, 0}, {0, 0, 5, 4, 17, 20, 17, 17, 18, 17, 7, 7, 11, 11, 7, 7, 11, 7, 7, 8, 9, 18, 9, 18, 19, 8, 8, 17, 17, 17, 3, 2}, {0, 5, 4, 11, 7, 7, 7, 18, 17, 11, 7, 11, 7, 17, 9, 7, 7, 14, 13, 8, 9, 19, 19, 17, 19, 8, 8, 8, 8, 8, 8, 3}, new byte[]{1, 4, 18, 11, 6, 17, 9, 18, 10, 7, 11, 19, 18, 19, 19, 19, 19, 8, 8, 8, 9, 18, 19, 19, 18, 8, 8, 17, 17, 17, 17, 8}, {7, 17, 19, 19, 19, 17, 19, 18, 19, 19, 19, 8, 19, 8, 8, 8, 8, 8, 8, 8, 9, 8, 8, 8, 8, 8, 8, 8, 17, 17, 8, 8}};

         // Copies mapCells into the layer row by row, so row r of the array becomes row r of the
         // map.
         for(int row = 0; row < 10; ++row) {
            for(int col = 0; col < 32; ++col) {
               this.waterLayer.setCell(col, row, this.mapCells[row][col]);
            }
         }

         // The bubbles are appended before the water, and LayerManager paints earlier layers on
         // top, so the bubbles show over the water.
         this.layerManager = new LayerManager();

         for(int index = 0; index < 5; ++index) {
            this.layerManager.append(this.bubbleSprites[index]);
         }

         this.layerManager.append(this.waterLayer);
         this.loadStage = 4;
      } else if(this.loadStage == 5) {
         try {
            this.gameOverBackdrop = Image.createImage("/7s_game_over_Swad.png");
            this.gameOverBanner = Image.createImage("/game-over.png");
         } catch (Exception e) {
         }

         this.loadStage = 6;
      }

   }

   /**
    * Drops the map and game-over assets so that they can be collected, and keeps the portraits and
    * shared UI images. drawMapScene must not run again until a loadStage 3 batch has rebuilt the
    * map.
    */
   public final void releaseAssets() {
      this.bubbleSprites[0] = null;
      this.bubbleSprites[1] = null;
      this.bubbleSprites[2] = null;
      this.bubbleSprites[3] = null;
      this.bubbleSprites[4] = null;
      this.bubbleSprites = null;
      this.pointerImage = null;
      this.zoomImage = null;
      this.waterLayer = null;
      this.layerManager = null;
      this.mapCells = null;
      this.gameOverBackdrop = null;
      this.gameOverBanner = null;
      System.gc();
   }

   /**
    * Draws one frame of the map: the background, the moving bubbles and water, then either one
    * step of the current stage's route or its finished view. Each route phase draws the marker and
    * returns, so the panel and stage number appear only once the route is complete. The state
    * carried in cursorX, cursorY, viewX and scrollY lets each stage continue where the previous
    * stage stopped.
    */
   protected final void drawMapScene() {
      // The window is 18 px wider than the screen and is painted at x -18, so its leftmost 18 px
      // fall off the screen.
      this.layerManager.setViewWindow(this.viewX, this.scrollY, MainCanvas.width + 18, MainCanvas.height);
      Game.graphics.setColor(1330276);
      Game.graphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
      ++this.frameCounter;
      // bubbleTravel grows by 3 per frame, the same distance a moving bubble travels. It therefore
      // tracks how far the group has gone. Once it reaches the layer width (32 columns × 32 px =
      // 1024, or × 18 px = 576), the group is sent back to the left.
      this.bubbleTravel += 3;
      if(this.frameCounter % 5 == 0) {
         this.bubbleSprites[0].nextFrame();
         this.bubbleSprites[1].nextFrame();
         this.bubbleSprites[2].nextFrame();
         this.bubbleSprites[3].nextFrame();
         this.bubbleSprites[4].nextFrame();
         this.frameCounter = 0;
      }

      // Restarting the group draws a fresh vertical offset from 0 to height/2 - 1, minus the
      // sprite height. Example: height 320 puts the lead bubble between y 90 and 249.
      if(this.bubbleTravel >= this.waterLayer.getWidth()) {
         this.bubbleTravel = 0;
         this.moveMode = Math.abs(MainCanvas.random.nextInt() % 3);
         int offsetY = Math.abs(MainCanvas.random.nextInt() % (MainCanvas.height >> 1)) - this.bubbleSprites[0].getHeight();
         this.bubbleSprites[2].setPosition(-20, offsetY + 80);
         this.bubbleSprites[1].setPosition(-10, offsetY + 90);
         this.bubbleSprites[0].setPosition(0, offsetY + 100);
         this.bubbleSprites[3].setPosition(-10, offsetY + 110);
         this.bubbleSprites[4].setPosition(-20, offsetY + 120);
      } else if(this.moveMode == 0) {
         this.bubbleSprites[0].move(3, 0);
      } else if(this.moveMode == 1) {
         this.bubbleSprites[1].move(3, 0);
         this.bubbleSprites[0].move(3, 0);
         this.bubbleSprites[3].move(3, 0);
      } else if(this.moveMode == 2) {
         this.bubbleSprites[2].move(3, 0);
         this.bubbleSprites[1].move(3, 0);
         this.bubbleSprites[0].move(3, 0);
         this.bubbleSprites[3].move(3, 0);
         this.bubbleSprites[4].move(3, 0);
      }

      this.layerManager.paint(Game.graphics, -18, 0);
      // With stageSelect set, no route is walked and the finished view of the current stage is
      // drawn directly. For stage 0, viewX is forced to 100, the value its route would have ended
      // on. Stages 4 and 5 draw the pointer after the marker.
      if(!this.stageSelect) {
         // The pointer is drawn before the route logic runs, so on a frame where a phase moves it,
         // it still shows at its old position.
         Game.graphics.drawImage(this.pointerImage, 128 + this.cursorX, MainCanvas.height - 59 + this.cursorY - this.scrollY, 0);
         // Stage 0's route from the start values (cursor 0, 0 and viewX 0) runs in four phases. 7
         // steps take cursorY to -35 and cursorX to 14, then 7 steps take cursorX to 42. Next, 36
         // steps reach cursorX 114 and cursorY 1, and finally 10 pan steps bring viewX to 100 and
         // cursorX back to 14.
         if(this.stageIndex == 0) {
            if(this.cursorY > -35 && this.cursorX < 40 && this.viewX == 0) {
               this.cursorX += 2;
               this.cursorY -= 5;
               this.drawZoomPulse(128 + (this.zoomImage.getWidth() >> 2) - 5, MainCanvas.height - (32 + (this.zoomImage.getHeight() >> 2) + 2), 60, 32);
               return;
            }

            if(this.cursorX < 40 && this.viewX == 0) {
               this.cursorX += 4;
               this.drawZoomPulse(128 + (this.zoomImage.getWidth() >> 2) - 5, MainCanvas.height - (32 + (this.zoomImage.getHeight() >> 2) + 2), 60, 32);
               return;
            }

            if(this.cursorX >= 40 && this.cursorX < 114 && this.viewX == 0) {
               this.drawZoomPulse(128 + (this.zoomImage.getWidth() >> 2) - 5, MainCanvas.height - (32 + (this.zoomImage.getHeight() >> 2) + 2), 60, 32);
               this.cursorX += 2;
               ++this.cursorY;
               return;
            }

            if(this.viewX < 100) {
               this.viewX += 10;
               this.cursorX -= 10;
               return;
            }

            // Finished view: the marker at the route's end spot, a one-row panel inset by a
            // quarter of the width, bold text 55 centred, and the number stageIndex + 2 to its
            // right.
            this.drawZoomPulse(160 + (this.zoomImage.getWidth() >> 2) - 13, MainCanvas.height - (32 + (this.zoomImage.getHeight() >> 2)), 60, 32);
            drawPanelAt(this.frameTile, this.frameLeft, this.frameRight, 0, 1, MainCanvas.width >> 2);
            Game.text.drawBold(55, (MainCanvas.width >> 1) - (Game.text.boldWidth(55) >> 1), 13);
            Game.text.drawNumber(2, (MainCanvas.width >> 1) + (Game.text.boldWidth(55) >> 1) + 15, 13);
            if(!this.animDone) {
               this.animDone = true;
            }
         } else if(this.stageIndex == 1) {
            if(this.cursorY == 1 && this.cursorX < 75) {
               this.cursorX += 2;
               this.drawZoomPulse(160 + (this.zoomImage.getWidth() >> 2) - 13, MainCanvas.height - (32 + (this.zoomImage.getHeight() >> 2)), 60, 32);
               return;
            }

            if(this.cursorY > -105) {
               ++this.cursorX;
               this.cursorY -= 5;
               this.drawZoomPulse(160 + (this.zoomImage.getWidth() >> 2) - 13, MainCanvas.height - (32 + (this.zoomImage.getHeight() >> 2)), 60, 32);
               return;
            }

            this.drawZoomPulse(224 + (this.zoomImage.getWidth() >> 2) - 13, MainCanvas.height - (160 + (this.zoomImage.getHeight() >> 2)), 60, 32);
            drawPanelAt(this.frameTile, this.frameLeft, this.frameRight, 0, 1, MainCanvas.width >> 2);
            Game.text.drawBold(55, (MainCanvas.width >> 1) - (Game.text.boldWidth(55) >> 1), 13);
            Game.text.drawNumber(3, (MainCanvas.width >> 1) + (Game.text.boldWidth(55) >> 1) + 15, 13);
            if(!this.animDone) {
               this.animDone = true;
            }
         } else if(this.stageIndex == 2) {
            if(this.cursorX < 114 && this.viewX == 100) {
               this.cursorX += 2;
               this.cursorY -= 5;
               this.drawZoomPulse(224 + (this.zoomImage.getWidth() >> 2) - 13, MainCanvas.height - (160 + (this.zoomImage.getHeight() >> 2)), 60, 32);
               return;
            }

            if(this.viewX < 200 && this.viewX >= 100) {
               this.viewX += 10;
               this.cursorX -= 10;
               return;
            }

            if(this.viewX == 200 && this.cursorX < 85) {
               this.cursorX += 5;
               ++this.cursorY;
               return;
            }

            if(this.viewX < 300 && this.viewX >= 200) {
               this.viewX += 10;
               this.cursorX -= 10;
               return;
            }

            this.drawZoomPulse(96 + (this.zoomImage.getWidth() >> 1), MainCanvas.height - (160 + (this.zoomImage.getHeight() >> 2)), 60, 32);
            drawPanelAt(this.frameTile, this.frameLeft, this.frameRight, 0, 1, MainCanvas.width >> 2);
            Game.text.drawBold(55, (MainCanvas.width >> 1) - (Game.text.boldWidth(55) >> 1), 13);
            Game.text.drawNumber(4, (MainCanvas.width >> 1) + (Game.text.boldWidth(55) >> 1) + 15, 13);
            if(!this.animDone) {
               this.animDone = true;
            }
         } else if(this.stageIndex == 3) {
            if(this.cursorY < -75 && this.viewX == 300) {
               ++this.cursorX;
               this.cursorY += 5;
               this.drawZoomPulse(96 + (this.zoomImage.getWidth() >> 1), MainCanvas.height - (160 + (this.zoomImage.getHeight() >> 2)), 60, 32);
               return;
            }

            if(this.cursorY < -15 && this.viewX == 300) {
               this.cursorX += 5;
               this.cursorY += 4;
               this.drawZoomPulse(96 + (this.zoomImage.getWidth() >> 1), MainCanvas.height - (160 + (this.zoomImage.getHeight() >> 2)), 60, 32);
               return;
            }

            if(this.cursorX < 145 && this.viewX == 300) {
               this.cursorX += 5;
               this.drawZoomPulse(96 + (this.zoomImage.getWidth() >> 1), MainCanvas.height - (160 + (this.zoomImage.getHeight() >> 2)), 60, 32);
               return;
            }

            if(this.viewX < 370 && this.viewX >= 300) {
               this.viewX += 10;
               this.cursorX -= 10;
               return;
            }

            this.drawZoomPulse(192 + (this.zoomImage.getWidth() >> 1), MainCanvas.height - (64 + (this.zoomImage.getHeight() >> 2)), 60, 32);
            drawPanelAt(this.frameTile, this.frameLeft, this.frameRight, 0, 1, MainCanvas.width >> 2);
            Game.text.drawBold(55, (MainCanvas.width >> 1) - (Game.text.boldWidth(55) >> 1), 13);
            Game.text.drawNumber(5, (MainCanvas.width >> 1) + (Game.text.boldWidth(55) >> 1) + 15, 13);
            if(!this.animDone) {
               this.animDone = true;
            }
         } else if(this.stageIndex == 4) {
            if(this.cursorY > -115 && this.viewX == 370) {
               this.cursorX -= 3;
               this.cursorY -= 5;
               this.drawZoomPulse(192 + (this.zoomImage.getWidth() >> 1), MainCanvas.height - (64 + (this.zoomImage.getHeight() >> 2)), 60, 32);
               return;
            }

            if(this.cursorY > -175 && this.viewX == 370) {
               this.cursorX += 3;
               this.cursorY -= 5;
               this.drawZoomPulse(192 + (this.zoomImage.getWidth() >> 1), MainCanvas.height - (64 + (this.zoomImage.getHeight() >> 2)), 60, 32);
               return;
            }

            if(this.cursorX < 60) {
               this.cursorX += 3;
               this.drawZoomPulse(192 + (this.zoomImage.getWidth() >> 1), MainCanvas.height - (64 + (this.zoomImage.getHeight() >> 2)), 60, 32);
               return;
            }

            if(this.scrollY > -70) {
               this.scrollY -= 10;
               return;
            }

            this.drawZoomPulse(192 + (this.zoomImage.getWidth() >> 1) - 16, MainCanvas.height - (224 + (this.zoomImage.getHeight() >> 2)) - this.scrollY, 60, 32);
            drawPanelAt(this.frameTile, this.frameLeft, this.frameRight, 0, 1, MainCanvas.width >> 2);
            Game.text.drawBold(55, (MainCanvas.width >> 1) - (Game.text.boldWidth(55) >> 1), 13);
            Game.text.drawNumber(6, (MainCanvas.width >> 1) + (Game.text.boldWidth(55) >> 1) + 15, 13);
            if(!this.animDone) {
               this.animDone = true;
            }
         } else if(this.stageIndex == 5) {
            if(this.cursorX < 85) {
               this.cursorX += 3;
               --this.cursorY;
               return;
            }

            this.drawZoomPulse(192 + (this.zoomImage.getWidth() >> 1) + 20, MainCanvas.height - (224 + (this.zoomImage.getHeight() >> 2)) - this.scrollY, 60, 32);
            drawPanelAt(this.frameTile, this.frameLeft, this.frameRight, 0, 1, MainCanvas.width >> 2);
            Game.text.drawBold(55, (MainCanvas.width >> 1) - (Game.text.boldWidth(55) >> 1), 13);
            Game.text.drawNumber(7, (MainCanvas.width >> 1) + (Game.text.boldWidth(55) >> 1) + 15, 13);
            if(!this.animDone) {
               this.animDone = true;
            }
         }
      } else if(this.stageIndex == 0) {
         this.viewX = 100;
         this.drawZoomPulse(160 + (this.zoomImage.getWidth() >> 2) - 13, MainCanvas.height - (32 + (this.zoomImage.getHeight() >> 2)), 60, 32);
         drawPanelAt(this.frameTile, this.frameLeft, this.frameRight, 0, 1, MainCanvas.width >> 2);
         Game.text.drawBold(55, (MainCanvas.width >> 1) - (Game.text.boldWidth(55) >> 1), 13);
         Game.text.drawNumber(2, (MainCanvas.width >> 1) + (Game.text.boldWidth(55) >> 1) + 15, 13);
      } else if(this.stageIndex == 1) {
         this.drawZoomPulse(224 + (this.zoomImage.getWidth() >> 2) - 13, MainCanvas.height - (160 + (this.zoomImage.getHeight() >> 2)), 60, 32);
         drawPanelAt(this.frameTile, this.frameLeft, this.frameRight, 0, 1, MainCanvas.width >> 2);
         Game.text.drawBold(55, (MainCanvas.width >> 1) - (Game.text.boldWidth(55) >> 1), 13);
         Game.text.drawNumber(3, (MainCanvas.width >> 1) + (Game.text.boldWidth(55) >> 1) + 15, 13);
      } else if(this.stageIndex == 2) {
         this.drawZoomPulse(96 + (this.zoomImage.getWidth() >> 1), MainCanvas.height - (160 + (this.zoomImage.getHeight() >> 2)), 60, 32);
         drawPanelAt(this.frameTile, this.frameLeft, this.frameRight, 0, 1, MainCanvas.width >> 2);
         Game.text.drawBold(55, (MainCanvas.width >> 1) - (Game.text.boldWidth(55) >> 1), 13);
         Game.text.drawNumber(4, (MainCanvas.width >> 1) + (Game.text.boldWidth(55) >> 1) + 15, 13);
      } else if(this.stageIndex == 3) {
         this.drawZoomPulse(192 + (this.zoomImage.getWidth() >> 1), MainCanvas.height - (64 + (this.zoomImage.getHeight() >> 2)), 60, 32);
         drawPanelAt(this.frameTile, this.frameLeft, this.frameRight, 0, 1, MainCanvas.width >> 2);
         Game.text.drawBold(55, (MainCanvas.width >> 1) - (Game.text.boldWidth(55) >> 1), 13);
         Game.text.drawNumber(5, (MainCanvas.width >> 1) + (Game.text.boldWidth(55) >> 1) + 15, 13);
      } else if(this.stageIndex == 4) {
         this.drawZoomPulse(192 + (this.zoomImage.getWidth() >> 1) - 16, MainCanvas.height - (224 + (this.zoomImage.getHeight() >> 2)) - this.scrollY, 60, 32);
         drawPanelAt(this.frameTile, this.frameLeft, this.frameRight, 0, 1, MainCanvas.width >> 2);
         Game.text.drawBold(55, (MainCanvas.width >> 1) - (Game.text.boldWidth(55) >> 1), 13);
         Game.text.drawNumber(6, (MainCanvas.width >> 1) + (Game.text.boldWidth(55) >> 1) + 15, 13);
         Game.graphics.drawImage(this.pointerImage, 128 + this.cursorX, MainCanvas.height - 59 + this.cursorY - this.scrollY, 0);
      } else if(this.stageIndex == 5) {
         this.drawZoomPulse(192 + (this.zoomImage.getWidth() >> 1) + 20, MainCanvas.height - (224 + (this.zoomImage.getHeight() >> 2)) - this.scrollY, 60, 32);
         drawPanelAt(this.frameTile, this.frameLeft, this.frameRight, 0, 1, MainCanvas.width >> 2);
         Game.text.drawBold(55, (MainCanvas.width >> 1) - (Game.text.boldWidth(55) >> 1), 13);
         Game.text.drawNumber(7, (MainCanvas.width >> 1) + (Game.text.boldWidth(55) >> 1) + 15, 13);
         Game.graphics.drawImage(this.pointerImage, 128 + this.cursorX, MainCanvas.height - 59 + this.cursorY - this.scrollY, 0);
      }

   }

   /**
    * Draws one frame of the dialogue bar from the stored progress and portraitIndex, and refreshes
    * canAdvance from drawTyped. Its own arguments matter only when resetPending is set.
    */
   protected final void drawDialogueBar(int progress, int goal, int portrait, boolean showPortrait) {
      if(this.resetPending) {
         this.progress = progress;
         this.goal = goal;
         this.portraitIndex = portrait;
         this.resetPending = false;
         this.stepCounter = 0;
      }

      // Measures the stored line to decide whether the bar needs the taller size.
      this.textLines = (byte)Game.text.countLines(this.progress, (MainCanvas.width >> 2) + 45, 7, MainCanvas.width >> 2);
      if(this.textLines > 1) {
         this.barHeight = 70;
      } else {
         this.barHeight = 60;
      }

      if(this.stepCounter == 2) {
         this.barHeight = 60;
      }

      // The three-row panel is clipped to barHeight, and the clip then goes back to the whole
      // screen for the rest of the frame.
      Game.graphics.setClip(0, 0, MainCanvas.width, this.barHeight);
      drawPanelAt(this.listTile, this.listLeft, this.listRight, 0, 3, MainCanvas.width >> 3);
      Game.graphics.setClip(0, 0, MainCanvas.width, MainCanvas.height);

      // Border tiles are drawn every 41 px from width/8, with a count of (width/2 + width/8) / 41
      // + 3. Example: width 240 draws 6 tiles, at x 30 to 235, on both edges.
      for(int col = 0; col < ((MainCanvas.width >> 1) + (MainCanvas.width >> 3)) / 41 + 3; ++col) {
         Game.graphics.drawImage(this.borderTile, (MainCanvas.width >> 3) + col * 41, 0, 0);
         Game.graphics.drawImage(this.borderTile, (MainCanvas.width >> 3) + col * 41, this.barHeight, 0);
      }

      if(showPortrait) {
         // Two lookups: portraitIndex picks a portraitTable entry, and that entry picks one of the
         // four loaded portraits.
         Game.graphics.drawImage(this.portraits[this.portraitTable[this.portraitIndex]], MainCanvas.width >> 3, 8, 0);
      }

      this.canAdvance = Game.text.drawTyped(this.progress, (MainCanvas.width >> 3) + 45, 5, 55, this.stepCounter, MainCanvas.width >> 3);
      // In mode 7, both soft-key boxes appear only once the ending step reaches 22. Modes 3 and 5 get
      // no right-hand box, and other modes get only the right-hand one.
      if(GameScreen2.mode == 7) {
         if(GameState.endingStep >= 22) {
            // Each soft-key box is an outlined round rect, a filled one 1 px inside it, and bold
            // text: text 14 at the right edge and text 36 at the left.
            Game.graphics.setColor(16771656);
            Game.graphics.drawRoundRect(MainCanvas.width - Game.text.boldWidth(14) - 8 - 4, MainCanvas.height - 36 - 2, Game.text.boldWidth(14) + 6, 29, 20, 20);
            Game.graphics.setColor(12585992);
            Game.graphics.fillRoundRect(MainCanvas.width - Game.text.boldWidth(14) - 8 - 3 + 1, MainCanvas.height - 36 - 2 + 1, Game.text.boldWidth(14) + 4, 28, 20, 20);
            Game.text.drawBold(14, MainCanvas.width - Game.text.plainWidth(14) - 8 - 2, MainCanvas.height - 36);
            Game.graphics.setColor(16771656);
            Game.graphics.drawRoundRect(-2, MainCanvas.height - 36 - 2, Game.text.boldWidth(36) + 6, 29, 20, 20);
            Game.graphics.setColor(12585992);
            Game.graphics.fillRoundRect(0, MainCanvas.height - 36 - 2 + 1, Game.text.boldWidth(36) + 4, 28, 20, 20);
            Game.text.drawBold(36, 2, MainCanvas.height - 36);
         }
      } else if(GameScreen2.mode != 3 && GameScreen2.mode != 5) {
         Game.graphics.setColor(16771656);
         Game.graphics.drawRoundRect(MainCanvas.width - Game.text.boldWidth(14) - 8 - 4, MainCanvas.height - 36 - 2, Game.text.boldWidth(14) + 6, 29, 20, 20);
         Game.graphics.setColor(12585992);
         Game.graphics.fillRoundRect(MainCanvas.width - Game.text.boldWidth(14) - 8 - 3 + 1, MainCanvas.height - 36 - 2 + 1, Game.text.boldWidth(14) + 4, 28, 20, 20);
         Game.text.drawBold(14, MainCanvas.width - Game.text.plainWidth(14) - 8 - 2, MainCanvas.height - 36);
      }

   }

   /**
    * Scrolls textId text upward through a window that starts at yStart and is windowHeight tall (14 px
    * less on screens up to 250 px). The text is drawn first and the margins are then filled over
    * it, which hides anything outside the window; reversing that order would let the text spill
    * over the screen. finishY is not read.
    */
   protected final void drawScrollingText(int textId, int yStart, int windowHeight, int scrollStep, int finishY) {
      // The start position is set only once; later passes restart through the else branch below.
      if(this.initState == 0) {
         if(MainCanvas.height > 250) {
            this.scrollTextY = yStart + windowHeight;
         } else {
            this.scrollTextY = yStart + windowHeight - 14;
         }

         this.initState = 1;
      }

      // Tall screens get a three-row panel; others get two rows and a window 14 px shorter.
      if(MainCanvas.height > 250) {
         drawPanelAt(this.listTile, this.listLeft, this.listRight, yStart, 3, MainCanvas.width >> 3);
      } else {
         drawPanelAt(this.listTile, this.listLeft, this.listRight, yStart, 2, MainCanvas.width >> 3);
      }

      Game.text.drawPlainWrapped(textId, (MainCanvas.width >> 2) - 30, this.scrollTextY, (MainCanvas.width >> 2) - 30);
      int lineCount = Game.text.countPlainLines(textId, 20, this.scrollTextY, MainCanvas.width >> 2);
      // Scrolling stops once scrollTextY has risen above yStart by lineCount × 29 plus 87 px.
      // scrollFinished is then set and the text restarts at the bottom. Example: 3 lines with
      // yStart 40 end at scrollTextY -134.
      if(this.scrollTextY > yStart - lineCount * 29 - 29 - 29 - 29) {
         this.scrollTextY -= scrollStep;
      } else {
         this.scrollFinished = true;
         if(MainCanvas.height > 250) {
            this.scrollTextY = yStart + windowHeight;
         } else {
            this.scrollTextY = yStart + windowHeight - 14;
         }
      }

      Game.graphics.setColor(3540229);
      Game.graphics.fillRect(0, 0, MainCanvas.width, yStart);
      Game.graphics.fillRect(0, yStart, MainCanvas.width >> 3, yStart + windowHeight);
      Game.graphics.fillRect(MainCanvas.width - (MainCanvas.width >> 3) + 15, yStart, MainCanvas.width >> 2, yStart + windowHeight);
      if(MainCanvas.height > 250) {
         Game.graphics.fillRect(0, yStart + windowHeight, MainCanvas.width, MainCanvas.height - (yStart + windowHeight));
      } else {
         Game.graphics.fillRect(0, yStart + windowHeight - 14, MainCanvas.width, MainCanvas.height - (yStart + windowHeight - 14));
      }

      // The top and bottom borders mark the window edges and use the same 14-px shortening on
      // small screens.
      for(int col = 0; col < ((MainCanvas.width >> 1) + (MainCanvas.width >> 3)) / 41 + 3; ++col) {
         Game.graphics.drawImage(this.borderTile, (MainCanvas.width >> 3) + col * 41, yStart, 0);
         if(MainCanvas.height > 250) {
            Game.graphics.drawImage(this.borderTile, (MainCanvas.width >> 3) + col * 41, yStart + windowHeight, 0);
         } else {
            Game.graphics.drawImage(this.borderTile, (MainCanvas.width >> 3) + col * 41, yStart + windowHeight - 14, 0);
         }
      }

      try {
         // Pauses the calling thread for 50 ms on each call, so the text moves scrollStep px per
         // call at most about 20 times a second.
         Thread.sleep(50L);
      } catch (Exception e) {
      }

   }

   /**
    * Per-frame entry for the stage screens. While progress is below goal it draws the dialogue
    * plus the left soft box. After that it draws the map, adds the left box once the route is
    * done, and adds the stage panel while stagePanelOpen is set. loadStageAssets runs first in
    * both branches, so a batch requested by a handler loads on the next frame.
    */
   public final void drawFrame(int progress, int goal, int portrait) {
      // A progress of 0 means no line is stored yet, so the arguments are taken. A dialogue whose
      // first line is 0 therefore takes them again on every frame until it advances.
      if(this.progress == 0) {
         this.progress = progress;
         this.goal = goal;
         this.portraitIndex = portrait;
      }

      if(this.progress < this.goal) {
         this.loadStageAssets();
         // The arguments are passed on, but drawDialogueBar ignores them unless resetPending is
         // set.
         this.drawDialogueBar(progress, goal, portrait, true);
         Game.graphics.setColor(16771656);
         Game.graphics.drawRoundRect(-2, MainCanvas.height - 36 - 2, Game.text.boldWidth(36) + 6, 29, 20, 20);
         Game.graphics.setColor(12585992);
         Game.graphics.fillRoundRect(0, MainCanvas.height - 36 - 2 + 1, Game.text.boldWidth(36) + 4, 28, 20, 20);
         Game.text.drawBold(36, 2, MainCanvas.height - 36);
      } else {
         this.loadStageAssets();
         this.drawMapScene();
         if(this.animDone) {
            Game.graphics.setColor(16771656);
            Game.graphics.drawRoundRect(-2, MainCanvas.height - 36 - 2, Game.text.boldWidth(36) + 6, 29, 20, 20);
            Game.graphics.setColor(12585992);
            Game.graphics.fillRoundRect(0, MainCanvas.height - 36 - 2 + 1, Game.text.boldWidth(36) + 4, 28, 20, 20);
            Game.text.drawBold(36, 2, MainCanvas.height - 36);
         }

         // stagePanelOpen shows the stage panel sized to its text: rowCount + 1 lines of 29 px, padded
         // 15 px above and below and centred vertically. Example: rowCount 2 on a 320 px screen
         // gives top 102 and height 117. The panel draws 10 rows, but the clip trims it to that
         // height.
         if(this.stagePanelOpen) {
            // Counts text 27 twice. The first count is taken at y height/2 - 55. The second is
            // taken at y (height/2 - first count × 29) / 2, and it is kept as rowCount.
            this.rowCount = Game.text.countPlainLines(27, MainCanvas.width >> 2, (MainCanvas.height >> 1) - Game.text.countPlainLines(27, MainCanvas.width >> 2, (MainCanvas.height >> 1) - 55, MainCanvas.width >> 2) * 29 >> 1, MainCanvas.width >> 2);
            Game.graphics.setClip(0, (MainCanvas.height >> 1) - ((this.rowCount + 1) * 29 >> 1) - 15, MainCanvas.width, (this.rowCount + 1) * 29 + 30);
            drawPanelAt(this.listTile, this.listLeft, this.listRight, (MainCanvas.height >> 1) - ((this.rowCount + 1) * 29 >> 1) - 15, 10, (MainCanvas.width >> 2) - 25);
            Game.graphics.setClip(0, 0, MainCanvas.width, MainCanvas.height);

            // Border strips along the panel's top and bottom: (width/2) / 41 + 2 tiles starting at
            // width/4 - 25. Example: width 240 draws 4 tiles.
            for(int col = 0; col < (MainCanvas.width >> 1) / 41 + 2; ++col) {
               Game.graphics.drawImage(this.borderTile, (MainCanvas.width >> 2) - 25 + col * 41, (MainCanvas.height >> 1) - ((this.rowCount + 1) * 29 >> 1) - 15, 0);
               Game.graphics.drawImage(this.borderTile, (MainCanvas.width >> 2) - 25 + col * 41, (MainCanvas.height >> 1) + ((this.rowCount + 1) * 29 >> 1) + 15, 0);
            }

            // The panel text depends on the stage (id 62 + stageIndex) and starts 8 px below the
            // panel top.
            Game.text.drawBoldWrapped(62 + this.stageIndex, MainCanvas.width >> 2, (MainCanvas.height >> 1) - ((this.rowCount + 1) * 29 >> 1) - 4 - 3, MainCanvas.width >> 2);
         }

      }
   }

   /**
    * Slides the 166 px banner in from bannerX -170, fully off the left edge, by 15 px per frame
    * until it reaches the centre at width/2 - 83. Example: width 240 stops at x 37 after 14 frames
    * of sliding.
    */
   protected final void drawGameOverBanner() {
      if(this.bannerX < (MainCanvas.width >> 1) - 83) {
         Game.graphics.drawImage(this.gameOverBackdrop, this.bannerX, (MainCanvas.height >> 3) - 11, 0);
         // TRANS_MIRROR_ROT180 draws the banner's top 21 rows flipped upside down
         // just below it.
         Game.graphics.drawRegion(this.gameOverBackdrop, 0, 0, 166, 21, Sprite.TRANS_MIRROR_ROT180, this.bannerX, (MainCanvas.height >> 3) + 9, 0);
         this.bannerX += 15;
      } else {
         // The second image is revealed outward from its row 10: 2 × revealStep + 1 rows starting at
         // row 10 - revealStep. revealStep goes 0, 2, … 10, so the band grows from 1 to 21 rows.
         // Meanwhile the banner moves up by revealStep and its flipped copy moves down by half that.
         Game.graphics.drawRegion(this.gameOverBanner, 0, 10 - this.revealStep, 125, 2 * this.revealStep + 1, Sprite.TRANS_NONE, (MainCanvas.width >> 1) - 46, (MainCanvas.height >> 3) + 4 - this.revealStep, 0);
         Game.graphics.drawImage(this.gameOverBackdrop, (MainCanvas.width >> 1) - 83, (MainCanvas.height >> 3) - 17 - this.revealStep, 0);
         Game.graphics.drawRegion(this.gameOverBackdrop, 0, 0, 166, 21, Sprite.TRANS_MIRROR_ROT180, (MainCanvas.width >> 1) - 83, (MainCanvas.height >> 3) + 10 + (this.revealStep >> 1), 0);
         Game.graphics.setColor(16771656);
         // Bold text 37 sits in a box at the bottom right and is drawn on every frame once the
         // slide is over.
         Game.graphics.drawRoundRect(MainCanvas.width - Game.text.boldWidth(37) - 8 - 4, MainCanvas.height - 29 - 2, Game.text.boldWidth(37) + 6, 29, 20, 20);
         Game.graphics.setColor(12585992);
         Game.graphics.fillRoundRect(MainCanvas.width - Game.text.boldWidth(37) - 8 - 3 + 1, MainCanvas.height - 28 - 2 + 1, Game.text.boldWidth(37) + 4, 28, 20, 20);
         Game.text.drawBold(37, MainCanvas.width - Game.text.boldWidth(37) - 8, MainCanvas.height - 29);
         // revealStep stops at 10, where the band covers rows 0 to 20 of the image.
         if(this.revealStep < 10) {
            this.revealStep += 2;
         }
      }

   }

   /**
    * Draws zoomImage scaled to the current pulse size, centred 1 px left of and 10 px above
    * (centerX, centerY), then steps the pulse. A new scaled copy is made on every call.
    */
   private void drawZoomPulse(int centerX, int centerY, int unused1, int unused2) {
      Image scaled = ImageUtil.scale(this.zoomImage, this.pulseWidth, this.pulseHeight);
      Game.graphics.drawImage(scaled, centerX - (scaled.getWidth() >> 1) - 1, centerY - (scaled.getHeight() >> 1) - 10, 0);
      if(this.pulseDirection == 0) {
         if(this.pulseWidth < 60) {
            this.pulseWidth += 5;
            this.pulseHeight += 5;
         } else {
            this.pulseDirection = 1;
         }
      } else if(this.pulseDirection == 1) {
         if(this.pulseWidth > 32) {
            this.pulseWidth -= 5;
            this.pulseHeight -= 5;
         } else {
            this.pulseDirection = 0;
         }
      }

   }

   /**
    * Acts on one key code; handlePointer repeats the same actions for taps. -22/-7 confirms or
    * skips, -21/-6 steps the dialogue or backs out of a submenu, -5 and KEY_NUM5 confirm inside
    * the menu, -4 and -3 scroll the viewer, and -2 and -1 move the selection.
    */
   public final void handleKey(int key) {
      switch(key) {
      case -22:
      case -7:
         if(!GameScreen2.gameState.closingMenu) {
            if(!this.inMenu) {
               // In map mode this key skips the rest of the dialogue: progress jumps to goal, and
               // the map batch is requested for the next frame.
               if(this.mapMode) {
                  this.progress = this.goal;
                  // With a switch pending, the stage follows the mode: modes 2 to 5 give
                  // stageIndex 1 to 4, and other modes leave it unchanged.
                  if(MenuScreen.pendingSwitch) {
                     if(GameScreen2.mode == 2) {
                        this.stageIndex = 1;
                     } else if(GameScreen2.mode == 3) {
                        this.stageIndex = 2;
                     } else if(GameScreen2.mode == 4) {
                        this.stageIndex = 3;
                     } else if(GameScreen2.mode == 5) {
                        this.stageIndex = 4;
                     }
                  }

                  // Clears stepCounter, then requests the map batch through loadStage 3 and sets
                  // loadRequested.
                  this.stepCounter = 0;
                  this.loadStage = 3;
                  this.loadRequested = true;
                  // These two checks run back to back. When the first fires (sound on, trackIndex
                  // 2, musicFlag 1), it stops the music and moves trackIndex to 3. The second then
                  // sees soundOn false with trackIndex 3, reloads and restarts the music in the same
                  // call, and leaves soundState at 1. The second can also fire alone when sound
                  // was already off in state 3.
                  if(MainCanvas.soundOn && MainCanvas.trackIndex == 2 && ImageUtil.scene.musicFlag == 1) {
                     MainCanvas.trackIndex = 3;
                     MainCanvas.soundPlayer.stop();
                     MainCanvas.soundOn = false;
                  }

                  if(!MainCanvas.soundOn && MainCanvas.trackIndex == 3 && ImageUtil.scene.musicFlag == 1) {
                     MainCanvas.soundOn = true;
                     MainCanvas.soundPlayer.load();
                     MainCanvas.soundPlayer.play();
                     this.soundState = 1;
                  }
               } else {
                  if(MenuScreen.pendingSwitch) {
                     if(GameScreen2.mode == 2) {
                        this.stageIndex = 1;
                     } else if(GameScreen2.mode == 3) {
                        this.stageIndex = 2;
                     } else if(GameScreen2.mode == 4) {
                        this.stageIndex = 3;
                     } else if(GameScreen2.mode == 5) {
                        this.stageIndex = 4;
                     }
                  }

                  // Outside map mode, the key hands Game.world its next state according to
                  // the mode; modes 3 and 5 set nothing. In mode 7 it moves the ending step forward
                  // instead: steps 22 to 27 jump to 28, and 29 to 32 jump to 33. Steps 28 and 33
                  // are left alone.
                  if(GameScreen2.mode == 1) {
                     Game.world.state = 10;
                  } else if(GameScreen2.mode == 2) {
                     Game.world.state = 3;
                  } else if(GameScreen2.mode == 4) {
                     Game.world.state = 3;
                  } else if(GameScreen2.mode == 6) {
                     Game.world.state = 4;
                  } else if(GameScreen2.mode == 7) {
                     if(GameState.endingStep >= 22 && GameState.endingStep < 28) {
                        GameState.endingStep = 28;
                     }

                     if(GameState.endingStep > 28 && GameState.endingStep < 33) {
                        GameState.endingStep = 33;
                     }
                  }
               }
            } else if(this.inSubMenu) {
               if(this.menuIndex == 2) {
                  this.viewerOpen = true;
               }

               // Sound flips between 1 and 2. The player is stopped, or reloaded and started, only
               // when MainCanvas.soundOn disagrees with the new state.
               if(this.menuIndex == 1) {
                  if(this.choiceIndex == 0) {
                     if(this.soundState == 1) {
                        this.soundState = 2;
                        if(MainCanvas.soundOn) {
                           MainCanvas.soundPlayer.stop();
                           MainCanvas.soundOn = false;
                        }
                     } else {
                        this.soundState = 1;
                        if(!MainCanvas.soundOn) {
                           MainCanvas.soundOn = true;
                           MainCanvas.soundPlayer.load();
                           MainCanvas.soundPlayer.play();
                        }
                     }
                  } else if(this.vibrateState == 2) {
                     if(!MainMIDlet.vibrationOn) {
                        this.vibrateState = 1;
                        MainMIDlet.vibrationOn = true;
                        MainMIDlet.vibrate();
                     }
                  } else if(MainMIDlet.vibrationOn) {
                     this.vibrateState = 2;
                     MainMIDlet.vibrationOn = false;
                  }
               } else if(this.menuIndex == 3) {
                  // exitCode 2 is left for the caller to act on. ImageUtil.scene.position is zeroed
                  // only when checkpoint is above 0.
                  this.exitCode = 2;
                  if(ImageUtil.scene.checkpoint > 0) {
                     ImageUtil.scene.position = 0;
                  }
               } else if(this.menuIndex == 4) {
                     Input.app.exit();
               }
            } else if(this.menuIndex == 0) {
               // Closing from item 0 with this key leaves exitCode 1. The -5/53 key, the
               // right-touch path and drawMenu's menuCommand close with exitCode 0.
               this.inMenu = false;
               MainCanvas.soundPlayer.play();
               GameScreen2.gameState.closingMenu = true;
               this.exitCode = 1;
            } else {
               this.inSubMenu = true;
               if(this.soundState == 3) {
                  if(MainCanvas.soundOn) {
                     this.soundState = 1;
                  } else {
                     this.soundState = 2;
                  }
               }
            }
         }
         break;
      case -21:
      case -6:
         // This key is ignored while the state's closingMenu is set. Inside the menu, outside
         // a submenu, it does nothing.
         if(!GameScreen2.gameState.closingMenu) {
            if(!this.inMenu) {
               if(this.mapMode) {
                  // While lines remain, a press either moves to the next line or, if drawTyped has
                  // not reported the line done, adds 2 to stepCounter.
                  if(this.progress < this.goal) {
                     if(this.canAdvance) {
                        ++this.progress;
                        ++this.portraitIndex;
                        this.stepCounter = 0;
                     } else {
                        this.stepCounter += 2;
                     }

                     // The press that reaches goal also requests the map batch and runs the same
                     // music switch as the skip path.
                     if(this.progress == this.goal) {
                        this.loadStage = 3;
                        this.loadRequested = true;
                        if(MainCanvas.soundOn && MainCanvas.trackIndex == 2 && ImageUtil.scene.musicFlag == 1) {
                           MainCanvas.trackIndex = 3;
                           MainCanvas.soundPlayer.stop();
                           MainCanvas.soundOn = false;
                        }

                        if(!MainCanvas.soundOn && MainCanvas.trackIndex == 3 && ImageUtil.scene.musicFlag == 1) {
                           MainCanvas.soundOn = true;
                           MainCanvas.soundPlayer.load();
                           MainCanvas.soundPlayer.play();
                           this.soundState = 1;
                        }
                     }

                     if(MenuScreen.pendingSwitch) {
                        if(GameScreen2.mode == 2) {
                           this.stageIndex = 1;
                        } else if(GameScreen2.mode == 3) {
                           this.stageIndex = 2;
                        } else if(GameScreen2.mode == 4) {
                           this.stageIndex = 3;
                        } else if(GameScreen2.mode == 5) {
                           this.stageIndex = 4;
                        }
                     }
                  } else if(this.stagePanelOpen) {
                     // After the dialogue, the first press opens the stage panel (stagePanelOpen). The
                     // next press acts only once animDone is set, so the route animation cannot be
                     // cut short.
                     if(this.animDone) {
                        // This advances a level. The mode steps up, ImageUtil.cache is cleared,
                        // and stageIndex steps up but stops at 5. Portraits are reloaded if they
                        // were released. The dialogue fields are reset with resetPending, so the
                        // next drawDialogueBar call takes the new range.
                        ++GameScreen2.mode;
                        ImageUtil.cache.clear();
                        this.stagePanelOpen = false;
                        MenuScreen.pendingSwitch = false;
                        if(this.stageIndex < 5) {
                           ++this.stageIndex;
                        }

                        if(this.portraits == null) {
                           this.loadStage = 1;
                           this.loadStageAssets();
                        }

                        GameState.endingStep = 0;
                        this.mapMode = false;
                        this.showHint = false;
                        this.progress = 0;
                        this.goal = 0;
                        this.portraitIndex = 0;
                        this.resetPending = true;
                        this.stageChanged = true;
                        this.animDone = false;
                     }
                  } else {
                     this.stagePanelOpen = true;
                  }
               } else if(Game.world.finished && this.progress < this.goal) {
                  if(this.canAdvance) {
                     ++this.progress;
                     ++this.portraitIndex;
                     this.stepCounter = 0;
                  } else {
                     this.stepCounter += 2;
                  }
               }
            } else if(this.inSubMenu) {
               // In the help submenu, back first leaves the text viewer (viewerOpen), and only a
               // second press leaves the submenu. sliderValue restarts at 0 in both cases.
               if(this.menuIndex == 2) {
                  if(this.viewerOpen) {
                     this.viewerOpen = false;
                  } else {
                     this.inSubMenu = false;
                  }
               } else {
                  this.inSubMenu = false;
               }

               this.sliderValue = 0;
            }
         }
         break;
      case -5:
      case Canvas.KEY_NUM5:
         // Unlike -22/-7, these keys are not blocked by closingMenu, and
         // they do not trigger menu items 3 and 4.
         if(!this.inMenu) {
            // With the menu closed the key belongs to the stage, the dialogue or the map.
            break;
         }

         // For items 1 and 2 the submenu action matches the -22/-7 key.
         if(this.inSubMenu) {
            if(this.menuIndex == 2) {
               this.viewerOpen = true;
            }

            if(this.menuIndex == 1) {
               if(this.choiceIndex == 0) {
                  if(this.soundState == 1) {
                     this.soundState = 2;
                     if(MainCanvas.soundOn) {
                        MainCanvas.soundPlayer.stop();
                        MainCanvas.soundOn = false;
                     }
                  } else {
                     this.soundState = 1;
                     if(!MainCanvas.soundOn) {
                        MainCanvas.soundOn = true;
                        MainCanvas.soundPlayer.load();
                        MainCanvas.soundPlayer.play();
                     }
                  }
               } else if(this.vibrateState == 2) {
                  if(!MainMIDlet.vibrationOn) {
                     this.vibrateState = 1;
                     MainMIDlet.vibrationOn = true;
                     MainMIDlet.vibrate();
                  }
               } else if(MainMIDlet.vibrationOn) {
                  this.vibrateState = 2;
                  MainMIDlet.vibrationOn = false;
               }
            }
         } else if(this.menuIndex == 0) {
            this.inMenu = false;
            MainCanvas.soundPlayer.play();
            GameScreen2.gameState.closingMenu = true;
            this.exitCode = 0;
            this.inSubMenu = false;
            this.sliderValue = 0;
         } else {
            this.inSubMenu = true;
            if(this.soundState == 3) {
               if(MainCanvas.soundOn) {
                  this.soundState = 1;
               } else {
                  this.soundState = 2;
               }
            }
         }
         break;
      // Scrolls the open viewer forward by 5 unless drawScrolled reported the end of the text.
      case -4:
         if(this.inSubMenu && this.menuIndex == 2 && !this.sliderLocked && this.viewerOpen) {
            this.sliderValue += 5;
         }
         break;
      // Scrolls back by 5. The > 0 test keeps sliderValue, which is always a multiple of 5, from
      // going below 0.
      case -3:
         if(this.inSubMenu && this.menuIndex == 2 && this.sliderValue > 0 && this.viewerOpen) {
            this.sliderValue -= 5;
         }
         break;
      // In the list this moves to the next item, wrapping 4 to 0. In a submenu it picks the
      // vibration row, or on the page list the next page, wrapping 2 to 0.
      case -2:
         if(this.inMenu) {
            if(!this.inSubMenu) {
               ++this.menuIndex;
               if(this.menuIndex > 4) {
                  this.menuIndex = 0;
               }
            } else {
               if(this.menuIndex == 1) {
                  this.choiceIndex = 1;
               }

               if(this.menuIndex == 2 && !this.viewerOpen) {
                  ++this.helpPage;
                  if(this.helpPage > 2) {
                     this.helpPage = 0;
                  }
               }
            }
         }
         break;
      // Works like -2 in the other direction: the list wraps 0 to 4, and in a submenu it picks the
      // sound row or the previous page.
      case -1:
         if(this.inMenu) {
            if(!this.inSubMenu) {
               --this.menuIndex;
               if(this.menuIndex < 0) {
                  this.menuIndex = 4;
               }
            } else {
               if(this.menuIndex == 1) {
                  this.choiceIndex = 0;
               }

               if(this.menuIndex == 2 && !this.viewerOpen) {
                  --this.helpPage;
                  if(this.helpPage < 0) {
                     this.helpPage = 2;
                  }
               }
            }
         }
         break;
      default:
         break;
      }

      // Input.lastKey is cleared after every call, whether or not the key was handled.
      Input.lastKey = 0;
   }

   /**
    * Reads the last press (pressX, pressY) and the hovered point (pointerX, pointerY). Every area
    * that takes a press resets pressX and pressY to -1, so one press acts once. Some areas only
    * set Input.highlight, to 3 or 4, when it is 0.
    */
   public final void handlePointer() {
      if(!this.inSubMenu) {
         for(byte item = 0; item < 5; ++item) {
            // Each item's box runs from height/8 down to that item's lower edge, so the boxes
            // overlap. The first match clears the press, so the smallest matching index wins.
            // Example: at height 320 with a press at y 100, item 0 ends at 87 and item 1 at 134,
            // so item 1 is chosen.
            if(MainCanvas.pressX >= (MainCanvas.width >> 2) + 10 && MainCanvas.pressX <= (MainCanvas.width >> 1) + (MainCanvas.width >> 2) && MainCanvas.pressY >= MainCanvas.height >> 3 && MainCanvas.pressY <= (MainCanvas.height >> 3) + 47 + item * 47) {
               if(!this.inSubMenu && this.inMenu) {
                  this.menuIndex = item;
                  // Reuses the -7 key path, so item 0 closes the menu with exitCode 1 and the
                  // other items open their submenu.
                  this.handleKey(-7);
               }

               // A press in the list area is consumed even when the menu is closed.
               MainCanvas.pressX = -1;
               MainCanvas.pressY = -1;
            }
         }
      } else {
         // Input.highlight is set only when it is 0, so a value already set is never overwritten
         // here.
         if(MainCanvas.pointerX > MainCanvas.width >> 2 && MainCanvas.pointerX < MainCanvas.width - (MainCanvas.width >> 2) && MainCanvas.pointerY > 0 && MainCanvas.pointerY < 60 && Input.highlight == 0) {
            Input.highlight = 4;
         }

         if(this.menuIndex == 1) {
            // Sound row: 47 px tall from height/2 - 22, between x width/4 + 10 and 3 × width/4. A
            // tap both selects it and flips it.
            if(MainCanvas.pressX >= (MainCanvas.width >> 2) + 10 && MainCanvas.pressX <= (MainCanvas.width >> 2) + (MainCanvas.width >> 1) && MainCanvas.pressY >= (MainCanvas.height >> 1) - 22 && MainCanvas.pressY <= (MainCanvas.height >> 1) - 22 + 47) {
               this.choiceIndex = 0;
                  if(this.soundState == 1) {
                     this.soundState = 2;
                     if(MainCanvas.soundOn) {
                        MainCanvas.soundPlayer.stop();
                        MainCanvas.soundOn = false;
                     }
                  } else {
                     this.soundState = 1;
                     if(!MainCanvas.soundOn) {
                        MainCanvas.soundOn = true;
                        MainCanvas.soundPlayer.load();
                        MainCanvas.soundPlayer.play();
                     }
                  }

               if(Input.highlight == 0) {
                  Input.highlight = 3;
               }

               MainCanvas.pressX = -1;
               MainCanvas.pressY = -1;
            }

            // Vibration row: the next 47 px below the sound row, with the same horizontal band.
            if(MainCanvas.pressX >= (MainCanvas.width >> 2) + 10 && MainCanvas.pressX <= (MainCanvas.width >> 1) + (MainCanvas.width >> 2) && MainCanvas.pressY >= (MainCanvas.height >> 1) - 22 + 47 && MainCanvas.pressY <= (MainCanvas.height >> 1) - 22 + 47 + 47) {
               this.choiceIndex = 1;
                  if(this.vibrateState == 2) {
                     if(!MainMIDlet.vibrationOn) {
                        this.vibrateState = 1;
                        MainMIDlet.vibrationOn = true;
                        MainMIDlet.vibrate();
                     }
                  } else if(MainMIDlet.vibrationOn) {
                     this.vibrateState = 2;
                     MainMIDlet.vibrationOn = false;
                  }

               if(Input.highlight == 0) {
                  Input.highlight = 3;
               }

               MainCanvas.pressX = -1;
               MainCanvas.pressY = -1;
            }
         } else if(this.menuIndex == 2) {
            if(!this.viewerOpen) {
               for(int row = 0; row < 3; ++row) {
                  // Uses the same overlapping boxes as the main list, starting at height/2 - 69.
                  // The first match picks the page, opens the viewer and consumes the press.
                  if(MainCanvas.pressX >= MainCanvas.width >> 2 && MainCanvas.pressX <= MainCanvas.width - (MainCanvas.width >> 2) && MainCanvas.pressY >= (MainCanvas.height >> 1) - 22 - 47 && MainCanvas.pressY <= (MainCanvas.height >> 1) - 22 - 47 + 47 + row * 47) {
                     if(this.helpPage != row) {
                        this.helpPage = row;
                        if(Input.highlight == 0) {
                           Input.highlight = 3;
                        }
                     }

                     this.viewerOpen = true;
                     MainCanvas.pressX = -1;
                     MainCanvas.pressY = -1;
                  }
               }
            } else {
               // Back arrow box: 60 px wide from x width/2 - 78 and 50 px tall from y height/2 +
               // 100.
               if(MainCanvas.pressX >= (MainCanvas.width >> 1) - 4 - 24 - 50 && MainCanvas.pressX <= (MainCanvas.width >> 1) - 4 - 24 - 50 + 60 && MainCanvas.pressY >= (MainCanvas.height >> 1) + 94 + 6 && MainCanvas.pressY <= (MainCanvas.height >> 1) + 94 + 6 + 50) {
                  if(this.sliderValue > 0 && this.viewerOpen) {
                     this.sliderValue -= 5;
                  }

                  MainCanvas.pressX = -1;
                  MainCanvas.pressY = -1;
               }

               // Forward arrow box: 70 px wide from x width/2 + width/32 + 12, at the same height
               // as the back box.
               if(MainCanvas.pressX >= (MainCanvas.width >> 1) + (MainCanvas.width >> 5) + 12 && MainCanvas.pressX <= (MainCanvas.width >> 1) + (MainCanvas.width >> 5) + 12 + 70 && MainCanvas.pressY >= (MainCanvas.height >> 1) + 94 + 6 && MainCanvas.pressY <= (MainCanvas.height >> 1) + 94 + 6 + 50) {
                  if(!this.sliderLocked && this.viewerOpen) {
                     this.sliderValue += 5;
                  }

                  MainCanvas.pressX = -1;
                  MainCanvas.pressY = -1;
               }
            }
         } else if(this.menuIndex == 3) {
            // Items 3 and 4 only set the highlight when hovered; confirming them goes through the
            // right touch area.
            if(MainCanvas.pointerX > (MainCanvas.width >> 1) - (Game.text.boldWidth(43) >> 1) + 10 && MainCanvas.pointerX < (MainCanvas.width >> 1) + (Game.text.boldWidth(43) >> 1) + 10 && MainCanvas.pointerY > (MainCanvas.height >> 1) - 22 && MainCanvas.pointerY < (MainCanvas.height >> 1) - 22 + 45 && Input.highlight == 0) {
               Input.highlight = 3;
            }
         } else if(this.menuIndex == 4) {
            if(MainCanvas.pointerX > (MainCanvas.width >> 1) - (Game.text.boldWidth(17) >> 1) + 10 && MainCanvas.pointerX < (MainCanvas.width >> 1) + (Game.text.boldWidth(17) >> 1) + 10 && MainCanvas.pointerY > (MainCanvas.height >> 1) - 22 && MainCanvas.pointerY < (MainCanvas.height >> 1) - 22 + 45 && Input.highlight == 0) {
               Input.highlight = 3;
            }
         }
      }

      // The left soft area is the bottom 80 px from x 0 to the width of bold text 36 plus 5, and
      // it acts only while Input.leftTapped is also set. The body repeats the -21/-6 key branch,
      // and also calls MainCanvas.soundPlayer.update() when leaving a submenu other than help. The
      // flag and the press are cleared whenever a press falls in the area.
      if(MainCanvas.pressX >= 0 && MainCanvas.pressX <= Game.text.boldWidth(36) + 5 && MainCanvas.pressY >= MainCanvas.height - 80 && MainCanvas.pressY <= MainCanvas.height) {
         if(Input.leftTapped && !GameScreen2.gameState.closingMenu) {
            if(!this.inMenu) {
               if(this.mapMode) {
                  if(this.progress < this.goal) {
                     if(this.canAdvance) {
                        ++this.progress;
                        ++this.portraitIndex;
                        this.stepCounter = 0;
                     } else {
                        this.stepCounter += 2;
                     }

                     if(this.progress == this.goal) {
                        this.loadStage = 3;
                        this.loadRequested = true;
                        if(MainCanvas.soundOn && MainCanvas.trackIndex == 2 && ImageUtil.scene.musicFlag == 1) {
                           MainCanvas.trackIndex = 3;
                           MainCanvas.soundPlayer.stop();
                           MainCanvas.soundOn = false;
                        }

                        if(!MainCanvas.soundOn && MainCanvas.trackIndex == 3 && ImageUtil.scene.musicFlag == 1) {
                           MainCanvas.soundOn = true;
                           MainCanvas.soundPlayer.load();
                           MainCanvas.soundPlayer.play();
                           this.soundState = 1;
                        }
                     }

                     if(MenuScreen.pendingSwitch) {
                        if(GameScreen2.mode == 2) {
                           this.stageIndex = 1;
                        } else if(GameScreen2.mode == 3) {
                           this.stageIndex = 2;
                        } else if(GameScreen2.mode == 4) {
                           this.stageIndex = 3;
                        } else if(GameScreen2.mode == 5) {
                           this.stageIndex = 4;
                        }
                     }
                  } else if(this.stagePanelOpen) {
                     if(this.animDone) {
                        ++GameScreen2.mode;
                        ImageUtil.cache.clear();
                        this.stagePanelOpen = false;
                        MenuScreen.pendingSwitch = false;
                        if(this.stageIndex < 5) {
                           ++this.stageIndex;
                        }

                        if(this.portraits == null) {
                           this.loadStage = 1;
                           this.loadStageAssets();
                        }

                        GameState.endingStep = 0;
                        this.mapMode = false;
                        this.showHint = false;
                        this.progress = 0;
                        this.goal = 0;
                        this.portraitIndex = 0;
                        this.resetPending = true;
                        this.stageChanged = true;
                        this.animDone = false;
                     }
                  } else {
                     this.stagePanelOpen = true;
                  }
               } else if(Game.world.finished && this.progress < this.goal) {
                  if(this.canAdvance) {
                     ++this.progress;
                     ++this.portraitIndex;
                     this.stepCounter = 0;
                  } else {
                     this.stepCounter += 2;
                  }
               }
            } else if(this.inSubMenu) {
               if(this.menuIndex == 2) {
                  if(this.viewerOpen) {
                     this.viewerOpen = false;
                  } else {
                     this.inSubMenu = false;
                  }
               } else {
                  this.inSubMenu = false;
                  MainCanvas.soundPlayer.update();
               }

               this.sliderValue = 0;
            }
         }

         Input.leftTapped = false;
         MainCanvas.pressX = -1;
         MainCanvas.pressY = -1;
      }

      // The right soft area needs both a press in the bottom 80 px at the right edge and
      // Input.rightTapped. Outside the menu it repeats the -22/-7 key branch.
      if(MainCanvas.pressX >= MainCanvas.width - (Game.text.boldWidth(14) + 8 + 5) && MainCanvas.pressX <= MainCanvas.width && MainCanvas.pressY >= MainCanvas.height - 80 && MainCanvas.pressY <= MainCanvas.height && Input.rightTapped) {
         if(!GameScreen2.gameState.closingMenu) {
            if(!this.inMenu) {
               if(this.mapMode) {
                  this.progress = this.goal;
                  if(MenuScreen.pendingSwitch) {
                     if(GameScreen2.mode == 2) {
                        this.stageIndex = 1;
                     } else if(GameScreen2.mode == 3) {
                        this.stageIndex = 2;
                     } else if(GameScreen2.mode == 4) {
                        this.stageIndex = 3;
                     } else if(GameScreen2.mode == 5) {
                        this.stageIndex = 4;
                     }
                  }

                  this.stepCounter = 0;
                  this.loadStage = 3;
                  this.loadRequested = true;
                  if(MainCanvas.soundOn && MainCanvas.trackIndex == 2 && ImageUtil.scene.musicFlag == 1) {
                     MainCanvas.trackIndex = 3;
                     MainCanvas.soundPlayer.stop();
                     MainCanvas.soundOn = false;
                  }

                  if(!MainCanvas.soundOn && MainCanvas.trackIndex == 3 && ImageUtil.scene.musicFlag == 1) {
                     MainCanvas.soundOn = true;
                     MainCanvas.soundPlayer.load();
                     MainCanvas.soundPlayer.play();
                     this.soundState = 1;
                  }
               } else {
                  if(MenuScreen.pendingSwitch) {
                     if(GameScreen2.mode == 2) {
                        this.stageIndex = 1;
                     } else if(GameScreen2.mode == 3) {
                        this.stageIndex = 2;
                     } else if(GameScreen2.mode == 4) {
                        this.stageIndex = 3;
                     } else if(GameScreen2.mode == 5) {
                        this.stageIndex = 4;
                     }
                  }

                  if(GameScreen2.mode == 1) {
                     Game.world.state = 10;
                  } else if(GameScreen2.mode == 2) {
                     Game.world.state = 3;
                  } else if(GameScreen2.mode == 4) {
                     Game.world.state = 3;
                  } else if(GameScreen2.mode == 6) {
                     Game.world.state = 4;
                  } else if(GameScreen2.mode == 7) {
                     if(GameState.endingStep >= 22 && GameState.endingStep < 28) {
                        GameState.endingStep = 28;
                     }

                     if(GameState.endingStep > 28 && GameState.endingStep < 33) {
                        GameState.endingStep = 33;
                     }
                  }
               }
            } else {
               // The first tap only arms menuPending. Later taps inside a submenu run the item's
               // action and then reach the open or close step below.
               if(this.menuPending) {
                  if(this.inSubMenu) {
                     if(this.menuIndex == 2) {
                        this.viewerOpen = true;
                     }

                     if(this.menuIndex == 1) {
                        if(this.choiceIndex == 0) {
                           if(this.soundState == 1) {
                              this.soundState = 2;
                              if(MainCanvas.soundOn) {
                                 MainCanvas.soundPlayer.stop();
                                 MainCanvas.soundOn = false;
                              }
                           } else {
                              this.soundState = 1;
                              if(!MainCanvas.soundOn) {
                                 MainCanvas.soundOn = true;
                                 MainCanvas.soundPlayer.load();
                                 MainCanvas.soundPlayer.play();
                              }
                           }
                        } else if(this.vibrateState == 2) {
                           if(!MainMIDlet.vibrationOn) {
                              this.vibrateState = 1;
                              MainMIDlet.vibrationOn = true;
                              MainMIDlet.vibrate();
                           }
                        } else if(MainMIDlet.vibrationOn) {
                           this.vibrateState = 2;
                           MainMIDlet.vibrationOn = false;
                        }
                     } else if(this.menuIndex == 3) {
                        this.exitCode = 2;
                        if(ImageUtil.scene.checkpoint > 0) {
                           ImageUtil.scene.position = 0;
                        }
                     } else if(this.menuIndex == 4) {
                           Input.app.exit();
                     }
                  }
               } else {
                  this.menuPending = true;
               }

               // Item 0 closes the menu with exitCode 0, even on the arming tap. Any other item
               // puts the screen into its submenu or keeps it there.
               if(this.menuIndex == 0) {
                  this.inMenu = false;
                  MainCanvas.soundPlayer.play();
                  this.menuPending = false;
                  GameScreen2.gameState.closingMenu = true;
                  this.exitCode = 0;
               } else {
                  this.inSubMenu = true;
               }

               if(this.soundState == 3) {
                  if(MainCanvas.soundOn) {
                     this.soundState = 1;
                  } else {
                     this.soundState = 2;
                  }
               }
            }
         }

         // The press and rightTapped are cleared only when the press fell in the area while
         // rightTapped was set.
         MainCanvas.pressX = -1;
         MainCanvas.pressY = -1;
         Input.rightTapped = false;
      }

   }

   /**
    * Blinks the hint box and cycles eight arrow frames. hintBlinkTime counts Game.frameTime. The box
    * shows while the count is under 800 and stays hidden up to 1600, after which the count
    * restarts.
    */
   protected final void drawTutorialHint() {
      this.hintBlinkTime += Game.frameTime;
      if(this.hintBlinkTime < 800) {
         if(this.showHint) {
            Game.graphics.setColor(16771656);
            Game.graphics.drawRoundRect((MainCanvas.width >> 1) - (Game.text.boldWidth(53) >> 1) - 4, (MainCanvas.height >> 1) - 17 - 2, Game.text.boldWidth(53) + 6, 29, 20, 20);
            Game.graphics.setColor(12585992);
            Game.graphics.fillRoundRect((MainCanvas.width >> 1) - (Game.text.boldWidth(53) >> 1) - 3 + 1, (MainCanvas.height >> 1) - 17 - 2 + 1, Game.text.boldWidth(53) + 4, 28, 20, 20);
            Game.text.drawPlain(53, (MainCanvas.width >> 1) - (Game.text.plainWidth(53) >> 1), (MainCanvas.height >> 1) - 17);
         }
      } else if(this.hintBlinkTime > 1600) {
         this.hintBlinkTime = 0;
      }

      // arrowHold 0 advances animFrame (1 to 8, then back to 1) and starts a hold. The hold grows
      // by 5 from 1 to 151, so each frame lasts 32 calls: the advancing call, 30 steps and one
      // reset call. Frame 8 draws nothing and is cut to 2 calls.
      if(this.arrowHold == 0) {
         if(this.animFrame < 8) {
            ++this.animFrame;
         } else {
            this.animFrame = 1;
         }

         this.arrowHold = 1;
      } else if(this.arrowHold < 150 && this.animFrame != 8) {
         this.arrowHold += 5;
      } else {
         this.arrowHold = 0;
      }

      // Each frame draws black arrows at fixed or screen-relative positions, with its own text id
      // in plain, small or caption style.
      Game.graphics.setColor(0);
      // Frame 1: an arrow going down from y 30, then right to its head at (110, 70), with text 38
      // beside the head.
      if(this.animFrame == 1) {
         Game.graphics.drawLine(80, 30, 80, 70);
         Game.graphics.drawLine(80, 70, 110, 70);
         Game.graphics.drawLine(105, 65, 110, 70);
         Game.graphics.drawLine(110, 70, 105, 75);
         Game.text.drawPlain(38, 111, 62);
      } else if(this.animFrame == 2) {
         // Frame 2: an arrow going right along y 15, then down to its head at (210, 70), with text
         // 39 just left of it.
         Game.graphics.drawLine(175, 15, 210, 15);
         Game.graphics.drawLine(210, 15, 210, 70);
         Game.graphics.drawLine(205, 65, 210, 70);
         Game.graphics.drawLine(215, 65, 210, 70);
         Game.text.drawPlain(39, 180, 70);
      } else if(this.animFrame == 3) {
         // Frame 3 goes left and then down. On screens wider than 230 px its turn and head sit 40
         // px further left and 10 px lower.
         if(MainCanvas.width > 230) {
            Game.graphics.drawLine(MainCanvas.width - 51 - 20, 27, MainCanvas.width - 91 - 20, 27);
            Game.graphics.drawLine(MainCanvas.width - 91 - 20, 27, MainCanvas.width - 91 - 20, 67);
            Game.graphics.drawLine(MainCanvas.width - 91 - 20 - 5, 62, MainCanvas.width - 91 - 20, 67);
            Game.graphics.drawLine(MainCanvas.width - 91 - 20 + 5, 62, MainCanvas.width - 91 - 20, 67);
         } else {
            Game.graphics.drawLine(MainCanvas.width - 51, 17, MainCanvas.width - 71, 17);
            Game.graphics.drawLine(MainCanvas.width - 71, 17, MainCanvas.width - 71, 57);
            Game.graphics.drawLine(MainCanvas.width - 71 - 5, 52, MainCanvas.width - 71, 57);
            Game.graphics.drawLine(MainCanvas.width - 71 + 5, 52, MainCanvas.width - 71, 57);
         }

         Game.text.drawPlain(40, MainCanvas.width - Game.text.plainWidth(40) - 2, 62);
      } else if(this.animFrame == 4) {
         // Frame 4 runs right along mid-height from x 30, then down 40 px to its head at x
         // width/4.
         Game.graphics.drawLine(30, MainCanvas.height - (MainCanvas.height >> 1), MainCanvas.width >> 2, MainCanvas.height - (MainCanvas.height >> 1));
         Game.graphics.drawLine(MainCanvas.width >> 2, MainCanvas.height - (MainCanvas.height >> 1), MainCanvas.width >> 2, MainCanvas.height - (MainCanvas.height >> 1) + 40);
         Game.graphics.drawLine((MainCanvas.width >> 2) - 5, MainCanvas.height - (MainCanvas.height >> 1) + 35, MainCanvas.width >> 2, MainCanvas.height - (MainCanvas.height >> 1) + 40);
         Game.graphics.drawLine((MainCanvas.width >> 2) + 5, MainCanvas.height - (MainCanvas.height >> 1) + 35, MainCanvas.width >> 2, MainCanvas.height - (MainCanvas.height >> 1) + 40);
         Game.text.drawPlain(45, 30, MainCanvas.height - (MainCanvas.height >> 1) + 50);
      } else if(this.animFrame == 5) {
         // Frame 5 runs 40 px left from x 3 × width/4 - 30 at mid-height, then 60 px down to its
         // head.
         Game.graphics.drawLine((MainCanvas.width >> 1) + (MainCanvas.width >> 2) - 30, MainCanvas.height >> 1, (MainCanvas.width >> 1) + (MainCanvas.width >> 2) - 30 - 40, MainCanvas.height >> 1);
         Game.graphics.drawLine((MainCanvas.width >> 1) + (MainCanvas.width >> 2) - 30 - 40, MainCanvas.height >> 1, (MainCanvas.width >> 1) + (MainCanvas.width >> 2) - 30 - 40, (MainCanvas.height >> 1) + 60);
         Game.graphics.drawLine((MainCanvas.width >> 1) + (MainCanvas.width >> 2) - 30 - 40 - 5, (MainCanvas.height >> 1) + 55, (MainCanvas.width >> 1) + (MainCanvas.width >> 2) - 30 - 40, (MainCanvas.height >> 1) + 60);
         Game.graphics.drawLine((MainCanvas.width >> 1) + (MainCanvas.width >> 2) - 30 - 40 + 5, (MainCanvas.height >> 1) + 55, (MainCanvas.width >> 1) + (MainCanvas.width >> 2) - 30 - 40, (MainCanvas.height >> 1) + 60);
         Game.text.drawPlain(46, (MainCanvas.width >> 1) + (MainCanvas.width >> 2) - 35 - (Game.text.plainWidth(46) >> 1), (MainCanvas.height >> 1) + 55);
      } else if(this.animFrame == 6) {
         // Frame 6 is an upward arrow at x width - 40, from y height - 30 to its head at height -
         // 100.
         Game.graphics.drawLine(MainCanvas.width - 20 - 20, MainCanvas.height - 50 - 50, MainCanvas.width - 20 - 20, MainCanvas.height - 20 - 10);
         Game.graphics.drawLine(MainCanvas.width - 20 - 20, MainCanvas.height - 50 - 50, MainCanvas.width - 20 - 20 - 5, MainCanvas.height - 50 - 50 + 5);
         Game.graphics.drawLine(MainCanvas.width - 20 - 20, MainCanvas.height - 50 - 50, MainCanvas.width - 20 - 20 + 5, MainCanvas.height - 50 - 50 + 5);
         Game.text.drawSmall(41, MainCanvas.width - (Game.text.plainWidth(41) + 4), MainCanvas.height - 60 - 50);
      } else if(this.animFrame == 7) {
         // Frame 7 draws four arrows pointing up, left, down and right, away from (width/2, height
         // - 50).
         Game.graphics.drawLine(MainCanvas.width >> 1, MainCanvas.height - 100, MainCanvas.width >> 1, MainCanvas.height - 60);
         Game.graphics.drawLine((MainCanvas.width >> 1) - 50, MainCanvas.height - 50, (MainCanvas.width >> 1) - 10, MainCanvas.height - 50);
         Game.graphics.drawLine(MainCanvas.width >> 1, MainCanvas.height - 40, MainCanvas.width >> 1, MainCanvas.height);
         Game.graphics.drawLine((MainCanvas.width >> 1) + 10, MainCanvas.height - 50, (MainCanvas.width >> 1) + 50, MainCanvas.height - 50);
         Game.graphics.drawLine(MainCanvas.width >> 1, MainCanvas.height - 100, (MainCanvas.width >> 1) + 5, MainCanvas.height - 90);
         Game.graphics.drawLine(MainCanvas.width >> 1, MainCanvas.height - 100, (MainCanvas.width >> 1) - 5, MainCanvas.height - 90);
         Game.graphics.drawLine((MainCanvas.width >> 1) - 50, MainCanvas.height - 50, (MainCanvas.width >> 1) - 50 + 10, MainCanvas.height - 50 + 5);
         Game.graphics.drawLine((MainCanvas.width >> 1) - 50, MainCanvas.height - 50, (MainCanvas.width >> 1) - 50 + 10, MainCanvas.height - 50 - 5);
         Game.graphics.drawLine((MainCanvas.width >> 1) + 5, MainCanvas.height - 10, MainCanvas.width >> 1, MainCanvas.height);
         Game.graphics.drawLine((MainCanvas.width >> 1) - 5, MainCanvas.height - 10, MainCanvas.width >> 1, MainCanvas.height);
         Game.graphics.drawLine((MainCanvas.width >> 1) + 50 - 10, MainCanvas.height - 50 + 5, (MainCanvas.width >> 1) + 50, MainCanvas.height - 50);
         Game.graphics.drawLine((MainCanvas.width >> 1) + 50 - 10, MainCanvas.height - 50 - 5, (MainCanvas.width >> 1) + 50, MainCanvas.height - 50);
         Game.text.drawCaption(42, 20, MainCanvas.height - 40);
      }

   }

   /**
    * Draws the open menu: the chosen submenu when inSubMenu is set, otherwise the five-item list
    * starting at top. It also applies drag gestures from Input.dragDirection, draws pressed
    * overlays, and carries out menuCommand.
    */
   protected final void drawMenu(int top, int unused) {
      if(this.inSubMenu) {
         switch(this.menuIndex) {
         case 1:
            this.drawBar(0, MainCanvas.width >> 2);
            Game.text.drawBold(1, (MainCanvas.width >> 1) - (Game.text.boldWidth(1) >> 1), 12);
            drawPanelAt(this.frameTile, this.frameLeft, this.frameRight, (MainCanvas.height >> 1) - 22, 2, MainCanvas.width >> 2);
            // The selected row gets the bar and bold text, and the other row gets plain text. Each
            // row shows its label followed by text 7 for state 1 or text 8 for state 2, and
            // nothing for state 3.
            if(this.choiceIndex == 0) {
               this.drawBar((MainCanvas.height >> 1) - 22, MainCanvas.width >> 2);
               Game.text.drawBold(6, (MainCanvas.width >> 1) - Game.text.boldWidth(6), (MainCanvas.height >> 1) - 9);
               Game.text.drawPlain(13, (MainCanvas.width >> 1) - Game.text.plainWidth(13) + (Game.text.plainWidth(6) >> 2) + 8, (MainCanvas.height >> 1) + 40 - 3);
               if(this.soundState == 1) {
                  Game.text.drawBold(7, (MainCanvas.width >> 1) + (Game.text.boldWidth(6) >> 1), (MainCanvas.height >> 1) - 9);
               } else if(this.soundState == 2) {
                  Game.text.drawBold(8, (MainCanvas.width >> 1) + (Game.text.boldWidth(6) >> 1), (MainCanvas.height >> 1) - 9);
               }

               if(this.vibrateState == 1) {
                  Game.text.drawPlain(7, (MainCanvas.width >> 1) + (Game.text.plainWidth(6) >> 1), (MainCanvas.height >> 1) + 40 - 3);
               } else if(this.vibrateState == 2) {
                  Game.text.drawPlain(8, (MainCanvas.width >> 1) + (Game.text.plainWidth(6) >> 1), (MainCanvas.height >> 1) + 40 - 3);
               }
            } else {
               Game.text.drawPlain(6, (MainCanvas.width >> 1) - Game.text.plainWidth(6), (MainCanvas.height >> 1) - 9);
               this.drawBar((MainCanvas.height >> 1) - 22 + 45, MainCanvas.width >> 2);
               Game.text.drawBold(13, (MainCanvas.width >> 1) - Game.text.boldWidth(13) + (Game.text.plainWidth(6) >> 2) + 8, (MainCanvas.height >> 1) + 40 - 3);
               if(this.vibrateState == 1) {
                  Game.text.drawBold(7, (MainCanvas.width >> 1) + (Game.text.boldWidth(6) >> 1), (MainCanvas.height >> 1) + 40 - 3);
               } else if(this.vibrateState == 2) {
                  Game.text.drawBold(8, (MainCanvas.width >> 1) + (Game.text.boldWidth(6) >> 1), (MainCanvas.height >> 1) + 40 - 3);
               }

               if(this.soundState == 1) {
                  Game.text.drawPlain(7, (MainCanvas.width >> 1) + (Game.text.plainWidth(6) >> 1), (MainCanvas.height >> 1) - 9);
               } else if(this.soundState == 2) {
                  Game.text.drawPlain(8, (MainCanvas.width >> 1) + (Game.text.plainWidth(6) >> 1), (MainCanvas.height >> 1) - 9);
               }
            }

            Game.graphics.drawRegion(this.buttonSheet, 50, 0, 50, 50, Sprite.TRANS_NONE, MainCanvas.width - 50, MainCanvas.height - 50, 0);
            // A drag above the rows with dragDirection 1, or below them with dragDirection 2,
            // moves the selection. With two rows, both directions wrap.
            if(this.hasPointer && Input.highlight == 0) {
               if(MainCanvas.pointerY < (MainCanvas.height >> 1) - 32 && Input.dragDirection == 1) {
                  --this.choiceIndex;
                  if(this.choiceIndex < 0) {
                     this.choiceIndex = 1;
                  }
               }

               if(MainCanvas.pointerY > (MainCanvas.height >> 1) - 22 + 45 + 10 && Input.dragDirection == 2) {
                  ++this.choiceIndex;
                  if(this.choiceIndex > 1) {
                     this.choiceIndex = 0;
                  }
               }
            }
            break;
         case 2:
            this.drawBar(0, MainCanvas.width >> 2);
            Game.text.drawBold(2, (MainCanvas.width >> 1) - (Game.text.boldWidth(2) >> 1), 12);
            if(!this.viewerOpen) {
               // Lists the three pages in 45-px rows from height/2 - 69, with the chosen page
               // under the bar.
               drawPanelAt(this.frameTile, this.frameLeft, this.frameRight, (MainCanvas.height >> 1) - 22 - 47, 3, MainCanvas.width >> 2);
               if(this.helpPage == 0) {
                  this.drawBar((MainCanvas.height >> 1) - 22 - 47, MainCanvas.width >> 2);
                  Game.text.drawBold(22, (MainCanvas.width >> 1) - (Game.text.plainWidth(22) >> 1) - 4, (MainCanvas.height >> 1) - 41 - 16);
                  Game.text.drawPlain(23, (MainCanvas.width >> 1) - (Game.text.plainWidth(23) >> 1), (MainCanvas.height >> 1) - 13);
                  Game.text.drawPlain(52, (MainCanvas.width >> 1) - (Game.text.plainWidth(52) >> 1), (MainCanvas.height >> 1) + 40 - 7);
               } else if(this.helpPage == 1) {
                  Game.text.drawPlain(22, (MainCanvas.width >> 1) - (Game.text.plainWidth(22) >> 1), (MainCanvas.height >> 1) - 41 - 16);
                  this.drawBar((MainCanvas.height >> 1) - 22 - 47 + 45, MainCanvas.width >> 2);
                  Game.text.drawBold(23, (MainCanvas.width >> 1) - (Game.text.plainWidth(23) >> 1) - 4, (MainCanvas.height >> 1) - 13);
                  Game.text.drawPlain(52, (MainCanvas.width >> 1) - (Game.text.plainWidth(52) >> 1), (MainCanvas.height >> 1) + 40 - 7);
               } else if(this.helpPage == 2) {
                  Game.text.drawPlain(22, (MainCanvas.width >> 1) - (Game.text.plainWidth(22) >> 1), (MainCanvas.height >> 1) - 41 - 16);
                  Game.text.drawPlain(23, (MainCanvas.width >> 1) - (Game.text.plainWidth(23) >> 1), (MainCanvas.height >> 1) - 13);
                  this.drawBar((MainCanvas.height >> 1) - 22 - 47 + 45 + 45, MainCanvas.width >> 2);
                  Game.text.drawBold(52, (MainCanvas.width >> 1) - (Game.text.plainWidth(52) >> 1) - 4, (MainCanvas.height >> 1) + 40 - 7);
               }

               // Drag selection works as for the switch rows, with its limits 47 px higher.
               if(this.hasPointer && Input.highlight == 0) {
                  if(MainCanvas.pointerY < (MainCanvas.height >> 1) - 32 - 47 && Input.dragDirection == 1) {
                     --this.helpPage;
                     if(this.helpPage < 0) {
                        this.helpPage = 2;
                     }
                  }

                  if(MainCanvas.pointerY > (MainCanvas.height >> 1) - 22 - 47 + 45 + 45 + 10 && Input.dragDirection == 2) {
                     ++this.helpPage;
                     if(this.helpPage > 2) {
                        this.helpPage = 0;
                     }
                  }
               }
               break;
            }

            // Viewer: four background rows from height/2 - 94, framed by border strips 188 px
            // apart.
            drawTiledRow(this.transition2, (MainCanvas.height >> 1) - 94, 4, MainCanvas.width >> 3);

            for(int col = 0; col < ((MainCanvas.width >> 1) + (MainCanvas.width >> 3)) / 41 + 3; ++col) {
               Game.graphics.drawImage(this.borderTile, (MainCanvas.width >> 3) + col * 41, (MainCanvas.height >> 1) - 94, 0);
               Game.graphics.drawImage(this.borderTile, (MainCanvas.width >> 3) + col * 41, (MainCanvas.height >> 1) - 94 + 188, 0);
            }

            // Page 1 shows three pictures with small text ids 21, 50 and 51. The other pages
            // scroll text 47 + helpPage.
            if(this.helpPage == 1) {
               Game.graphics.drawImage(this.helpImage1, MainCanvas.width >> 2, (MainCanvas.height >> 1) - 94 + 6 + 10 - 3, 0);
               Game.text.drawSmall(21, (MainCanvas.width >> 2) + 50, (MainCanvas.height >> 1) - 94 + 6 + 10 + 3 + 3);
               Game.graphics.drawImage(this.helpImage2, MainCanvas.width >> 2, (MainCanvas.height >> 1) - 94 + 6 + 70 - 3, 0);
               Game.text.drawSmall(50, (MainCanvas.width >> 2) + 50, (MainCanvas.height >> 1) - 94 + 6 + 70 + 3 + 3);
               Game.graphics.drawImage(this.helpImage3, MainCanvas.width >> 2, (MainCanvas.height >> 1) - 94 + 6 + 70 + 60 - 3, 0);
               Game.text.drawSmall(51, (MainCanvas.width >> 2) + 50, (MainCanvas.height >> 1) - 94 + 6 + 70 + 60 + 3 + 3);
            } else {
               // Screens wider than 200 px get a 145-px text area; narrower screens get 85 px.
               if(MainCanvas.width > 200) {
                  this.sliderLocked = Game.text.drawScrolled(47 + this.helpPage, (MainCanvas.width >> 2) - 30, (MainCanvas.height >> 1) - 94 + 6, (MainCanvas.height >> 1) - 94 + 6 + 145, this.sliderValue, (MainCanvas.width >> 1) - 30, (MainCanvas.width >> 2) - 30);
                  this.sliderMax = Game.text.countLines(47 + this.helpPage, (MainCanvas.width >> 2) - 30, (MainCanvas.height >> 1) - 94 + 6, (MainCanvas.width >> 2) - 30);
               } else {
                  this.sliderLocked = Game.text.drawScrolled(47 + this.helpPage, (MainCanvas.width >> 2) - 30, (MainCanvas.height >> 1) - 94 + 6, (MainCanvas.height >> 1) - 94 + 6 + 85, this.sliderValue, (MainCanvas.width >> 1) - 30, (MainCanvas.width >> 2) - 30);
                  this.sliderMax = Game.text.countLines(47 + this.helpPage, (MainCanvas.width >> 2) - 30, (MainCanvas.height >> 1) - 94 + 6, (MainCanvas.width >> 2) - 30);
               }

               if(this.sliderValue >= 1) {
                  // TRANS_ROT90 and TRANS_MIRROR_ROT270 draw the same 50×50
                  // cell as left-right mirror images, one for each arrow.
                  Game.graphics.drawRegion(this.buttonSheet, 200, 0, 50, 50, Sprite.TRANS_ROT90, (MainCanvas.width >> 1) - 4 - 34 - 30, (MainCanvas.height >> 1) + 94 + 6, 0);
               }

               // the forward arrow is hidden once the text is scrolled to its end
               if(this.sliderValue < 1 || !this.sliderLocked) {
                  Game.graphics.drawRegion(this.buttonSheet, 200, 0, 50, 50, Sprite.TRANS_MIRROR_ROT270, (MainCanvas.width >> 1) + (MainCanvas.width >> 4) + 22, (MainCanvas.height >> 1) + 94 + 6, 0);
               }

               Game.text.drawNumber(1 + this.sliderValue / 5, (MainCanvas.width >> 1) + 10, (MainCanvas.height >> 1) + 94 + 22);
               Game.text.drawBold(26, (MainCanvas.width >> 1) + 10, (MainCanvas.height >> 1) + 94 + 22);
               Game.text.drawNumber(this.sliderMax / 5 + 1, (MainCanvas.width >> 1) + (MainCanvas.width >> 5) + 10 + 15, (MainCanvas.height >> 1) + 94 + 22);
            }
            break;
         case 3:
            drawPanelAt(this.frameTile, this.frameLeft, this.frameRight, (MainCanvas.height >> 1) - 22, 1, 0);
            Game.text.drawBold(43, (MainCanvas.width >> 1) - (Game.text.boldWidth(43) >> 1), (MainCanvas.height >> 1) - 11);
            Game.graphics.drawRegion(this.buttonSheet, 50, 0, 50, 50, Sprite.TRANS_NONE, MainCanvas.width - 50, MainCanvas.height - 50, 0);
            break;
         case 4:
            drawPanelAt(this.frameTile, this.frameLeft, this.frameRight, (MainCanvas.height >> 1) - 22, 1, 0);
            Game.text.drawBold(17, (MainCanvas.width >> 1) - (Game.text.boldWidth(17) >> 1) + 10, (MainCanvas.height >> 1) - 11);
            Game.graphics.drawRegion(this.buttonSheet, 50, 0, 50, 50, Sprite.TRANS_NONE, MainCanvas.width - 50, MainCanvas.height - 50, 0);
            break;
         default:
            break;
         }

         // Pressed overlays: the bottom-right button on the page list, and each viewer arrow while
         // it is shown and pressed.
         if(this.menuIndex == 2) {
            if(!this.viewerOpen) {
               Game.graphics.drawRegion(this.buttonSheet, 50, 0, 50, 50, Sprite.TRANS_NONE, MainCanvas.width - 50, MainCanvas.height - 50, 0);
               if(this.hasPointer && MainCanvas.pressX >= MainCanvas.width - 50 && MainCanvas.pressX <= MainCanvas.width && MainCanvas.pressY >= MainCanvas.height - 60 && MainCanvas.pressY <= MainCanvas.height) {
                  Game.graphics.drawImage(this.pressedOverlay, MainCanvas.width - 50, MainCanvas.height - 52, 0);
               }
            } else if(this.helpPage != 1) {
               if(this.sliderValue >= 1 && MainCanvas.pressX >= (MainCanvas.width >> 1) - 4 - 24 - 50 && MainCanvas.pressX <= (MainCanvas.width >> 1) - 4 - 24 - 50 + 60 && MainCanvas.pressY >= (MainCanvas.height >> 1) + 94 + 6 && MainCanvas.pressY <= (MainCanvas.height >> 1) + 94 + 6 + 50) {
                  Game.graphics.drawImage(this.pressedOverlay, (MainCanvas.width >> 1) - 4 - 34 - 30, (MainCanvas.height >> 1) + 94 + 6, 0);
               }

               if(!this.sliderLocked && MainCanvas.pressX >= (MainCanvas.width >> 1) + (MainCanvas.width >> 5) + 12 && MainCanvas.pressX <= (MainCanvas.width >> 1) + (MainCanvas.width >> 5) + 12 + 70 && MainCanvas.pressY >= (MainCanvas.height >> 1) + 94 + 6 && MainCanvas.pressY <= (MainCanvas.height >> 1) + 94 + 6 + 50) {
                  Game.graphics.drawImage(this.pressedOverlay, (MainCanvas.width >> 1) + (MainCanvas.width >> 4) + 22, (MainCanvas.height >> 1) + 94 + 6, 0);
               }
            }
         }

         // Every submenu gets the bottom-left button, with its overlay while pressed.
         if(this.menuIndex != 0) {
            Game.graphics.drawRegion(this.buttonSheet, 100, 0, 50, 50, Sprite.TRANS_NONE, 0, MainCanvas.height - 50, 0);
            if(this.hasPointer && MainCanvas.pressX >= 0 && MainCanvas.pressX <= 50 && MainCanvas.pressY >= MainCanvas.height - 52 && MainCanvas.pressY <= MainCanvas.height) {
               Game.graphics.drawImage(this.pressedOverlay, 0, MainCanvas.height - 52, 0);
            }
         }

      } else {
         // Five 45-px rows. The selected item gets the bar and bold text, and the labels, text ids
         // 31 to 35, are centred on the screen.
         drawPanelAt(this.frameTile, this.frameLeft, this.frameRight, top, 5, MainCanvas.width >> 2);

         for(int item = 0; item < 5; ++item) {
            if(this.menuIndex == item) {
               this.drawBar(top + item * 45, MainCanvas.width >> 2);
               Game.text.drawBold(item + 31, (MainCanvas.width >> 1) - (Game.text.plainWidth(item + 31) >> 1), top + 8 + item * 46);
            } else {
               Game.text.drawPlain(item + 31, (MainCanvas.width >> 1) - (Game.text.plainWidth(item + 31) >> 1), top + 8 + item * 46);
            }
         }

         Game.graphics.drawRegion(this.buttonSheet, 50, 0, 50, 50, Sprite.TRANS_NONE, MainCanvas.width - 50, MainCanvas.height - 50, 0);
         // In menuCommand, 0 closes the menu and 1 to 4 opens the selected submenu; either way
         // the command is parked at 5, a value this method leaves alone. It starts at 100.
         if(this.menuCommand == 0) {
            this.inMenu = false;
            MainCanvas.soundPlayer.play();
            this.menuPending = false;
            GameScreen2.gameState.closingMenu = true;
            this.exitCode = 0;
            this.menuCommand = 5;
         } else if(this.menuCommand < 5 && this.menuCommand > 0) {
            this.inSubMenu = true;
            if(this.soundState == 3) {
               if(MainCanvas.soundOn) {
                  this.soundState = 1;
               } else {
                  this.soundState = 2;
               }
            }

            this.menuCommand = 5;
         }

         // A drag above the list, or more than 10 px below its 225 px of rows, moves the selection
         // and wraps both ways. It acts only while no highlight is set.
         if(this.hasPointer) {
            if(Input.highlight == 0) {
               if(MainCanvas.pointerY < top - 10 && Input.dragDirection == 1) {
                  --this.menuIndex;
                  if(this.menuIndex < 0) {
                     this.menuIndex = 4;
                  }
               }

               if(MainCanvas.pointerY > top + 225 + 10 && Input.dragDirection == 2) {
                  ++this.menuIndex;
                  if(this.menuIndex > 4) {
                     this.menuIndex = 0;
                  }
               }
            }

            // The bottom-right button shows its pressed overlay while a press lies on it.
            if(MainCanvas.pressX >= MainCanvas.width - 50 && MainCanvas.pressX <= MainCanvas.width && MainCanvas.pressY >= MainCanvas.height - 60 && MainCanvas.pressY <= MainCanvas.height) {
               Game.graphics.drawImage(this.pressedOverlay, MainCanvas.width - 50, MainCanvas.height - 52, 0);
            }
         }

      }
   }
}
