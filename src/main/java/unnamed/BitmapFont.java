/*
 * Renders text with bitmap fonts whose glyphs sit side by side in one image, and measures text
 * with the same per-glyph widths. Static getters build each font lazily from an image resource, a
 * character string and a width table, cache it, and make it the shared activeFont when it is first
 * built; later calls return the cached instance and leave activeFont alone. The constructor turns
 * the widths into sheet offsets. drawString uses offsets and widths to clip and shift the sheet
 * for each glyph, and stringWidth sums the same widths, so measured and drawn widths agree.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
  private Image image;  
  /**
   * Width of the glyph at each charset position, used both as its cell width in the sheet and as
   * the pen advance.
   */
  private byte[] advances;  
  /**
   * Left edge, in sheet pixels, of the glyph at each charset position.
   */
  private short[] offsets;
  private String charset;  
  /**
   * Height of one glyph cell; also the vertical step that rowOffset multiplies.
   */
  public int lineHeight;  
  /**
   * Starts as the charset length, then holds the length of the last string drawn or measured.
   */
  private int textLength;
  /**
   * Last image loaded by any getter; each font keeps its own reference to its sheet.
   */
  private static Image sheet = null;
  /**
   * Shifts the sheet up by rowOffset * lineHeight pixels when drawing, so a lower band of the
   * image is shown; 0 uses the top band.
   */
  public int rowOffset = 0;
  public static BitmapFont activeFont = null;    
  private static BitmapFont fontDefault = null;  
  private static BitmapFont fontBold = null;  
  private static BitmapFont fontBoldOrange = null;  
  private static BitmapFont fontNormal = null;  
  private static BitmapFont fontImpact = null;

  private int charIndex(char c) {
    // Returns -1 for a character not in the charset; if a character appears twice, the first
    // position wins.
    return this.charset.indexOf(c);
  }

  /**
   * Builds a font from a horizontal glyph sheet; each glyph's x offset in the
   * sheet is the sum of the widths of the glyphs before it.
   */  
  private BitmapFont(Image image, String charset, byte[] widths, int lineHeight) {
    this.image = image;
    this.charset = charset;
    this.advances = widths;
    this.lineHeight = lineHeight;
    this.textLength = charset.length();
    // Offsets are shorts, so the running total of widths must stay within 32767.
    short xPos = 0;
    this.offsets = new short[textLength];
    for (int i = 0; i < textLength; i++) {      
      // widths must have at least as many entries as the charset has characters, otherwise this
      // throws ArrayIndexOutOfBoundsException, which the getters catch and turn into a null font.
      byte width = widths[i];
      // Example: widths 8, 11, 10 give offsets 0, 8, 19.
      this.offsets[i] = xPos;
      xPos += width;
    }
  }

  /**
   * Draws the text glyph by glyph, clipping the sheet to each glyph's cell.
   * Characters missing from the charset are drawn with zero width.
   */  
  public final void drawString(String szText, int x, int y, Graphics g) {
    textLength = szText.length();    
    int indices[] = new int[textLength];
    for (int i = textLength - 1; i >= 0; i--) {
      indices[i] = charIndex(szText.charAt(i));
    }
    // Both arrays start zeroed, so a skipped character keeps offset 0 and width 0: its clip is
    // empty and x does not advance.
    short glyphOffsets[] = new short[indices.length];
    byte glyphWidths[] = new byte[indices.length];
    for (int i = 0; i < indices.length; i++) {
      int idx;
      if ((idx = indices[i]) == -1) {
        continue;
      }
      glyphOffsets[i] = offsets[idx];
      glyphWidths[i] = advances[idx];
    }
    // The caller's clip is saved because clipRect only narrows it; it is restored after every
    // glyph.
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    for (int i = 0; i < glyphWidths.length; i++) {
      int charw = glyphWidths[i];
      // clipRect intersects with the current clip, so parts of a glyph outside the caller's clip
      // stay hidden.
      g.clipRect(x, y, charw, lineHeight);
      // Shifts the whole sheet left so this glyph's column lands at x; e.g. a glyph at offset 19
      // drawn at x = 50 puts the sheet at 31, with only 50 to 50 + width visible.
      int rx = x - glyphOffsets[i];
      int ry = y - rowOffset * lineHeight;
      g.drawImage(image, rx, ry, Graphics.LEFT | Graphics.TOP);
      x += charw;
      g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
  }

  public static BitmapFont getNokiaFont() {
    String charset;
    byte widths[];
    if (fontDefault == null) {
      try {
        // On any failure fontDefault stays null, null is returned and the next call tries to load
        // again.
        sheet = Image.createImage("/Nokia.png");
        charset = "@\u00A9\u00AE?\u00A3$&_+-'\"(),./\\:;?!<>\u00E0\u00E1\u00E2\u00E7\u00E8\u00EA\u00E9\u00FB 0123456789" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz*|";
        widths = new byte[] {  
            8, 11, 10, 6, 6, 6, 7, 6, 6, 5, 2, 4, 4, 4, 3, 3, 4, 4, 3, 3, 6, 3, 5, 5, 6, 6, 6, 5, 6, 6,
            6, 6, 3, 6, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 3, 5, 7, 5, 8, 7, 7, 6, 7, 6, 5,
            7, 6, 7, 8, 7, 7, 6, 6, 6, 5, 6, 6, 4, 6, 6, 3, 4, 6, 3, 9, 6, 6, 6, 6, 5, 5, 4, 6, 6, 8, 6, 6,
            6, 6, 3 };
        fontDefault = new BitmapFont(sheet, charset, widths, 8);
        activeFont = fontDefault;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return fontDefault;
  }
  
  public static BitmapFont getTahomaBoldFont() {
    String charset;
    byte widths[];
    if (fontBold == null) {
      try {
        sheet = Image.createImage("/tahoma_bold.png");
        charset = "@\u00A9\u00AE?$&_+-'\"(),./\\:;!<>0123456789" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz%*|[]= ";
        widths = new byte[] {
            12, 10, 10, 7, 6, 9, 8, 7, 4, 3, 6, 4, 4, 3, 3, 4, 4, 3, 3, 3, 7, 7, 7, 5, 7, 7, 7, 7, 7,
            7, 7, 7, 8, 8, 8, 8, 7, 6, 8, 8, 3, 7, 8, 7, 10, 8, 9, 8, 9, 9, 8, 7, 8, 10, 13, 9, 9, 7, 7, 7,
            7, 7, 7, 6, 7, 7, 3, 4, 7, 3, 11, 7, 7, 7, 7, 5, 7, 5, 7, 8, 10, 7, 8, 6, 9, 4, 2, 4, 4, 7, 3 };
        fontBold = new BitmapFont(sheet, charset, widths, 13);
        activeFont = fontBold;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return fontBold;
  }

  public static BitmapFont getTahomaBoldOrangeFont() {
    String charset;
    byte widths[];
    if (fontBoldOrange == null) {
      try {
        sheet = Image.createImage("/tahoma_bold_orange.png");
        charset = "@\u00A9\u00AE?$&_+-'\"(),./\\:;!<>0123456789" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz%*|[]= ";
        widths = new byte[] {  
            12, 10, 10, 7, 6, 9, 8, 7, 4, 3, 6, 4, 4, 3, 3, 4, 4, 3, 3, 3, 7, 7, 7, 5, 7, 7, 7, 7, 7,
            7, 7, 7, 8, 8, 8, 8, 7, 6, 8, 8, 3, 7, 8, 7, 10, 8, 9, 8, 9, 9, 8, 7, 8, 10, 13, 9, 9, 7, 7, 7,
            7, 7, 7, 6, 7, 7, 3, 4, 7, 3, 11, 7, 7, 7, 7, 5, 7, 5, 7, 8, 10, 7, 8, 6, 9, 4, 2, 4, 4, 7, 3 };
        fontBoldOrange = new BitmapFont(sheet, charset, widths, 13);
        activeFont = fontBoldOrange;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return fontBoldOrange;
  }

  public static BitmapFont getTahomaNormalFont() {
    String charset;
    byte widths[];
    if (fontNormal == null) {
      try {
        sheet = Image.createImage("/tahoma_normal.png");
        charset = "@\u00A9\u00AE?$&_+-'\"(),./\\:;!<>0123456789" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz%*|[]= ";
        widths = new byte[] {  
            12, 10, 10, 6, 6, 8, 8, 6, 4, 2, 4, 4, 4, 2, 2, 4, 4, 2, 2, 2, 6, 6, 6, 4, 6, 6, 6, 6, 6,
            6, 6, 6, 8, 7, 8, 8, 7, 6, 8, 8, 2, 6, 8, 7, 8, 8, 8, 7, 8, 8, 7, 8, 8, 8, 12, 8, 8, 8, 6, 6, 5,
            6, 6, 5, 6, 6, 2, 3, 6, 2, 10, 6, 6, 6, 6, 4, 6, 4, 6, 6, 10, 6, 6, 6, 10, 6, 2, 3, 3, 7, 3 };
        fontNormal = new BitmapFont(sheet, charset, widths, 12);
        activeFont = fontNormal;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return fontNormal;
  }

  /**
   * Picks the 18px or 14px Impact sheet depending on the screen height.
   */  
  public static BitmapFont getImpactFont() {
    String charset;
    byte widths[];
    if (fontImpact == null) {
      try {
        // The sheet is chosen once, on the first call; later calls return the cached font even if
        // the canvas height changes.
        if (AppContext.getInstance().getKeyWizardCanvas().getHeight() > 220) {
          sheet = Image.createImage("/font_impact18.png");
          charset = "@\u00A9\u00AE?\u00A3$&_+-'\"(),./\\:;?!<>\u00E0\u00E1\u00E2\u00E7\u00E8\u00EA\u00E9\u00FB 0123456789" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz";
          widths = new byte[] {  
              15, 15, 15, 10, 11, 10, 11, 12, 10, 6, 5, 8, 6, 6, 4, 4, 8, 9, 4, 5, 10, 6, 10, 11, 10,
              10, 10, 9, 11, 10, 10, 10, 4, 10, 8, 10, 11, 10, 10, 10, 9, 10, 10, 11, 11, 11, 11, 8, 8,
              11, 11, 5, 8, 10, 8, 14, 10, 11, 10, 11, 10, 10, 10, 10, 10, 16, 10, 9, 8, 10, 11, 9, 11, 9,
              7, 10, 10, 5, 7, 10, 5, 15, 11, 10, 10, 10, 7, 9, 7, 10, 9, 13, 8, 10, 7, 14, 6 };
          fontImpact = new BitmapFont(sheet, charset, widths, 18);
        } else {
          sheet = Image.createImage("/font_impact14.png");
          charset = "@\u00A9\u00AE?&_+-'\"(),./\\:;?!<>0123456789" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz%*[] ";
          widths = new byte[] { 
              12, 12, 13, 8, 9, 9, 9, 6, 4, 6, 6, 5, 4, 4, 7, 7, 4, 4, 8, 5, 9, 8, 9, 6, 9, 8, 9, 8,
              9, 7, 8, 9, 8, 9, 9, 9, 7, 7, 9, 9, 5, 6, 9, 7, 10, 9, 9, 8, 9, 8, 9, 8, 8, 9, 13, 8, 9, 7,
              8, 9, 8, 8, 9, 5, 8, 8, 5, 5, 8, 5, 12, 9, 8, 9, 8, 7, 8, 6, 8, 8, 11, 7, 8, 6, 11, 5, 5, 5,
              4 };
          fontImpact = new BitmapFont(sheet, charset, widths, 13);          
        }
        activeFont = fontImpact;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return fontImpact;
  }
  
    /**
     * Returns the width of the text; unknown characters take no width, as drawString draws them.
     */
    public final int stringWidth(String szText)
    {
      int iChar, iWidth = 0;
      textLength = szText.length();
      
      char ch;
      for (int i = textLength - 1; i >= 0; i--)
      {
        ch = szText.charAt(i);
       
        if ((iChar = charset.indexOf(ch)) == -1)
        {
          continue;
        }
        // Iteration order does not affect the sum; e.g. "ab" measures width(a) + width(b).
        iWidth += advances[iChar];
      }
      return iWidth;
    }
}
