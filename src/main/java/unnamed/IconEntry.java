/*
 * Pairs an image with a caption string for display.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class IconEntry {
    public Image icon;
    public String caption;

    public IconEntry(Image icon, int id, String label) {
        this.icon = icon;
        this.caption = label;
    }

}
