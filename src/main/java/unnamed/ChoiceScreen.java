/*
 * Settings menu of three rows drawn as image bars under a centred "Settings" title, with one row
 * highlighted. UP and DOWN game actions move the highlight and request a repaint. FIRE or the
 * select command opens the screen for the highlighted row through activateItem. render redraws
 * into the canvas back buffer only when needsRedraw is set, and key moves are ignored until that
 * pending redraw is done.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChoiceScreen extends Screen {
    /**
     * The order here must match the cases in activateItem, which picks the next screen by index.
     */
    private String[] items = {"Schedule", "TimeZone", "Alerts"};
    private int selectedIndex = 0;

    public final void activate() {
        AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().selectCommand, AppContext.getInstance().backCommand, true);
    }

    public final void paint(Graphics graphic) {
    }

    public final void handleKey(int keyCode) {
        // Input is dropped while a menu is open, while a request runs, or while a redraw is still
        // pending.
        if (!AppContext.getInstance().canvas.menuOpen && !AppContext.getInstance().getNetwork().running && !needsRedraw)
            switch (super.display.getGameAction(keyCode)) {
                // Game action values 1, 6 and 8 are Canvas.UP, Canvas.DOWN and Canvas.FIRE. The
                // selection stops at either end and does not wrap.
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

    /**
     * Nothing happens on release, since all handling is done on press.
     */
    public final void handleKeyReleased(int keyCode) {
    }

    public final void handleCommand(ScreenCommand command) {
        if (command == AppContext.getInstance().selectCommand) {
            activateItem();
            return;
        }
        // Back opens the exit menu and drops this screen. Commands not handled here go to the
        // canvas.
        if (command == AppContext.getInstance().backCommand) {
            AppContext.getInstance().showSelectExitMenu();
            clearPending();
            return;
        }
        // OK only closes the open menu and repaints.
        if (command == AppContext.getInstance().okCommand) {
            AppContext.getInstance().canvas.menuOpen = false;
            super.display.refresh();
            return;
        }
        AppContext.getInstance().canvas.handleCommand(command);
    }

    /**
     * The ticker animator is cleared on every call. Drawing happens only when needsRedraw is set;
     * otherwise the previous buffer is returned as is.
     */
    public final Image render(Graphics graphics) {
        AppContext.getInstance().tickerAnimator.stop();
        if (needsRedraw) {
            int top = 0;
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, getContentWidth(), getContentHeight());
            // The title bar is drawn at y 1, and top then moves past it by its height plus 3.
            graphics.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(), 0, top += 1, 0);

            BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
            // Centring example: with a 20-pixel bar and a 12-pixel line height, the text sits at
            // top + 4.
            TextUtil.drawText(
                    "Settings",
                    (getContentWidth() - BitmapFont.activeFont.stringWidth("Settings")) / 2,
                    top + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2,
                    graphics
            );
            top += AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() + 3;

            // Each row advances top by its bar height plus 1. The selected row uses the selected
            // bar and the bold font, and the other rows use the normal bar and font. Row text is
            // centred against the selected bar's height in both cases, then moved down 1 pixel.
            for (int i = 0; i < items.length; i++) {
                if (i == selectedIndex) {
                    BitmapFont.activeFont = BitmapFont.getTahomaBoldFont();
                    graphics.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(), 0, top, 0);
                    TextUtil.drawText(items[i], 5,
                            top + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2 + 1,
                            graphics);
                    top += AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() + 1;
                    continue;
                }
                BitmapFont.activeFont = BitmapFont.getTahomaNormalFont();
                graphics.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardNormal(), 0, top, 0);
                TextUtil.drawText(items[i], 5,
                        top + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2 + 1,
                        graphics);
                top += AppContext.getInstance().getImageAssets().getFullscoreCardNormal().getHeight() + 1;
            }

            needsRedraw = false;
        }
        return AppContext.getInstance().canvas.backBuffer;
    }

    /**
     * Drops the reference the context holds to this screen.
     */
    private static void clearPending() {
        AppContext.getInstance().cricketChoiceScreen = null;
    }

    /**
     * Index 0 opens the fav teams screen, 1 the sessions screen, and 2 the alert settings screen
     * with this screen set as its callback.
     */
    private void activateItem() {
    	int i = selectedIndex;
        switch (i) {
            case 0:
            	AppContext.getInstance().canvas.show(AppContext.getInstance().getFavTeamsScreen(),
                        0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                return;
            case 1:
                AppContext.getInstance().canvas.show(AppContext.getInstance().getSessions(),
                		0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                return;
            case 2:
                AppContext.getInstance().getAlertSettingsScreen().pendingScreen = this;
                AppContext.getInstance().canvas.show(AppContext.getInstance().getAlertSettingsScreen(), 0, 
                    AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                break;
        }
    }
}
