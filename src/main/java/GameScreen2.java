/*
 * Builds each stage and then drives it frame by frame, drawing the 3D scene and a 2D overlay on
 * top. startGame creates the shared world once and calls applyMode, which uses the static mode to
 * pick a level, player model, clear colour and a new gameState, then calls its start. Each frame,
 * processInput turns pointer presses into highlights, panel dismissal, pause, Retry and advance
 * presses, then runs either a phase-specific world update or gameState.update. handleKey gives the
 * key equivalents of those actions, renderFrame draws the scrolling background and the 3D scene,
 * and paint draws the HUD and then acts on the stageChanged, exitCode and pendingExit flags. Most
 * state lives in statics here and in game, world, Config and Input, so the order of those flag
 * writes matters across frames.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;

/**
 * Game screen that switches stages (applyMode), runs per-frame input and updates (processInput,
 * handleKey), and draws the 3D scene and the HUD. Much of its state is static and shared with
 * other classes.
 */
public final class GameScreen2 extends BaseCanvas {
   /**
    * The current stage's state object, replaced by every case of applyMode. Its inWorld flag
    * decides whether paint draws the in-world HUD or the dialogue, menu or game-over view, and
    * whether the pause and Retry controls react.
    */
   public static GameState gameState;
   /**
    * Built from model 1 only when null, with setupMeshes attaching extra meshes into it. Modes 3
    * and 5 set it to null, so renderFrame skips it and the next stage mode rebuilds it.
    */
   private Level level;
   /**
    * Set by modes 3 and 5 and cleared by modes 4 and 6. renderFrame renders it only in modes 3 and
    * 5.
    */
   private TitleScreen titleScreen;
   private Image hudUpBarImage = null;
   private Image innerMenuImage = null;
   private Image enemyHealthBarImage = null;
   private Image playerHealthBarImage = null;
   /**
    * Replaced on every stage mode with a fresh model at zero or preset angles. renderFrame draws
    * it only while level is non-null, and releaseAssets drops it.
    */
   protected static ModelHolder playerModel;
   public static boolean gameOverShown = false;
   /**
    * Read by applyMode, paint, processInput and handleStageEvent to pick stage setup, dialogue
    * text, button layout and the stage-end event. applyMode's switch covers 1 to 7; any other
    * value only runs the sound and resume checks after it.
    */
   public static byte mode = 1;
   public static boolean overlayVisible;
   /**
    * Selects the per-frame world update in processInput. applyMode sets 1, 2, 4, 16 or 10, and 10
    * matches no update case, so that phase does no world update while the world runs.
    */
   public static byte phase = 0;
   private Image soldierImage = null;
   public static Image redFilterImage = null;
   /**
    * Starts at 1, so in mode 1 paint can tell whether any advance press has happened yet. Each
    * advance press raises it, up to 5.
    */
   private byte tapCount = 1;
   /**
    * Used directly as the pixel width of the health-bar region paint draws, so 120 is a full bar
    * and 60 is half. applyMode resets both values to 120 on resume.
    */
   public static int playerHealth = 120;
   /**
    * paint clamps this to 0..120. The star button is shown only while it is exactly 120.
    */
   public static int enemyHealth = 120;
   public static boolean restartPending;
   /**
    * Set by modes 4 and 6 when no transition is pending. It is used only when setupMeshes runs,
    * which happens only when level is rebuilt. If mode 4 follows mode 2, the flag stays set until
    * a later rebuild.
    */
   private boolean extraMeshPending;
   private Image backgroundImage;
   private Image fireImage = null;
   private Image starImage = null;
   private Image buttonHighlightImage = null;
   private Image menuButtonHighlightImage = null;
   /**
    * Every case of applyMode clears it. In modes 4 and 6 a true value also suppresses the extra
    * mesh.
    */
   public static boolean transitionPending;
   /**
    * Gates gameState.paintOverlay in paint, and gameState.update while the panel shows. Mode 1
    * does not set it, so there it stays as it was until the panel is dismissed by tap or key.
    */
   private boolean sceneReady;

   GameScreen2() {
      BaseCanvas.startTime = System.currentTimeMillis();

      // All loads share one try block, so if one throws, every image after it in this list stays
      // null and only the message is printed.
      try {
         this.hudUpBarImage = Image.createImage("/7s_hudUpBar.png");
         this.innerMenuImage = Image.createImage("/7s_hudInnerMenu.png");
         this.menuButtonHighlightImage = Image.createImage("/trans8.png");
         this.playerHealthBarImage = Image.createImage("/7s_playeHealthBar.png");
         this.enemyHealthBarImage = Image.createImage("/7s_enyHealthBar.png");
         this.soldierImage = Image.createImage("/Soldier.png");
         redFilterImage = Image.createImage("/filter_red.png");
         this.fireImage = Image.createImage("/fire.png");
         Image.createImage("/star.png");
         this.starImage = Image.createImage("/star1.png");
         Image.createImage("/7s_playerMov.png");
         Image.createImage("/7s_playerMov_dot.png");
         this.buttonHighlightImage = Image.createImage("/trans6.png");
      } catch (Exception e) {
         System.out.println("images loading " + e);
      }

      // Color clear stays off so that clearing the 3D target does not wipe the background that
      // renderFrame draws first. Modes with no background image turn it back on.
      background3D.setColorClearEnable(false);
      Input.keysEnabled = true;
      Input.inputMode = 2;
   }

   /**
    * Must run after gameState and mode are set by the caller. setScene receives the gameState that
    * exists before applyMode replaces it.
    */
   public final void startGame() {
      // The world is built once and kept. It is rebuilt only after the restart path in paint
      // sets it to null.
      if(world == null) {
         world = new GameWorld();
      }

      world.setScene(gameState);
      this.applyMode();
   }

   /**
    * Needs level to be set. It replaces the texture of the first mesh under the scene root, then
    * attaches copies into the groups found by user IDs 5 and 3.
    */
   private void setupMeshes() {
      try {
         // Any alpha in the PNG is dropped.
         Image2D texture = new Image2D(Image2D.RGB, Image.createImage("/AlexiaTxt.png"));
         ((Mesh)((Group)this.level.sceneRoot).getChild(0)).getAppearance(0).getTexture(0).setImage(texture);
      } catch (Exception e) {
         System.out.println("AlexiaH texture load     " + e);
      }

      // Each call adds one more blended copy to group 5. That group also receives the extra mesh
      // only while it has at most two children.
      try {
         // An M3G node can have only one parent, so duplicates are added and the loaded nodes
         // stay free for the next placement.
         ModelHolder blendedModel = new ModelHolder(ImageUtil.loadModel(12));
         ImageUtil.releaseModel(12);
         ((Mesh)blendedModel.node).getAppearance(0).getCompositingMode().setBlending(CompositingMode.ALPHA);
         ((Group)this.level.sceneRoot.find(5)).addChild((Mesh)blendedModel.node.duplicate());
         ModelHolder attachmentModel = new ModelHolder(ImageUtil.loadModel(2));
         // The orientation and translation are set on the source node before each duplicate is
         // made. Each copy keeps the transform it had when copied, so the later change at the next
         // steps does not move this one.
         if(this.extraMeshPending && ((Group)this.level.sceneRoot.find(5)).getChildCount() <= 2) {
            ((Mesh)attachmentModel.node).setOrientation(-90.0F, 1.0F, 0.0F, 0.0F);
            ((Mesh)attachmentModel.node).setTranslation(0.3F, 0.0F, -0.3F);
            ((Group)this.level.sceneRoot.find(5)).addChild((Mesh)attachmentModel.node.duplicate());
            // Cleared only once the mesh is actually added. If group 5 already has three or more
            // children, the flag stays set.
            this.extraMeshPending = false;
         }

         // This caps group 3: a mesh is added only while it has 0 to 2 children. Example: with two
         // children, one is added to make three, and the next call returns here.
         if(((Group)this.level.sceneRoot.find(3)).getChildCount() > 2) {
            return;
         }

         ((Mesh)attachmentModel.node).setOrientation(26.5F, 0.0F, 0.0F, 1.0F);
         ((Mesh)attachmentModel.node).setTranslation(-0.5F, 0.5F, 0.3F);
         ((Group)this.level.sceneRoot.find(3)).addChild((Mesh)attachmentModel.node.duplicate());
      } catch (Exception e) {
         System.out.println("Exception  swe " + e);
      }
   }

   /**
    * Only mode 1 always rebuilds level. Modes 2, 4, 6 and 7 reuse it if present, so going from
    * mode 1 to 2 keeps its attached meshes. Modes 3 and 5 drop it and show titleScreen instead.
    */
   public final void applyMode() {
      switch(mode) {
      case 1:
         // A failed background load is ignored here and in mode 2, so backgroundImage keeps
         // whatever image was loaded before.
         background3D.setColor(5544421);

         try {
            this.backgroundImage = Image.createImage("/L1.png");
         } catch (Exception e) {
         }

         transitionPending = false;
         // A fresh level means setupMeshes starts from groups with no earlier copies.
         this.level = new Level(ImageUtil.loadModel(1));
         this.setupMeshes();
         playerModel = new ModelHolder(ImageUtil.loadModel(22));
         ImageUtil.releaseModel(22);
         playerModel.setAngles(0.0F, 0.0F, 0.0F);
         (gameState = new Stage1State(this.level, (byte)3)).start();
         world.setStage(3);
         phase = 1;
         break;
      case 2:
         background3D.setColor(5872101);

         try {
            this.backgroundImage = Image.createImage("/L2.png");
         } catch (Exception e) {
         }

         // Cleared before the model loads, unlike modes 4 and 6, where its value is read first.
         transitionPending = false;
         if(this.level == null) {
            this.level = new Level(ImageUtil.loadModel(1));
            this.setupMeshes();
         }

         (playerModel = new ModelHolder(ImageUtil.loadModel(26))).setAngles(0.0F, 0.0F, 0.0F);
         (gameState = new Stage2State(this.level, (byte)3)).start();
         world.setStage(4);
         phase = 2;
         this.sceneReady = true;
         break;
      case 3:
         // This is one of the modes without a background image drawn in renderFrame, so color
         // clear is enabled here.
         background3D.setColorClearEnable(true);
         transitionPending = false;
         background3D.setColor(6071264);
         this.sceneReady = true;
         // Allows advance presses from touch or soft key while outside the world.
         world.tapEnabled = true;
         this.level = null;
         this.titleScreen = new TitleScreen(ImageUtil.loadModel(34));
         (gameState = new TitleState(this.titleScreen)).start();
         break;
      case 4:
         background3D.setColor(5872101);
         background3D.setColorClearEnable(false);

         try {
            this.backgroundImage = Image.createImage("/L4.png");
         } catch (Exception e) {
            System.out.println("Couldnt load              " + e);
         }

         // A pending transition is consumed instead of requesting the extra mesh, so the mesh is
         // added only when this stage is reached without one.
         if(!transitionPending) {
            this.extraMeshPending = true;
         } else {
            transitionPending = false;
         }

         this.titleScreen = null;
         if(this.level == null) {
            this.level = new Level(ImageUtil.loadModel(1));
            this.setupMeshes();
         }

         (playerModel = new ModelHolder(ImageUtil.loadModel(46))).setAngles(0.0F, 0.0F, 90.0F);
         (gameState = new Stage4State(this.level, (byte)3)).start();
         world.setStage(6);
         phase = 4;
         this.sceneReady = true;
         break;
      case 5:
         this.level = null;
         transitionPending = false;
         background3D.setColorClearEnable(true);
         background3D.setColor(3224645);
         this.titleScreen = new TitleScreen(ImageUtil.loadModel(34));
         (gameState = new MenuState(this.titleScreen)).start();
         // With the world stopped, processInput skips the phase updates and runs gameState.update
         // instead.
         world.running = false;
         phase = 10;
         this.sceneReady = true;
         break;
      case 6:
         background3D.setColorClearEnable(true);
         if(!transitionPending) {
            this.extraMeshPending = true;
         } else {
            transitionPending = false;
         }

         this.titleScreen = null;
         if(this.level == null) {
            this.level = new Level(ImageUtil.loadModel(1));
            this.setupMeshes();
         }

         (playerModel = new ModelHolder(ImageUtil.loadModel(53))).setAngles(0.0F, 0.0F, 0.0F);
         background3D.setColor(5463402);
         (gameState = new Stage6State(this.level, (byte)3)).start();
         world.setStage(16);
         phase = 16;
         // Only mode 6 resets levelTimer. It also uses phase 16, the only phase that runs
         // updateCombat.
         GameWorld.levelTimer = 0;
         this.sceneReady = true;
         break;
      // Unlike the other stage modes, this one makes no world.setStage call and uses phase 10.
      case 7:
         background3D.setColor(15439132);
         background3D.setColorClearEnable(true);
         transitionPending = false;
         if(this.level == null) {
            this.level = new Level(ImageUtil.loadModel(1));
            this.setupMeshes();
         }

         (playerModel = new ModelHolder(ImageUtil.loadModel(55))).setAngles(0.0F, 0.0F, 0.0F);
         (gameState = new Stage7State(this.level, (byte)3)).start();
         phase = 10;
         this.sceneReady = true;
      }

      // Sound is restarted when it is recorded as wanted (soundState 1, set by handleStageEvent)
      // but currently flagged off.
      if(!Config.soundOn && game.soundState == 1) {
         Config.soundOn = true;
         Config.soundPlayer.play();
         Config.soundPlayer.resume();
      }

      // On resume, the state is put back into the world view with the world stopped and both
      // health bars full.
      if(game.resumeState == 1) {
         gameState.inWorld = true;
         world.running = false;
         playerHealth = 120;
         enemyHealth = 120;
      }

      // Runs after every mode switch, once the old level, models and images have been dropped.
      System.gc();
   }

   public final void processInput() {
      // Pointer regions set Input.highlight to 1 (bottom-left 40x60), 2 (bottom-right 55x60) or 3
      // (the "Tap to begin" box while the panel is open). Each sets it only when none is set, so
      // the first match holds until cleared.
      if(Config.pointerX > 0 && Config.pointerX < 40 && Config.pointerY > Config.height - 60 && Config.pointerY < Config.height && Input.highlight == 0) {
         Input.highlight = 1;
      }

      if(Config.pointerX > Config.width - 55 && Config.pointerX < Config.width && Config.pointerY > Config.height - 60 && Config.pointerY < Config.height && Input.highlight == 0) {
         Input.highlight = 2;
      }

      if(game.showHint && Config.pointerX >= (Config.width >> 1) - (text.plainWidth(53) >> 1) && Config.pointerX <= (Config.width >> 1) + (text.plainWidth(53) >> 1) && Config.pointerY >= (Config.height >> 1) - 50 && Config.pointerY <= (Config.height >> 1) + 50 && Input.highlight == 0) {
         Input.highlight = 3;
      }

      // Presses are consumed by setting pressX and pressY to -1, so no later check in this frame
      // or the next reacts to the same press again.
      if(!Input.locked && !game.loadRequested) {
         if(game.showHint) {
            // The hit box is the "Tap to begin" width, centered, and 50 px above and below
            // center. Example: on 240x320 with 40 px text it spans x 100..140 and y 110..210.
            if(Config.pressX >= (Config.width >> 1) - (text.plainWidth(53) >> 1) && Config.pressX <= (Config.width >> 1) + (text.plainWidth(53) >> 1) && Config.pressY >= (Config.height >> 1) - 50 && Config.pressY <= (Config.height >> 1) + 50) {
               this.sceneReady = true;
               game.showHint = false;
               game.animFrame = 0;
               gameState.inWorld = false;
               game.resetPending = true;
               game.isActive = true;
               // The tap path moves loadStage from 0 to 1 first. It then calls loadStageAssets
               // whenever portraits are missing, even if loadStage was already past 0.
               if(game.loadStage == 0) {
                  game.loadStage = 1;
               }

               if(Input.highlight > 0) {
                  Input.highlight = 0;
               }

               if(game.portraits == null) {
                  game.loadStage = 1;
                  game.loadStageAssets();
               }
            }

            // The press is consumed on every frame the panel shows, even outside the box, so no
            // other button reacts while the panel is up.
            Config.pressX = -1;
            Config.pressY = -1;
         }

         // Bottom-right 80x80 button: opens the pause menu. exitCode is reset to 0 even when the
         // menu was not opened.
         if(Config.pressX >= Config.width - 80 && Config.pressX <= Config.width && Config.pressY >= Config.height - 80 && Config.pressY <= Config.height && Input.rightTapped && gameState.inWorld && !game.showHint && !gameOverShown) {
            if(!game.inMenu && game.exitCode == 0) {
               game.inMenu = true;
               Config.soundPlayer.pause();
               gameState.inWorld = false;
               Input.rightTapped = false;
               Config.pressX = -1;
               Config.pressY = -1;
            }

            game.exitCode = 0;
         }

         // The Retry button works only once the game-over banner has slid to within 83 px left of
         // center. The banner is reset to -170 so it slides in again next time.
         if(Config.pressX >= Config.width - text.boldWidth(37) && Config.pressX <= Config.width && Config.pressY >= Config.height - 80 && Config.pressY <= Config.height && !gameState.inWorld && !game.showHint && !game.confirmPending && gameOverShown && game.bannerX >= (Config.width >> 1) - 83) {
            gameOverShown = false;
            game.menuLocked = false;
            GameState.endingStep = 0;
            gameState.inWorld = true;
            gameState.start();
            GameState.retried = true;
            game.gameOverBackdrop = null;
            game.revealStep = 0;
            game.bannerX = -170;
            game.gameOverBanner = null;
            game.loadStage = 0;
            if(Input.highlight > 0) {
               Input.highlight = 0;
            }

            Input.rightTapped = false;
            Config.pressX = -1;
            Config.pressY = -1;
         }

         // Bottom-left 80x80 advance button, active only while held outside the world with
         // advancing enabled. The press is not consumed here, so every frame these conditions hold
         // adds one more press.
         if(Config.pressX >= 0 && Config.pressX <= 80 && Config.pressY >= Config.height - 80 && Config.pressY <= Config.height && Input.touchHeld && !gameState.inWorld && world.tapEnabled && game.canAdvance) {
            if(mode != 6) {
               ++world.nextPresses;
            } else if(game.progress == game.goal) {
               ++world.nextPresses;
               world.tapEnabled = false;
            }

            // tapCount only tells paint whether any tap has happened. Capping it at 5 keeps the
            // byte from wrapping.
            if(this.tapCount < 5) {
               ++this.tapCount;
            }
         }
      }

      // Runs every frame, even while input is locked or a load is requested.
      game.handlePointer();
      // With the panel hidden and the world running, the phase picks a stage update (only while
      // game.isActive) followed by updateWorld. Otherwise gameState.update runs unless the menu is
      // open, input is locked or a load is pending. While the panel shows, it runs only once
      // sceneReady is set.
      if(!game.showHint) {
         if(world.running) {
            // Energy is capped at 100.
            if(energy > 100) {
               energy = 100;
            }

            switch(phase) {
            case 1:
               if(game.isActive) {
                  world.updateStage1();
               }

               world.updateWorld();
               return;
            case 2:
               if(game.isActive) {
                  world.updateStage2();
               }

               world.updateWorld();
               return;
            case 3:
               if(game.isActive) {
                  world.updateStage3();
               }

               world.updateWorld();
               return;
            case 4:
               if(game.isActive) {
                  world.updateStage4();
               }

               world.updateWorld();
               return;
            default:
               return;
            // Phase 16 runs only updateCombat and ignores game.isActive.
            case 16:
               world.updateCombat();
               return;
            }
         }

         if(!game.inMenu && !Input.locked && !game.loadRequested) {
            gameState.update();
            return;
         }
      } else if(!game.inMenu && !Input.locked && !game.loadRequested && this.sceneReady) {
         gameState.update();
      }
   }

   public final void handleKey(int keyCode) {
      // game receives every key before the screen's own handling, even while a load is requested.
      if(!Input.locked) {
         game.handleKey(keyCode);
      }

      if(!Input.locked && !game.loadRequested) {
         switch(keyCode) {
         // In the world this opens the pause menu, or does nothing while the game-over banner
         // shows. Outside the world it is Retry, like the touch Retry button; the touch path also
         // clears menuLocked and the touch state.
         case -22:
         case -7:
            if(gameState.inWorld && !game.showHint) {
               if(gameOverShown) {
                  break;
               }

               if(!game.inMenu && game.exitCode == 0) {
                  game.inMenu = true;
                  gameState.inWorld = false;
                  Config.soundPlayer.pause();
               }

               game.exitCode = 0;
               break;
            }

            if(gameOverShown && game.bannerX >= (Config.width >> 1) - 83) {
               gameOverShown = false;
               GameState.endingStep = 0;
               gameState.inWorld = true;
               gameState.start();
               GameState.retried = true;
               game.gameOverBackdrop = null;
               game.revealStep = 0;
               game.bannerX = -170;
               game.gameOverBanner = null;
               game.loadStage = 0;
            }
            break;
         case -21:
         case -6:
            // Same rules as the touch advance button, but one key event adds exactly one press.
            if(!gameState.inWorld && world.tapEnabled && game.canAdvance) {
               if(mode != 6) {
                  ++world.nextPresses;
               } else if(game.progress == game.goal) {
                  ++world.nextPresses;
                  world.tapEnabled = false;
               }

               if(this.tapCount < 5) {
                  ++this.tapCount;
               }
            }
            break;
         case -5:
         // Closes the panel like a tap on its "Tap to begin" box; stage assets start loading only
         // when loadStage is 0 and the portraits are not loaded.
         case KEY_NUM5:
            if(game.showHint) {
               this.sceneReady = true;
               game.showHint = false;
               gameState.inWorld = false;
               game.resetPending = true;
               game.isActive = true;
               if(game.loadStage == 0 && game.portraits == null) {
                  game.loadStage = 1;
                  game.loadStageAssets();
               }
            }
            break;
         default:
            break;
         }

         // After this screen's own handling, every key also goes to the current state, and then
         // the stored last key is cleared.
         gameState.handleKey(keyCode);
         Input.lastKey = 0;
      }
   }

   public final void renderFrame() {
      // Nothing is drawn while input is locked, a load is pending or the panel shows, so the
      // previous frame stays on screen.
      if(!Input.locked && !game.loadRequested && !game.showHint) {
         if(mode == 1 || mode == 2 || mode == 4) {
            Graphics graphics = screenGraphics;
            float angle = MathUtil.angleOf(camera.element(2), camera.element(10));
            // the background scrolls with the view heading, one screen width per 90 degrees
            int offset = (int)((angle + 360.0F) % 360.0F * Config.width / 90.0F);
            // Example: 240 px wide screen, 320 px image, heading 90 degrees gives 90*240/90 = 240,
            // and 240 % 320 = 240. The +360 keeps negative headings positive.
            offset %= this.backgroundImage.getWidth();
            graphics.setClip(0, 0, Config.width, Config.height);
            // This copy, one image width left of offset, fills the gap; the loop then tiles
            // rightward until the screen is covered. In the example above it lands at -80 and
            // already covers the screen.
            graphics.drawImage(this.backgroundImage, offset - this.backgroundImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);

            while(offset < Config.width) {
               graphics.drawImage(this.backgroundImage, offset, 0, Graphics.TOP | Graphics.LEFT);
               offset += this.backgroundImage.getWidth();
            }

            graphics.setClip(0, 0, Config.width, Config.height);
         }

         // step records how far drawing got, so the printed exception shows which call failed.
         // releaseTarget after the catch releases the target even when drawing throws.
         int step = 0;
         g3d.bindTarget(screenGraphics);
         g3d.clear(background3D);

         try {
            step = 1;
            if(!game.showHint && mode != 3 && mode != 5 && this.level != null) {
               step = 2;
               playerModel.draw();
               this.level.drawLevel();
            }

            step = 3;
            gameState.paintScene();
            // By operator precedence, mode 5 renders the title screen without a null check;
            // applyMode always creates it in that mode.
            if(!game.showHint && (this.titleScreen != null && mode == 3 || mode == 5)) {
               this.titleScreen.render();
            }
         } catch (Exception e) {
            System.out.println(e + "   " + step);
         }

         g3d.releaseTarget();
      }
   }

   /**
    * Outside the world: dialogue, the pause menu or the game-over banner. In the world it draws
    * the health bars, the red frame, the HUD buttons and touch feedback. The stage-change, restart
    * and exit flags are handled afterwards in either view.
    */
   public final void paint() {
      if(!gameState.inWorld) {
         if(!game.inMenu) {
            if(!gameOverShown) {
               // Map mode draws a framed text page whose three text IDs depend on the mode. Mode 7
               // draws nothing here.
               if(game.mapMode) {
                  if(mode == 1) {
                     game.drawFrame(84, 89, 6);
                  } else if(mode == 2) {
                     game.drawFrame(92, 94, 12);
                  } else if(mode == 3) {
                     game.drawFrame(97, 98, 15);
                  } else if(mode == 4) {
                     game.drawFrame(101, 104, 17);
                  } else if(mode == 5) {
                     game.drawFrame(107, 108, 21);
                  } else if(mode == 6) {
                     game.drawFrame(84, 80, 6);
                  }
               } else {
                  if(world.tapEnabled) {
                     if(mode == 1) {
                        // Before the first advance press in mode 1, the last argument is false;
                        // after any press it is true.
                        if(this.tapCount == 1) {
                           game.drawDialogueBar(77, 83, 0, false);
                        } else {
                           game.drawDialogueBar(77, 83, 0, true);
                        }
                     } else if(mode == 2) {
                        game.drawDialogueBar(90, 91, 11, true);
                     } else if(mode == 3) {
                        game.drawDialogueBar(95, 95, 14, true);
                     } else if(mode == 4) {
                        game.drawDialogueBar(99, 99, 16, true);
                     } else if(mode == 5) {
                        game.drawDialogueBar(105, 105, 20, true);
                     } else if(mode == 6) {
                        game.drawDialogueBar(109, 112, 22, true);
                     } else if(mode == 7) {
                        // Mode 7 picks its dialogue from GameState.endingStep. Steps 2 to 21 show
                        // no bar.
                        if(GameState.endingStep == 1) {
                           game.drawDialogueBar(113, 113, 25, true);
                        } else if(GameState.endingStep >= 22 && GameState.endingStep <= 28) {
                           game.drawDialogueBar(115, 119, 26, true);
                        } else if(GameState.endingStep >= 29) {
                           game.drawDialogueBar(121, 123, 31, true);
                        }
                     }

                     // Bottom-left button for text 36, shown only while advancing is allowed in
                     // modes 1, 2, 4 and 6. Example: 50 px text gives a 56 px outline at x -2 and
                     // a 54 px fill at x 0.
                     if(mode < 7 && mode != 3 && mode != 5) {
                        screenGraphics.setColor(16771656);
                        screenGraphics.drawRoundRect(-2, Config.height - 36 - 2, text.boldWidth(36) + 6, 29, 20, 20);
                        screenGraphics.setColor(12585992);
                        screenGraphics.fillRoundRect(0, Config.height - 36 - 2 + 1, text.boldWidth(36) + 4, 28, 20, 20);
                        text.drawBold(36, 2, Config.height - 36);
                     }
                  }

                  // Bottom-right box for text 14, shown in the same modes whether or not advancing
                  // is enabled.
                  if(mode < 7 && mode != 3 && mode != 5) {
                     screenGraphics.setColor(16771656);
                     screenGraphics.drawRoundRect(Config.width - text.boldWidth(14) - 8 - 4, Config.height - 36 - 2, text.boldWidth(14) + 6, 29, 20, 20);
                     screenGraphics.setColor(12585992);
                     screenGraphics.fillRoundRect(Config.width - text.boldWidth(14) - 8 - 3 + 1, Config.height - 36 - 2 + 1, text.boldWidth(14) + 4, 28, 20, 20);
                     text.drawBold(14, Config.width - text.plainWidth(14) - 8 - 2, Config.height - 36);
                  }
               }
            } else {
               game.drawGameOverBanner();
            }
         } else {
            // Example: a 320 px tall screen puts the menu at y 160 - 132 = 28.
            game.drawMenu((Config.height >> 1) - 68 - 17 - 47, 5);
         }
      } else {
         if(game.showHint) {
            GameScreen.drawPanel(game.listTile, game.listLeft, game.listRight, 0, Config.height / 37 + 4);
         }

         // Keeps the width passed to drawRegion from going negative. playerHealth is not clamped
         // above 120 here.
         if(playerHealth <= 0) {
            playerHealth = 0;
         }

         if(enemyHealth >= 120) {
            enemyHealth = 120;
         } else if(enemyHealth <= 0) {
            enemyHealth = 0;
         }

         // The 320x180 filter is drawn into each corner in four orientations (none,
         // mirror, mirror rotated 180, rotated 180), so one piece frames the screen. Up to 230 px
         // wide it is shifted 20 px off the top-left and placed at width - 100 and height - 142.
         if(this.level != null && this.level.rendered && GameState.showOverlay) {
            if(Config.width > 230) {
               screenGraphics.drawRegion(redFilterImage, 0, 0, 320, 180, Sprite.TRANS_NONE, 0, 0, 0);
               screenGraphics.drawRegion(redFilterImage, 0, 0, 320, 180, Sprite.TRANS_MIRROR, Config.width - 320, 0, 0);
               screenGraphics.drawRegion(redFilterImage, 0, 0, 320, 180, Sprite.TRANS_MIRROR_ROT180, 0, Config.height - 180, 0);
               screenGraphics.drawRegion(redFilterImage, 0, 0, 320, 180, Sprite.TRANS_ROT180, Config.width - 320, Config.height - 180, 0);
            } else {
               screenGraphics.drawRegion(redFilterImage, 0, 0, 320, 180, Sprite.TRANS_NONE, -20, -20, 0);
               screenGraphics.drawRegion(redFilterImage, 0, 0, 320, 180, Sprite.TRANS_MIRROR, Config.width - 100, -20, 0);
               screenGraphics.drawRegion(redFilterImage, 0, 0, 320, 180, Sprite.TRANS_MIRROR_ROT180, -20, Config.height - 142, 0);
               screenGraphics.drawRegion(redFilterImage, 0, 0, 320, 180, Sprite.TRANS_ROT180, Config.width - 100, Config.height - 142, 0);
            }
         }

         // Modes 3 and 5 draw the same red frame when overlayVisible is set instead of the level
         // condition.
         if((mode == 3 || mode == 5) && overlayVisible) {
            if(Config.width > 230) {
               screenGraphics.drawRegion(redFilterImage, 0, 0, 320, 180, Sprite.TRANS_NONE, 0, 0, 0);
               screenGraphics.drawRegion(redFilterImage, 0, 0, 320, 180, Sprite.TRANS_MIRROR, Config.width - 320, 0, 0);
               screenGraphics.drawRegion(redFilterImage, 0, 0, 320, 180, Sprite.TRANS_MIRROR_ROT180, 0, Config.height - 180, 0);
               screenGraphics.drawRegion(redFilterImage, 0, 0, 320, 180, Sprite.TRANS_ROT180, Config.width - 320, Config.height - 180, 0);
            } else {
               screenGraphics.drawRegion(redFilterImage, 0, 0, 320, 180, Sprite.TRANS_NONE, -20, -20, 0);
               screenGraphics.drawRegion(redFilterImage, 0, 0, 320, 180, Sprite.TRANS_MIRROR, Config.width - 100, -20, 0);
               screenGraphics.drawRegion(redFilterImage, 0, 0, 320, 180, Sprite.TRANS_MIRROR_ROT180, -20, Config.height - 142, 0);
               screenGraphics.drawRegion(redFilterImage, 0, 0, 320, 180, Sprite.TRANS_ROT180, Config.width - 100, Config.height - 142, 0);
            }
         }

         // Screens wider than 230 px use 13 px tall bars at x 53. Narrower ones use 6 px bars at x
         // 26. Both show the enemies-beaten count, text 26 and the target count unless infoHidden.
         if(gameState.hudVisible) {
            if(Config.width > 230) {
               screenGraphics.drawImage(this.hudUpBarImage, 5, 5, 0);
               screenGraphics.drawRegion(this.playerHealthBarImage, 0, 0, playerHealth, 13, Sprite.TRANS_NONE, 53, 10, 0);
               screenGraphics.drawRegion(this.enemyHealthBarImage, 0, 0, enemyHealth, 13, Sprite.TRANS_NONE, 53, 27, 0);
               if(!gameState.infoHidden) {
                  screenGraphics.setColor(15649879);
                  screenGraphics.drawRect(Config.width - 51 - 30, 14, 79, 25);
                  screenGraphics.setColor(0);
                  screenGraphics.fillRect(Config.width - 50 - 30, 15, 78, 24);
                  screenGraphics.drawImage(this.soldierImage, Config.width - 102 - 30, 2, 0);
                  text.drawNumber(gameState.enemiesBeaten, Config.width - 31 - 15, 15);
                  text.drawBold(26, Config.width - 31 - 15, 15);
                  text.drawNumber(gameState.enemiesToBeat, Config.width - 4, 15);
               }
            } else {
               screenGraphics.drawImage(this.hudUpBarImage, 1, 1, 0);
               screenGraphics.drawRegion(this.playerHealthBarImage, 0, 0, playerHealth, 6, Sprite.TRANS_NONE, 26, 4, 0);
               screenGraphics.drawRegion(this.enemyHealthBarImage, 0, 0, enemyHealth, 6, Sprite.TRANS_NONE, 26, 12, 0);
               if(!gameState.infoHidden) {
                  screenGraphics.setColor(16711680);
                  screenGraphics.drawRect(Config.width - 51, 1, 49, 17);
                  screenGraphics.setColor(0);
                  screenGraphics.fillRect(Config.width - 50, 2, 48, 16);
                  screenGraphics.drawImage(this.soldierImage, Config.width - 31, 18, 0);
                  text.drawNumber(gameState.enemiesBeaten, Config.width - 31, 2);
                  text.drawBold(26, Config.width - 31, 2);
                  text.drawNumber(gameState.enemiesToBeat, Config.width - 4, 2);
               }
            }

               // While any pointer is down, a line joins the last and current pointer positions,
               // with a ring and a filled dot at each end.
               if(Input.pointerCount != 0 && !game.showHint) {
                  screenGraphics.setColor(16776960);
                  screenGraphics.drawLine(Config.lastX, Config.lastY, Config.pointerX, Config.pointerY);
                  screenGraphics.setColor(16771656);
                  screenGraphics.drawArc(Config.lastX - 6, Config.lastY - 6, 11, 11, 0, 360);
                  screenGraphics.drawArc(Config.pointerX - 6, Config.pointerY - 6, 11, 11, 0, 360);
                  screenGraphics.setColor(12585992);
                  screenGraphics.fillArc(Config.lastX - 5, Config.lastY - 5, 10, 10, 0, 360);
                  screenGraphics.fillArc(Config.pointerX - 5, Config.pointerY - 5, 10, 10, 0, 360);
               }

               // The fire button sits at three quarters of the width plus half its image width.
               // Example: a 240 px screen and a 60 px image give x 180 + 30 = 210.
               screenGraphics.drawImage(this.fireImage, Config.width - (Config.width >> 2) + (this.fireImage.getWidth() >> 1), (Config.height >> 1) - 10, 0);
               if(mode != 3 && mode != 5 && enemyHealth == 120) {
                  screenGraphics.drawImage(this.starImage, this.starImage.getWidth() >> 1, (Config.height >> 1) - 10, 0);
               }

            screenGraphics.drawImage(this.innerMenuImage, Config.width - 46, Config.height - 48, 0);
            if(game.showHint) {
               game.drawTutorialHint();
            }

            // While a confirmation is pending, a highlight is drawn over whichever button holds
            // the current press. The hit boxes use fixed sizes, not image sizes. Example: a
            // 240x320 screen gives the fire box x 210..300 and y 140..240.
            if(game.confirmPending) {
               if(Config.pressX >= Config.width - (Config.width >> 2) + 30 && Config.pressX <= Config.width - (Config.width >> 2) + 30 + 90 && Config.pressY >= (Config.height >> 1) - 20 && Config.pressY <= (Config.height >> 1) - 20 + 100) {
                  screenGraphics.drawImage(this.buttonHighlightImage, Config.width - (Config.width >> 2) + (this.fireImage.getWidth() >> 1), (Config.height >> 1) - 10, 0);
               }

               if(mode != 3 && mode != 5 && enemyHealth == 120 && Config.pressX >= 30 && Config.pressX <= 130 && Config.pressY >= (Config.height >> 1) - 10 - 10 && Config.pressY <= (Config.height >> 1) - 10 - 10 + 90) {
                  screenGraphics.drawImage(this.buttonHighlightImage, this.starImage.getWidth() >> 1, (Config.height >> 1) - 10, 0);
               }

               if(Config.pressX >= Config.width - 55 && Config.pressX <= Config.width && Config.pressY >= Config.height - 60 && Config.pressY <= Config.height) {
                  screenGraphics.drawImage(this.menuButtonHighlightImage, Config.width - 46, Config.height - 48, 0);
               }
            }
         }

         // Lets the state draw its own overlay last, above the HUD.
         if(this.sceneReady) {
            gameState.paintOverlay();
         }
      }

      // One-shot: asks the loop to show the game screen again, so startGame restarts the stage.
      if(game.stageChanged) {
         Input.setMode(2);
         game.stageChanged = false;
      }

      // Exit code 2 tears the session down. The player is closed before its reference is dropped,
      // world is set to null so startGame builds a new one, and menu, pointer and key state are
      // reset. showHint is set so the next stage opens with the panel.
      if(game.exitCode == 2) {
         game.exitCode = 0;
         Input.player.close();
         ImageUtil.setMusic(-1);
         restartPending = true;
         ImageUtil.setMusic(0);
         world = null;
         game.showHint = true;
         game.inSubMenu = false;
         game.menuIndex = 0;
         game.inMenu = false;
         Input.player = null;
         Input.lastKey = 0;
         Input.pointerCount = 0;
         Config.pointerX = -1;
         Config.pointerY = -1;
         Config.pressX = -1;
         Config.pressY = -1;
         MenuScreen.phase = 0;
         Input.setMode(2);
      }

      // Disposes the state once when a load is requested, and clears the flag so it does not
      // repeat.
      if(game.loadRequested && gameState.pendingExit) {
         gameState.dispose();
         gameState.pendingExit = false;
      }

   }

   /**
    * Each mode has one event ID that sets Config.trackIndex to 2, the stage-end track. Every call
    * also runs the sound handling below.
    */
   public static void handleStageEvent(int eventId) {
      switch(mode) {
      case 1:
         if(eventId == 3) {
            Config.trackIndex = 2;
         }
         break;
      case 2:
         if(eventId == 12) {
            Config.trackIndex = 2;
         }
         break;
      case 3:
         if(eventId == 12) {
            Config.trackIndex = 2;
         }
         break;
      case 4:
         if(eventId == 14) {
            Config.trackIndex = 2;
         }
         break;
      case 5:
         if(eventId == 14) {
            Config.trackIndex = 2;
         }
         break;
      case 6:
         if(eventId == 16) {
            Config.trackIndex = 2;
         }
         break;
      case 7:
         if(eventId == 15) {
            Config.trackIndex = 2;
         }
      }

      // A playing track is stopped and restarted with the track set above; a muted one stays
      // silent.
      if(Config.soundOn) {
         Config.soundPlayer.stop();
         Config.soundPlayer.play();
         Config.soundPlayer.resume();
         // Records that sound is playing; applyMode reads it to restart sound when soundOn is off.
         game.soundState = 1;
      }

   }

   /**
    * Needs a non-null gameState. The world, the static red filter and the other HUD images are
    * kept; only the state, level, three bar images and the player model are dropped.
    */
   public final void releaseAssets() {
      gameState.dispose();
      this.level = null;
      this.hudUpBarImage = null;
      this.enemyHealthBarImage = null;
      this.playerHealthBarImage = null;
      playerModel = null;
      System.gc();
   }
}
