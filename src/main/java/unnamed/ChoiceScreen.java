package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Settings menu with three fixed entries and one highlighted row.
 */
public final class ChoiceScreen extends Screen {
    private String[] items = {"Schedule", "TimeZone", "Alerts"};
    private int selectedIndex = 0;

    public final void activate() {
        AppController.getInstance().canvas.setCommands(AppController.getInstance().selectCommand, AppController.getInstance().backCommand, true);
    }

    public final void paint(Graphics graphic) {
    }

    public final void handleKey(int keyCode) {
        // Keys are ignored while a popup is open, the network is busy, or a redraw is still
        // pending. This keeps the selection from moving again before the last move is drawn.
        if (!AppController.getInstance().canvas.popupOpen && !AppController.getInstance().getNetwork().busy && !needsRedraw)
            switch (super.display.getGameAction(keyCode)) {
                // UP stops at the first entry and DOWN stops at the last. Neither wraps.
                case 1:
                    if (selectedIndex > 0) {
                        selectedIndex--;
                        needsRedraw = true;
                        super.display.refresh();
                        return;
                    }

                    break;
                case 6:
                    if (selectedIndex < items.length - 1) {
                        selectedIndex++;
                        needsRedraw = true;
                        super.display.refresh();
                        return;
                    }

                    break;
                case 8:
                    activateItem();
                    break;
            }
    }

    public final void handleKeyReleased(int keyCode) {
    }

    public final void handleCommand(ScreenCommand command) {
        if (command == AppController.getInstance().selectCommand) {
            activateItem();
            return;
        }
        // Back opens the exit menu and drops statsView. Commands not handled here go to the
        // canvas.
        if (command == AppController.getInstance().backCommand) {
            AppController.getInstance().showSelectExitMenu();
            clearPending();
            return;
        }
        if (command == AppController.getInstance().okCommand) {
            AppController.getInstance().canvas.popupOpen = false;
            super.display.refresh();
            return;
        }
        AppController.getInstance().canvas.dispatchCommand(command);
    }

    /**
     * The event queue is cleared on every call. Drawing happens only when needsRedraw is set;
     * otherwise the previous buffer is returned as is.
     */
    public final Image render(Graphics graphics) {
        AppController.getInstance().eventQueue.clear();
        if (needsRedraw) {
            int top = 0;
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, getContentWidth(), getContentHeight());
            // The title bar starts at y = 1.
            graphics.drawImage(AppController.getInstance().getImageAssets().getHighlightBar(), 0, top += 1, 0);

            BitmapFont.activeFont = AppController.getInstance().getBodyPalette();
            TextUtil.drawText(
                    "Settings",
                    (getContentWidth() - BitmapFont.activeFont.stringWidth("Settings")) / 2,
                    top + (AppController.getInstance().getImageAssets().getHighlightBar().getHeight() - BitmapFont.activeFont.lineHeight) / 2,
                    graphics
            );
            top += AppController.getInstance().getImageAssets().getHighlightBar().getHeight() + 3;

            for (int i = 0; i < items.length; i++) {
                if (i == selectedIndex) {
                    BitmapFont.activeFont = BitmapFont.getTahomaBoldFont();
                    graphics.drawImage(AppController.getInstance().getImageAssets().getHighlightBar(), 0, top, 0);
                    // Text is centred in the bar. For example, a 24 px bar and a 12 px line give
                    // an offset of 6, plus 1 extra pixel.
                    TextUtil.drawText(items[i], 5,
                            top + (AppController.getInstance().getImageAssets().getHighlightBar().getHeight() - BitmapFont.activeFont.lineHeight) / 2 + 1,
                            graphics);
                    top += AppController.getInstance().getImageAssets().getHighlightBar().getHeight() + 1;
                    continue;
                }
                BitmapFont.activeFont = BitmapFont.getTahomaNormalFont();
                graphics.drawImage(AppController.getInstance().getImageAssets().getRowBackground(), 0, top, 0);
                TextUtil.drawText(items[i], 5,
                        top + (AppController.getInstance().getImageAssets().getHighlightBar().getHeight() - BitmapFont.activeFont.lineHeight) / 2 + 1,
                        graphics);
                // Rows are separated by 1 px. A selected row advances by the highlight bar height
                // and other rows by the row background height.
                top += AppController.getInstance().getImageAssets().getRowBackground().getHeight() + 1;
            }

            needsRedraw = false;
        }
        return AppController.getInstance().canvas.buffer;
    }

    private static void clearPending() {
        AppController.getInstance().statsView = null;
    }

    /**
     * Index 0 opens getProfile, 1 opens getSessions, and 2 opens getNewsFeed with this screen set
     * as its callback.
     */
    private void activateItem() {
    	int i = selectedIndex;
        switch (i) {
            case 0:
            	AppController.getInstance().canvas.showScreen(AppController.getInstance().getProfile(),
                        0, AppController.getInstance().getImageAssets().getHeaderBar().getHeight());
                return;
            case 1:
                AppController.getInstance().canvas.showScreen(AppController.getInstance().getSessions(),
                		0, AppController.getInstance().getImageAssets().getHeaderBar().getHeight());
                return;
            case 2:
                AppController.getInstance().getNewsFeed().callback = this;
                AppController.getInstance().canvas.showScreen(AppController.getInstance().getNewsFeed(), 0, 
                    AppController.getInstance().getImageAssets().getHeaderBar().getHeight());
                break;
        }
    }
}
