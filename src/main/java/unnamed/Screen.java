/*
 * Base type for the app's screens: subclasses supply soft keys, key and command handling and
 * drawing, and needsRedraw starts true so the first render draws. Content size is computed once
 * and shared by every screen through static fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Screen {
    public GameCanvas display;
    public boolean needsRedraw = true;
    public int originX;
    public int originY;
    public static int cachedHeight = -1;
    public static int cachedWidth = -1;

    public abstract void activate();

    /**
     * Canvas height minus header and bottom bar, cached on first call, with -1 meaning not yet
     * computed; for example 320 - 30 - 20 = 290.
     */
    public int getContentHeight() {
        if (cachedHeight == -1) {
            cachedHeight = GameCanvas.getInstance().getHeight() - AppContext.getInstance().getImageAssets().getCcHeader().getHeight() - AppContext.getInstance().getImageAssets().getBottomBar().getHeight();
        }
        return cachedHeight;
    }

    public int getContentWidth() {
        if (cachedWidth == -1) {
            cachedWidth = GameCanvas.getInstance().getWidth();
        }
        return cachedWidth;
    }

    public abstract void paint(Graphics g);

    public abstract void handleKey(int keyCode);

    public abstract void handleKeyReleased(int keyCode);

    public abstract void handleCommand(ScreenCommand command);

    public abstract Image render(Graphics g);
}
