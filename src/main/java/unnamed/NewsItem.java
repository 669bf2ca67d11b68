package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One news entry: id, read status, title, date, its record id and an optional image.
 */
public final class NewsItem
{
    public String title;
    public String date;
    public int id;
    public int status = 0;
    /**
     * recordId starts at 1 and icon at null, so an item may have no image.
     */
    public int recordId = 1;
    public Image icon = null;
}
