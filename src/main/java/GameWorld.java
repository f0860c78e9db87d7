import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

/**
 * The shared world: scene 0 (the intro and menu background) and the flags of the current stage
 * (dialogue state, Next presses, tapping, running). The play steps hand over to the current
 * GameState, and updateWorld turns the view by a horizontal drag.
 */
public class GameWorld {
   /** Intro animation length in milliseconds; reaching it ends the intro (state 3). */
   static final int INTRO_END = 21700;

   public int state;
   public IntroScene intro;
   public boolean tapEnabled;
   public boolean running;
   public boolean finished;
   public int nextPresses;
   public Camera camera;
   public Transform cameraTransform;
   public Object3D root;
   public int frameCount;
   public Object3D[] meshes;
   public Object3D[] textures;
   public Object3D[] appearances;
   public Object3D[] vertexData;
   public Object3D[] transforms;
   public Object3D[] sprites;
   public Object3D[] animations;
   public static int animTime;
   public static int objectCount;
   public static int levelTimer;
   private int stage;
   private int dragX = -1;

   /** Builds scene 0 from model 5; other scene numbers build nothing. */
   public final void load(int scene) {
      if(scene != 0) {
         return;
      }

      this.root = ImageUtil.loadModel(5);
      if(this.root == null) {
         this.root = new World();
      }

      this.camera = null;
      if(this.root instanceof World) {
         World world = (World)this.root;
         this.camera = world.getActiveCamera();
         if(this.camera == null) {
            this.camera = new Camera();
            world.addChild(this.camera);
            world.setActiveCamera(this.camera);
         }
      }

      if(this.camera == null) {
         this.camera = new Camera();
      }

      float aspect = Config.screenHeight > 0 ? (float)Config.screenWidth / Config.screenHeight : 0.75F;
      this.camera.setPerspective(60.0F, aspect, 0.1F, 20000.0F);
      this.cameraTransform = new Transform();
      this.intro = new IntroScene(this.root);
      objectCount = this.root instanceof Group ? ((Group)this.root).getChildCount() : 1;
      this.frameCount = 0;
      this.state = 2;
      animTime = 0;
   }

   /** Scene 0 advances the intro clock; scene 1 animates the menu background. */
   public final void update(int scene) {
      if(scene == 0) {
         animTime += Game.frameTime;
         if(this.intro != null) {
            this.intro.time += Game.frameTime;
         }

         if(animTime >= INTRO_END) {
            animTime = INTRO_END;
            this.state = 3;
         }

         if(this.root != null) {
            this.root.animate(animTime);
         }

         if(this.camera != null) {
            this.camera.animate(animTime);
         }
      } else if(scene == 1) {
         ++this.frameCount;
         if(this.root != null) {
            this.root.animate(this.frameCount * 50);
         }
      }
   }

   /** Renders scene 0 with its active camera; does nothing for a stage world. */
   public final void render() {
      if(this.root instanceof World) {
         Game.g3d.render((World)this.root);
      }
   }

   /** Resets the stage flags before a stage starts; previous is the state being replaced. */
   public final void setScene(GameState previous) {
      this.running = false;
      this.tapEnabled = true;
      this.nextPresses = 0;
      this.state = 0;
      this.finished = true;
      if(GameScreen2.restartPending) {
         // The restart path closed the music player; a new one replaces it.
         GameScreen2.restartPending = false;
         ImageUtil.setMusic(Config.trackIndex);
      }
   }

   public final void setStage(int id) {
      this.stage = id;
   }

   public final void updateStage1() {
      this.playStep();
   }

   public final void updateStage2() {
      this.playStep();
   }

   public final void updateStage3() {
      this.playStep();
   }

   public final void updateStage4() {
      this.playStep();
   }

   public final void updateCombat() {
      this.playStep();
   }

   /** Turns the view by the horizontal drag while the player is in the world. */
   public final void updateWorld() {
      GameState current = GameScreen2.gameState;
      if(Input.touchHeld && Config.pointerX >= 0 && current != null && current.inWorld) {
         if(Input.pointerCount > 1 && this.dragX >= 0 && Game.camera != null) {
            Game.camera.turn((Config.pointerX - this.dragX) * 0.5F);
         }

         this.dragX = Config.pointerX;
      } else {
         this.dragX = -1;
      }
   }

   private void playStep() {
      if(GameScreen2.gameState != null) {
         GameScreen2.gameState.fight();
      }
   }
}
