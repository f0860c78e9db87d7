import javax.microedition.lcdui.Canvas;

/**
 * The rules of one stage. A stage opens with its dialogue box, then plays in the world, then
 * wins (end dialogue and stage map) or loses (game-over banner with Retry). Play is either the
 * combat of the fight stages (fight(), called through GameWorld while the world runs) or a short
 * timed scene; subclasses give their win event and the stage objects they own.
 */
public abstract class GameState {
   /** Steps of a stage: dialogue, play, ended (won, lost or finished). */
   private static final int TALK = 0;
   private static final int PLAY = 1;
   private static final int OVER = 2;

   public boolean inWorld;
   public boolean closingMenu;
   public boolean pendingExit;
   public boolean infoHidden;
   public boolean hudVisible;
   /** Enemies beaten. */
   public int enemiesBeaten;
   /** Enemies to beat. */
   public byte enemiesToBeat;
   public static int endingStep;
   public static boolean retried;
   public static boolean showOverlay;

   protected Level level;
   protected TitleScreen screen;
   private final boolean timedScene;
   private int step;
   private int timer;
   private int overlayTime;
   private boolean fireKey;

   /** A fight stage in level with total enemies to beat. */
   protected GameState(Level level, byte total) {
      this.level = level;
      this.enemiesToBeat = total;
      this.timedScene = false;
   }

   /** A timed stage showing screen. */
   protected GameState(TitleScreen screen) {
      this.screen = screen;
      this.timedScene = true;
   }

   /** The event id this stage passes to GameScreen2.handleStageEvent when it is won. */
   protected abstract int winEvent();

   /** (Re)starts the stage at its dialogue with full health. */
   public void start() {
      GameScreen2.playerHealth = 120;
      GameScreen2.enemyHealth = 120;
      GameScreen2.overlayVisible = false;
      GameWorld.levelTimer = 0;
      this.enemiesBeaten = 0;
      this.closingMenu = false;
      showOverlay = false;
      Game.game.loadRequested = false;
      this.hudVisible = !this.timedScene;
      // The help panel, when open, is shown over the world.
      this.inWorld = Game.game.showHint;
      this.pendingExit = false;
      this.step = TALK;
      this.timer = 0;
      this.overlayTime = 0;
      this.fireKey = false;
      ImageUtil.scene.save(GameScreen2.mode, Game.game.resumeState == 1);
   }

   /** Called every frame while the world does not run: ends the dialogue, the scene, the stage. */
   public void update() {
      if(Game.game.showHint) {
         return;
      }

      this.leaveMenu();
      if(retried) {
         retried = false;
         this.beginPlay();
      } else if(this.step == TALK) {
         if(Game.game.resumeState == 1 || this.dialogueOver()) {
            this.beginPlay();
         } else if(this.timedScene && Game.game.canAdvance) {
            // The one-line box of a timed stage has no buttons: it also ends 3 s after it is typed.
            this.timer += Game.frameTime;
            if(this.timer >= 3000) {
               this.beginPlay();
            }
         }
      } else if(this.step == PLAY) {
         if(this.timedScene) {
            this.playScene();
         } else if(GameScreen2.playerHealth <= 0) {
            this.lose();
         } else if(this.enemiesBeaten >= this.enemiesToBeat) {
            this.win();
         } else {
            Game.world.running = true;
         }
      }
   }

   /** Drops the objects this state owns. */
   public void dispose() {
      this.level = null;
      this.screen = null;
   }

   /** Draws this state's own 3D objects; the target is bound. */
   public void paintScene() {
   }

   /** Draws this state's own 2D layer over the HUD. */
   public void paintOverlay() {
   }

   /** Records the fire key (-5 or 53) while in the world. */
   public void handleKey(int key) {
      if(this.inWorld && (key == -5 || key == Canvas.KEY_NUM5)) {
         this.fireKey = true;
      }
   }

   /**
    * One frame of combat. A new press on the fire button (or the fire key) costs the enemy 20,
    * one on the star 60 while the enemy is unhurt; every 1.5 s the enemy costs the player 10.
    * The world stops once every enemy is beaten or the player is.
    */
   final void fight() {
      this.leaveMenu();
      boolean fire = this.fireKey;
      this.fireKey = false;
      GameWorld world = Game.world;
      if(!this.inWorld || !world.running || Game.game.showHint) {
         return;
      }

      int width = Config.width;
      int middle = Config.height >> 1;
      if(Config.pressX >= 0 && Config.pressY >= 0) {
         if(inBox(width - (width >> 2) + 30, middle - 20, 90, 100)) {
            fire = true;
            Config.pressX = -1;
            Config.pressY = -1;
         } else if(inBox(30, middle - 20, 100, 90)) {
            if(GameScreen2.enemyHealth == 120) {
               GameScreen2.enemyHealth -= 60;
            }

            Config.pressX = -1;
            Config.pressY = -1;
         }
      }

      if(fire) {
         GameScreen2.enemyHealth -= 20;
      }

      if(GameScreen2.enemyHealth <= 0) {
         ++this.enemiesBeaten;
         if(this.enemiesBeaten >= this.enemiesToBeat) {
            world.running = false;
            return;
         }

         GameScreen2.enemyHealth = 120;
      }

      GameWorld.levelTimer += Game.frameTime;
      if(this.overlayTime > 0) {
         this.overlayTime -= Game.frameTime;
         if(this.overlayTime <= 0) {
            showOverlay = false;
         }
      }

      if(GameWorld.levelTimer >= 1500) {
         GameWorld.levelTimer -= 1500;
         GameScreen2.playerHealth -= 10;
         showOverlay = true;
         this.overlayTime = 300;
         if(GameScreen2.playerHealth <= 0) {
            world.running = false;
         }
      }
   }

   /** The dialogue is over once Skip set a state, or the last line is reached after a Next. */
   final boolean dialogueOver() {
      GameWorld world = Game.world;
      return world.state != 0 || Game.game.progress >= Game.game.goal && world.nextPresses > 0;
   }

   /** A closed pause menu puts a playing state back in the world. */
   final void leaveMenu() {
      if(this.closingMenu) {
         this.closingMenu = false;
         this.inWorld |= this.step == PLAY;
      }
   }

   /** Ends the dialogue and starts play in the world. */
   void beginPlay() {
      this.step = PLAY;
      this.timer = 0;
      this.inWorld = true;
      Game.world.tapEnabled = false;
      GameWorld.levelTimer = 0;
      if(!this.timedScene) {
         Game.world.running = true;
         Game.game.isActive = true;
      }
   }

   /** Wins: the end dialogue and the stage map follow. */
   void win() {
      this.step = OVER;
      showOverlay = false;
      GameScreen2.handleStageEvent(this.winEvent());
      this.inWorld = false;
      Game.game.mapMode = true;
      Game.game.progress = 0;
      this.pendingExit = true;
   }

   /** Loses: the game-over banner with Retry follows. */
   final void lose() {
      this.step = OVER;
      showOverlay = false;
      this.inWorld = false;
      GameScreen2.gameOverShown = true;
      Game.game.loadStage = 5;
      Game.game.loadStageAssets();
   }

   /** About 4 s in the world with the red frame blinking every 250 ms, then a win. */
   private void playScene() {
      if(!this.inWorld) {
         return;
      }

      this.hudVisible = false;
      this.timer += Game.frameTime;
      if(this.timer >= 4000) {
         GameScreen2.overlayVisible = false;
         this.win();
      } else {
         GameScreen2.overlayVisible = (this.timer / 250 & 1) == 0;
      }
   }

   private static boolean inBox(int left, int top, int width, int height) {
      return Config.pressX >= left && Config.pressX <= left + width && Config.pressY >= top && Config.pressY <= top + height;
   }
}
