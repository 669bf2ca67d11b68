/*
 * Full-screen splash canvas: paint fills the screen with black, stacks copies of the circles image
 * down the centre and draws the welcome image in the middle.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Venues extends Canvas {
    public int offsetY = 0;
    public int tileCount = 0;

    public final void paint(Graphics graphics) {
        setFullScreenMode(true);
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        offsetY = 0;
        // One extra tile covers the remainder. For a 320-pixel screen and 50-pixel tiles, 6 + 1 =
        // 7 tiles fill 350 pixels.
        tileCount = getHeight() / AppContext.getInstance().getImageAssets().getCircles().getHeight() + 1;
        for (int i = 0; i < tileCount; i++) {
            graphics.drawImage(AppContext.getInstance().getImageAssets().getCircles(),
                (getWidth() - AppContext.getInstance().getImageAssets().getCircles().getWidth()) / 2,
                offsetY, 0);
            offsetY += AppContext.getInstance().getImageAssets().getCircles().getHeight();
        }
        graphics.drawImage(AppContext.getInstance().getImageAssets().getWelcome(),
            (getWidth() - AppContext.getInstance().getImageAssets().getWelcome().getWidth()) / 2,
            (getHeight() - AppContext.getInstance().getImageAssets().getWelcome().getHeight()) / 2, 0);
    }
}
