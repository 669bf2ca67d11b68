/*
 * Holds one piece of text placed at x, y in a box maxWidth wide, measured with its bitmap font
 * once at construction. truncated records whether that width exceeds the box, and anchorX starts
 * equal to x.
 */
package unnamed;

public final class MenuItem
{
  public int anchorX = 0;
  public int x = 0;
  public int y = 0;
  public int maxWidth = 0;
  public int height = 0;
  public String text = null;
  public BitmapFont font = null;
  public int textWidth = 0;
  public boolean truncated = false;
  public byte align = 0;

  public MenuItem(String text, int x, int y, int maxWidth, int height, BitmapFont font, int g, byte align)
  {
    this.text = text;
    this.x = x;
    this.y = y;
    this.maxWidth = maxWidth;
    this.height = height;
    this.font = font;
    this.align = align;

    textWidth = font.stringWidth(text);

    if (textWidth > maxWidth) {
      truncated = true;
    }
    anchorX = x;
  }
}
