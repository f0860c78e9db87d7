import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

/**
 * Image scaling, the cache of loaded 3D models, the music track switch and the play session.
 */
public final class ImageUtil {
   /** Loaded models by Integer id. */
   public static Hashtable cache = new Hashtable();
   public static GameScene scene;

   /** A copy of img exactly w x h (nearest neighbour, alpha kept). */
   public static Image scale(Image img, int w, int h) {
      int sourceWidth = img.getWidth();
      int sourceHeight = img.getHeight();
      int[] source = new int[sourceWidth * sourceHeight];
      img.getRGB(source, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
      int[] pixels = new int[w * h];
      for(int y = 0; y < h; ++y) {
         int row = y * sourceHeight / h * sourceWidth;
         for(int x = 0; x < w; ++x) {
            pixels[y * w + x] = source[row + x * sourceWidth / w];
         }
      }
      return Image.createRGBImage(pixels, w, h, true);
   }

   /** Model /model<id>.m3g from the cache or the Loader; an empty World if it cannot be read. */
   public static Object3D loadModel(int id) {
      Integer key = new Integer(id);
      Object3D model = (Object3D)cache.get(key);
      if(model == null) {
         try {
            model = Loader.load("/model" + id + ".m3g")[0];
            cache.put(key, model);
         } catch(IOException e) {
            System.out.println("Error: " + e);
            return new World();
         }
      }
      return model;
   }

   /** Drops the cached model of the id. */
   public static void releaseModel(int id) {
      cache.remove(new Integer(id));
   }

   /** Drops the cached model of the group. */
   public static void release(int group) {
      releaseModel(group);
   }

   /** track < 0 stops the music; otherwise loads the track and plays it if sound is on. */
   public static void setMusic(int track) {
      if(track < 0) {
         if(Config.soundPlayer != null) {
            Config.soundPlayer.stop();
         }
      } else {
         Config.trackIndex = track;
         Config.soundPlayer.load();
         if(Config.soundOn) {
            Config.soundPlayer.play();
         }
      }
   }
}
