package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Data holder with two strings, a few counters and an optional image.
 */
public final class NewsItem
{
    public String title;
    public String subtitle;
    public int count;
    public int offset = 0;
    /**
     * scale starts at 1 and icon at null, so an item may have no image.
     */
    public int scale = 1;
    public Image icon = null;
}
