/*
 * Lets the user pick one of two time zones, local time or GMT, and stores the choice as "0" or "1"
 * in settings entry 20. The constructor loads the stored choice, handleKey moves the highlight and
 * ticks a box, and render repaints the list only while needsRedraw is set. activate shows
 * Next/Skip soft keys until settings entry 26 is filled, and Save/Back after that. handleCommand
 * saves, skips or leaves the screen, and passes any other command to the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sessions extends Screen {
    /**
     * Row labels in display order; a row's index is also the value saved for it.
     */
    private String[] zoneNames;
    private int selectedIndex;
    /**
     * One entry per row, 1 for the ticked row and 0 for the others; exactly one row is ticked
     * after the constructor runs.
     */
    private int[] selectedFlags;
    /**
     * Pending choice as "0" or "1"; it is written to settings only by saveSelection.
     */
    private String selectedValue;
    /**
     * Set by Next so the later OK that closes the message box moves on to the alert settings.
     */
    private boolean showSavedNotice;

    public Sessions() {
        zoneNames = new String[]{"Local Time", "GMT"};
        selectedIndex = 0;
        selectedFlags = new int[zoneNames.length];
        selectedValue = null;
        showSavedNotice = false;
        String value;
        // setting 20 holds the chosen zone: "0" local time, "1" GMT
        if ((value = AppContext.getInstance().settings.getEntry(20)) == null || value.equals("")) {
            selectedFlags[0] = 1;
            AppContext.getInstance().settings.setEntry("0", 20);
            selectedValue = "0";
            return;
        }
        if (value.equals("0")) {
            selectedFlags[0] = 1;
            selectedValue = "0";
        } else {
            selectedFlags[1] = 1;
            selectedValue = "1";
        }
    }

    public final void activate() {
        String value;
        // setting 26 is set once the first-run flow has been skipped
        if ((value = AppContext.getInstance().settings.getEntry(26)) == null || value.equals("")) {
            AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().nextCommand, AppContext.getInstance().skipCMD, true);
            return;
        }
        AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().saveCommand, AppContext.getInstance().backCommand, true);
    }

    public final void paint(final Graphics graphics) {
    }

    public final void handleKey(final int keyCode) {
        // Keys are ignored while a menu is open, the network is busy or a repaint is still
        // pending; render clears needsRedraw, so input resumes after each repaint.
        if (AppContext.getInstance().canvas.menuOpen || AppContext.getInstance().getNetwork().running || needsRedraw) {
            return;
        }
        // Game actions 1, 6 and 8 are the MIDP UP, DOWN and FIRE constants; other keys return
        // without a repaint.
        switch (super.display.getGameAction(keyCode)) {
            case 1: {
                if (selectedIndex <= 0) {
                    return;
                }
                --selectedIndex;
                break;
            }
            case 6: {
                if (selectedIndex >= zoneNames.length - 1) {
                    return;
                }
                ++selectedIndex;
                break;
            }
            case 8: {
                // Pressing FIRE on the row that is already ticked changes nothing but still
                // triggers a repaint.
                if (selectedFlags[selectedIndex] == 1) {
                    break;
                }
                selectedFlags[0] = 0;
                selectedFlags[1] = 0;
                selectedFlags[selectedIndex] = 1;
                // Row 1 gives "1", which matches the GMT value the constructor reads.
                selectedValue = Integer.toString(selectedIndex);
                break;
            }
            default: {
                return;
            }
        }
        needsRedraw = true;
        super.display.refresh();
    }

    public final void handleKeyReleased(final int keyCode) {
    }

    public final void handleCommand(final ScreenCommand screenCommand) {
        // Save writes the choice, shows the message box and then the choice screen.
        if (screenCommand == AppContext.getInstance().saveCommand) {
            saveSelection();
            AppContext.getInstance().getMessageBox().show(5, "Success", "Your prefrences have been saved.", true);
            AppContext.getInstance().canvas.show(AppContext.getInstance().getChoiceScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            return;
        }
        if (screenCommand == AppContext.getInstance().backCommand) {
            // Back does not call saveSelection, so an unsaved tick is lost; clearing this
            // reference lets a new screen reload the stored value.
            AppContext.getInstance().cricketSessions = null;
            AppContext.getInstance().display.setCurrent(AppContext.getInstance().canvas);
            AppContext.getInstance().canvas.show(AppContext.getInstance().getChoiceScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            return;
        }
        if (screenCommand == AppContext.getInstance().okCommand) {
            AppContext.getInstance().canvas.menuOpen = false;
            // Only the Next path sets this flag, so dismissing the saved dialog after Next goes to
            // the alert settings, while Save has already moved to the settings menu.
            if (showSavedNotice) {
                showSavedNotice = false;
                AppContext.getInstance().canvas.show(AppContext.getInstance().getAlertSettingsScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            }
            needsRedraw = true;
            super.display.refresh();
            return;
        }
        if (screenCommand == AppContext.getInstance().skipCMD) {
            // Writing "1" to entry 26 makes activate show Save/Back from now on; the main menu is
            // created only if none exists yet.
            AppContext.getInstance().settings.setEntry("1", 26);
            if (AppContext.getInstance().mainMenu == null) {
                AppContext.getInstance().mainMenu = new MainMenu();
            }
            AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu, 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            return;
        }
        if (screenCommand == AppContext.getInstance().nextCommand) {
            saveSelection();
            showSavedNotice = true;
            AppContext.getInstance().getMessageBox().show(5, "Success", "Your prefrences have been saved.", true);
            return;
        }
        // Commands this screen does not handle go to the canvas.
        AppContext.getInstance().canvas.handleCommand(screenCommand);
    }

    public final Image render(final Graphics graphics) {
        // The ticker animator is stopped on every call, even when nothing is redrawn.
        AppContext.getInstance().tickerAnimator.stop();
        if (needsRedraw) {
            int x = 0;
            // 16777215 is 0xFFFFFF, so the content area is cleared to white first.
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, this.getContentWidth(), this.getContentHeight());
            BitmapFont.activeFont = BitmapFont.getTahomaBoldFont();
            graphics.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(), 0, 1, 0);
            final String s;
            TextUtil.drawText(s = "Time zone Settings", (this.getContentWidth() - BitmapFont.activeFont.stringWidth(s)) / 2, (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2 + 1, graphics);
            // The first row starts 3 px below the title bar; with a 20 px bar image, row 0 sits at
            // y=24 and row 1 at y=45, because each row adds the image height plus 1.
            int height = 1 + AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() + 3;
            for (int i = 0; i < this.zoneNames.length; ++i) {
                if (i == this.selectedIndex) {
                    BitmapFont.activeFont = BitmapFont.getTahomaBoldFont();
                    graphics.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(), x, height, 0);
                    // Text is centred in the row: with a 20 px row and a 12 px line height, it
                    // sits 5 px below the row top.
                    TextUtil.drawText(this.zoneNames[i], 5 + AppContext.getInstance().getImageAssets().getCheckBox().getWidth(), height + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2 + 1, graphics);
                } else {
                    BitmapFont.activeFont = BitmapFont.getTahomaNormalFont();
                    graphics.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardNormal(), x, height, 0);
                    TextUtil.drawText(this.zoneNames[i], 5 + AppContext.getInstance().getImageAssets().getCheckBox().getWidth(), height + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2 + 1, graphics);
                }
                // the checkbox sprite holds both states side by side; the clip picks one
                if (this.selectedFlags[i] == 1) {
                    graphics.setClip(5, height + 1, 12, AppContext.getInstance().getImageAssets().getCheckBox().getHeight() + 2);
                    // The ticked state shows the sprite's left 12 px, drawn at x=5 into a clip
                    // from 5 to 17.
                    graphics.drawImage(AppContext.getInstance().getImageAssets().getCheckBox(), 5, height + 3, 0);
                    // The clip is reset to the whole canvas so the next row is not cut off.
                    graphics.setClip(0, 0, AppContext.getInstance().canvas.getWidth(), AppContext.getInstance().canvas.getHeight());
                } else {
                    graphics.setClip(5, height + 3, 12, AppContext.getInstance().getImageAssets().getCheckBox().getHeight() + 2);
                    // Drawing at x=-7 moves the sprite's pixels 12 to 24 into the same 5 to 17
                    // clip, which shows the unticked half.
                    graphics.drawImage(AppContext.getInstance().getImageAssets().getCheckBox(), -7, height + 3, 0);
                    graphics.setClip(0, 0, AppContext.getInstance().canvas.getWidth(), AppContext.getInstance().canvas.getHeight());
                }
                height += AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() + 1;
            }
            needsRedraw = false;
        }
        // The canvas back buffer is returned even when nothing was drawn, so the last frame is
        // reused.
        return AppContext.getInstance().canvas.backBuffer;
    }

    private void saveSelection() {
        // selectedValue is always "0" or "1" here, because the constructor and FIRE both set it.
        AppContext.getInstance().settings.setEntry(this.selectedValue, 20);
    }
}
