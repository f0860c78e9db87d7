// Plain stand-in for the JSR-184 (M3G) class of the same name, not a 3D engine: it keeps
// the scene graph and the transforms so that the game code runs without an M3G implementation.
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

public class Loader {
   private static final byte[] FILE_IDENTIFIER = {
      (byte)0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte)0xBB, 0x0D, 0x0A, 0x1A, 0x0A
   };

   private Loader() {
   }

   // Reads the resource and checks the M3G file identifier. A file holding only the
   // identifier (a placeholder model) loads as one empty World; model data cannot be read.
   public static Object3D[] load(String name) throws IOException {
      InputStream in = Loader.class.getResourceAsStream(name);
      if (in == null) {
         throw new IOException("resource not found: " + name);
      }
      try {
         for (int i = 0; i < FILE_IDENTIFIER.length; i++) {
            if (in.read() != (FILE_IDENTIFIER[i] & 0xFF)) {
               throw new IOException("not an M3G file: " + name);
            }
         }
         if (in.read() != -1) {
            throw new IOException("the M3G stand-in cannot read model data: " + name);
         }
      } finally {
         in.close();
      }
      return new Object3D[] { new World() };
   }
}
