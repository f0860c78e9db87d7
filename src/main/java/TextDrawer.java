import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the strings of the table /text.txt (UTF-8, line N holds id N) on Game.graphics in white,
 * in a bold, a plain and a small font, with word wrapping at 29 px per line. Unknown ids draw
 * nothing and measure 0.
 */
public class TextDrawer {
   private static final int LINE_HEIGHT = 29;
   private static final int COLOUR = 0xFFFFFF;
   private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
   // characters drawTyped adds per call
   private static final int TYPE_STEP = 2;
   private final Font bold;
   private final Font plain;
   private final Font small;
   private String[] strings;
   private int typedId = -1;
   private int typedCount;

   public TextDrawer() {
      bold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      plain = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      small = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      strings = readTable("/text.txt");
   }

   /** Reads the resource as UTF-8, one string per line; a missing table gives no strings. */
   private String[] readTable(String name) {
      Vector lines = new Vector();
      InputStream in = getClass().getResourceAsStream(name);
      if(in == null) {
         System.out.println("Missing " + name);
         return new String[0];
      }
      try {
         InputStreamReader reader = new InputStreamReader(in, "UTF-8");
         StringBuffer line = new StringBuffer();
         char[] buffer = new char[256];
         int count;
         while((count = reader.read(buffer, 0, buffer.length)) > 0) {
            for(int i = 0; i < count; ++i) {
               char c = buffer[i];
               if(c == '\n') {
                  lines.addElement(line.toString());
                  line.setLength(0);
               } else if(c != '\r' && c != '\uFEFF') {
                  line.append(c);
               }
            }
         }
         if(line.length() > 0) {
            lines.addElement(line.toString());
         }
         reader.close();
      } catch(IOException e) {
         System.out.println("Error: " + e);
      }
      String[] table = new String[lines.size()];
      lines.copyInto(table);
      return table;
   }

   /** The string of an id, or null for an unknown or empty one. */
   private String get(int id) {
      if(id < 0 || id >= strings.length || strings[id].length() == 0) {
         return null;
      }
      return strings[id];
   }

   private void draw(Font font, String s, int x, int y, int anchor) {
      Graphics g = Game.graphics;
      if(g == null || s == null) {
         return;
      }
      g.setColor(COLOUR);
      g.setFont(font);
      g.drawString(s, x, y, anchor);
   }

   /**
    * Splits a string into lines no wider than width, breaking at spaces; a word wider than width
    * gets a line of its own.
    */
   private Vector wrap(String s, Font font, int width) {
      Vector lines = new Vector();
      if(s == null) {
         return lines;
      }
      StringBuffer line = new StringBuffer();
      int start = 0;
      int length = s.length();
      while(start < length) {
         while(start < length && s.charAt(start) == ' ') {
            ++start;
         }
         int end = start;
         while(end < length && s.charAt(end) != ' ') {
            ++end;
         }
         if(end > start) {
            String word = s.substring(start, end);
            if(line.length() == 0) {
               line.append(word);
            } else if(font.stringWidth(line.toString() + " " + word) <= width) {
               line.append(' ').append(word);
            } else {
               lines.addElement(line.toString());
               line.setLength(0);
               line.append(word);
            }
         }
         start = end;
      }
      if(line.length() > 0) {
         lines.addElement(line.toString());
      }
      return lines;
   }

   private Vector wrap(int id, Font font, int x, int margin) {
      return wrap(get(id), font, Config.width - x - margin);
   }

   private void drawLines(Vector lines, Font font, int x, int y) {
      for(int i = 0; i < lines.size(); ++i) {
         draw(font, (String)lines.elementAt(i), x, y + i * LINE_HEIGHT, TOP_LEFT);
      }
   }

   public int boldWidth(int id) {
      String s = get(id);
      return s == null ? 0 : bold.stringWidth(s);
   }

   public int plainWidth(int id) {
      String s = get(id);
      return s == null ? 0 : plain.stringWidth(s);
   }

   public void drawBold(int id, int x, int y) {
      draw(bold, get(id), x, y, TOP_LEFT);
   }

   public void drawPlain(int id, int x, int y) {
      draw(plain, get(id), x, y, TOP_LEFT);
   }

   public void drawSmall(int id, int x, int y) {
      draw(small, get(id), x, y, TOP_LEFT);
   }

   public void drawCaption(int id, int x, int y) {
      draw(small, get(id), x, y, TOP_LEFT);
   }

   /** Draws the number in the bold font so that it ends at x. */
   public void drawNumber(int value, int x, int y) {
      draw(bold, String.valueOf(value), x, y, Graphics.TOP | Graphics.RIGHT);
   }

   /** Draws the text wrapped to Config.width - x - margin in the bold font, 29 px per line. */
   public void drawBoldWrapped(int id, int x, int y, int margin) {
      drawLines(wrap(id, bold, x, margin), bold, x, y);
   }

   /** Draws the text wrapped to Config.width - x - margin in the plain font, 29 px per line. */
   public void drawPlainWrapped(int id, int x, int y, int margin) {
      drawLines(wrap(id, plain, x, margin), plain, x, y);
   }

   /** The number of lines drawPlainWrapped draws; y is not read. */
   public int countPlainLines(int id, int x, int y, int margin) {
      return wrap(id, plain, x, margin).size();
   }

   /** The number of bold wrapped lines minus 1 (0 for no text); y is not read. */
   public int countLines(int id, int x, int y, int margin) {
      int lines = wrap(id, bold, x, margin).size();
      return lines > 0 ? lines - 1 : 0;
   }

   /**
    * Draws the bold wrapped lines from line offset on, the first at top, as long as a line ends
    * above bottom. Wraps like countLines; width is not read. Returns true once the last line is
    * visible.
    */
   public boolean drawScrolled(int id, int x, int top, int bottom, int offset, int width, int margin) {
      Vector lines = wrap(id, bold, x, margin);
      if(offset < 0) {
         offset = 0;
      }
      int y = top;
      for(int i = offset; i < lines.size(); ++i) {
         if(y + LINE_HEIGHT > bottom) {
            return false;
         }
         draw(bold, (String)lines.elementAt(i), x, y, TOP_LEFT);
         y += LINE_HEIGHT;
      }
      return true;
   }

   /**
    * Types the bold wrapped text in, TYPE_STEP characters per call, drawing the lines that start
    * within height below y. The count restarts when the id changes; step > 0 shows the whole
    * text. Returns true once the whole text is shown.
    */
   public boolean drawTyped(int id, int x, int y, int height, int step, int margin) {
      if(id != typedId) {
         typedId = id;
         typedCount = 0;
      }
      Vector lines = wrap(id, bold, x, margin);
      int total = 0;
      for(int i = 0; i < lines.size(); ++i) {
         total += ((String)lines.elementAt(i)).length();
      }
      if(step > 0 || typedCount + TYPE_STEP >= total) {
         typedCount = total;
      } else {
         typedCount += TYPE_STEP;
      }
      int left = typedCount;
      for(int i = 0; i < lines.size() && left > 0 && i * LINE_HEIGHT < height; ++i) {
         String line = (String)lines.elementAt(i);
         draw(bold, left < line.length() ? line.substring(0, left) : line, x, y + i * LINE_HEIGHT, TOP_LEFT);
         left -= line.length();
      }
      return typedCount >= total;
   }
}
