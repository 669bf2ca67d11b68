/*
 * Presents a three-item checkbox list of alert options. Their on/off states start from settings
 * entries 21 to 23, and saveSettings writes them back to the same entries. handleKey moves the
 * selection with up and down and toggles the selected item with fire, then marks the screen for
 * redraw; render repaints only when that mark is set and always returns the canvas back buffer.
 * The soft keys depend on settings entry 26: save and back when it is non-empty, next and skip
 * otherwise. handleCommand then routes to the info screen, a message box, the screen recorded in
 * pendingScreen, the favourite-teams screen or the main menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AlertSettingsScreen extends Screen {
   /**
    * Label order matches itemStates and settings entries 21, 22 and 23; index 1, vibrate, is the
    * one handleCommand checks after saving.
    */
   private String[] itemLabels = new String[]{"Sound Alert", "Vibrate", "Flash light"};
   private int selectedIndex = 0;
   /**
    * One flag per label: 1 is checked and 0 is unchecked, and toggling only ever flips between
    * these two values.
    */
   private int[] itemStates = new int[]{0, 0, 0};
   /**
    * Assigned from outside this class, and only its runtime type is used. Back and OK pick between
    * ChoiceScreen and PageState with it, and InfoScreen also tests it for LiveMatchesScreen. If it
    * matches neither, back and OK switch to no screen but still drop this screen.
    */
   public Screen pendingScreen = null;

   /**
    * Only the exact string "1" checks an item; any other stored value, such as "0" or "true",
    * leaves it at 0.
    */
   public AlertSettingsScreen() {
      String soundValue = AppContext.getInstance().settings.getEntry(21);
      String vibrateValue = AppContext.getInstance().settings.getEntry(22);
      String flashValue = AppContext.getInstance().settings.getEntry(23);
      if (soundValue.equals("1")) {
         this.itemStates[0] = 1;
      }

      if (vibrateValue.equals("1")) {
         this.itemStates[1] = 1;
      }

      if (flashValue.equals("1")) {
         this.itemStates[2] = 1;
      }

   }

   /**
    * A non-null, non-empty entry 26 gives save and back; otherwise next and skip are offered,
    * which match the nextCommand and skipCMD branches of handleCommand.
    */
   public final void activate() {
      String setupFlag;
      if ((setupFlag = AppContext.getInstance().settings.getEntry(26)) != null && !setupFlag.equals("")) {
         AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().saveCommand, AppContext.getInstance().backCommand, true);
      } else {
         AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().nextCommand, AppContext.getInstance().skipCMD, true);
      }

   }

   public final void paint(Graphics graphics) {
   }

   public final void handleKey(int keyCode) {
      // All keys are ignored while canvas.menuOpen is set.
      if (!AppContext.getInstance().canvas.menuOpen) {
         // Game actions 1, 6 and 8 are Canvas.UP, DOWN and FIRE. A move past either end, or any
         // other key, returns early so no redraw is requested; for example, UP at index 0 does
         // nothing.
         switch(this.display.getGameAction(keyCode)) {
         case 1:
            if (this.selectedIndex <= 0) {
               return;
            }

            --this.selectedIndex;
            break;
         case 6:
            if (this.selectedIndex >= this.itemLabels.length - 1) {
               return;
            }

            ++this.selectedIndex;
            break;
         case 8:
            if (this.itemStates[this.selectedIndex] == 1) {
               this.itemStates[this.selectedIndex] = 0;
            } else {
               this.itemStates[this.selectedIndex] = 1;
            }
            break;
         default:
            return;
         }

         // Reached only after a real change; render repaints only while needsRedraw is true.
         this.needsRedraw = true;
         this.display.refresh();
      }

   }

   public final void handleKeyReleased(int keyCode) {
   }

   /**
    * Save and next both persist the states first and then share the same follow-up; they differ
    * only in which soft keys offer them.
    */
   public final void handleCommand(ScreenCommand command) {
      String setupFlag;
      if (command == AppContext.getInstance().saveCommand) {
         this.saveSettings();
         // With vibration on, an explanation screen is shown first, opened with this screen as
         // its caller; otherwise a saved message appears.
         if (this.itemStates[1] == 1) {
            AppContext.getInstance().getInfoScreen().openScreen(AppContext.getInstance().getAlertSettingsScreen());
            AppContext.getInstance().canvas.show(AppContext.getInstance().getInfoScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            AppContext.getInstance().display.setCurrent(AppContext.getInstance().canvas);
         } else {
            AppContext.getInstance().getMessageBox().show(5, "Success", "Your prefrences have been saved.", true);
         }
      } else if (command == AppContext.getInstance().backCommand) {
         if (this.pendingScreen instanceof ChoiceScreen) {
            AppContext.getInstance().canvas.show(AppContext.getInstance().getChoiceScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
         } else if (this.pendingScreen instanceof PageState) {
            AppContext.getInstance().getPageState().needsRedraw = true;
            AppContext.getInstance().getPageState().pager = null;
            // Unlike the OK path below, back does not set pollingEnabled on the page state before
            // scheduling the update.
            Scheduler.fetchLiveUpdate(AppContext.getInstance().getPageState(), LiveMatchesScreen.matchId, 3000L);
            AppContext.getInstance().canvas.show(AppContext.getInstance().getPageState(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
         }

         // Leaving always drops this screen, so the next visit rebuilds it and its
         // pendingScreen.
         AppContext.getInstance().cricketAlertSettings = null;
      } else if (command == AppContext.getInstance().okCommand) {
         AppContext.getInstance().canvas.menuOpen = false;
         // With entry 26 set, OK returns to the pendingScreen target as back does, but also sets
         // pollingEnabled. Without it, setup moves on to the favourite-teams screen.
         if ((setupFlag = AppContext.getInstance().settings.getEntry(26)) != null && !setupFlag.equals("")) {
            if (this.pendingScreen instanceof ChoiceScreen) {
               AppContext.getInstance().canvas.show(AppContext.getInstance().getChoiceScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            } else if (this.pendingScreen instanceof PageState) {
               AppContext.getInstance().getPageState().needsRedraw = true;
               AppContext.getInstance().getPageState().pollingEnabled = true;
               AppContext.getInstance().getPageState().pager = null;
               Scheduler.fetchLiveUpdate(AppContext.getInstance().getPageState(), LiveMatchesScreen.matchId, 3000L);
               AppContext.getInstance().canvas.show(AppContext.getInstance().getPageState(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            }
         } else {
            AppContext.getInstance().canvas.show(AppContext.getInstance().getFavTeamsScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
         }

         AppContext.getInstance().cricketAlertSettings = null;
      } else if (command == AppContext.getInstance().skipCMD) {
         // Storing "1" in entry 26 makes later activations of this screen and of InfoScreen offer
         // save/back or OK instead of next/skip. The main menu object is created only if it is
         // absent.
         AppContext.getInstance().settings.setEntry("1", 26);
         if (AppContext.getInstance().mainMenu == null) {
            AppContext.getInstance().mainMenu = new MainMenu();
         }

         AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu, 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
      } else if (command == AppContext.getInstance().nextCommand) {
         this.saveSettings();
         if (this.itemStates[1] == 1) {
            AppContext.getInstance().getInfoScreen().openScreen(AppContext.getInstance().getAlertSettingsScreen());
            AppContext.getInstance().canvas.show(AppContext.getInstance().getInfoScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            AppContext.getInstance().display.setCurrent(AppContext.getInstance().canvas);
         } else {
            AppContext.getInstance().getMessageBox().show(5, "Success", "Your prefrences have been saved.", true);
         }
      } else {
         AppContext.getInstance().canvas.handleCommand(command);
      }

   }

   /**
    * The ticker is stopped on every call, even when nothing has changed. Either way the canvas
    * back buffer is returned, so an unchanged frame reuses the last drawing.
    */
   public final Image render(Graphics graphics) {
      AppContext.getInstance().tickerAnimator.stop();
      if (this.needsRedraw) {
         int y = 0;
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, this.getContentWidth(), this.getContentHeight());
         graphics.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(), 0, 1, 0);
         BitmapFont.activeFont = BitmapFont.getTahomaBoldFont();
         // The title is centred horizontally on the content width and vertically within the header
         // image drawn at y=1.
         TextUtil.drawText("Alert Settings", (this.getContentWidth() - BitmapFont.activeFont.stringWidth("Alert Settings")) / 2, 1 + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2, graphics);
         // Rows start 5 pixels below the bottom of the header image.
         y = 1 + AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() + 5;

         for(int item = 0; item < this.itemLabels.length; ++item) {
            if (item == this.selectedIndex) {
               BitmapFont.activeFont = BitmapFont.getTahomaBoldFont();
               // Labels start after a 5-pixel margin plus the check box width. Unselected rows use
               // the normal font and sit 1 pixel lower.
               TextUtil.drawText(this.itemLabels[item], 5 + AppContext.getInstance().getImageAssets().getCheckBox().getWidth(), y + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2, graphics);
            } else {
               BitmapFont.activeFont = BitmapFont.getTahomaNormalFont();
               TextUtil.drawText(this.itemLabels[item], 5 + AppContext.getInstance().getImageAssets().getCheckBox().getWidth(), y + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2 + 1, graphics);
            }

            // the check icon image holds both states side by side; the clip picks one
            if (this.itemStates[item] == 1) {
               graphics.setClip(5, y + 1, 12, AppContext.getInstance().getImageAssets().getCheckBox().getHeight() + 2);
               graphics.drawImage(AppContext.getInstance().getImageAssets().getCheckBox(), 5, y + 3, 0);
               // The clip is reset to the whole canvas so that later drawing on the back buffer is
               // not cut to the icon strip.
               graphics.setClip(0, 0, AppContext.getInstance().canvas.getWidth(), AppContext.getInstance().canvas.getHeight());
            } else {
               graphics.setClip(5, y + 3, 12, AppContext.getInstance().getImageAssets().getCheckBox().getHeight() + 2);
               // The -7 offset places the image 12 pixels left of the checked case (5 - 12), so
               // the same 12-pixel window starting at x=5 shows its other half. This clip also
               // starts at y+3 instead of y+1.
               graphics.drawImage(AppContext.getInstance().getImageAssets().getCheckBox(), -7, y + 3, 0);
               graphics.setClip(0, 0, AppContext.getInstance().canvas.getWidth(), AppContext.getInstance().canvas.getHeight());
            }

            // The row step uses the bold font's line height plus 5, whichever font drew the row.
            y = y + AppContext.getInstance().getTahomaBoldFont().lineHeight + 5;
         }

         this.needsRedraw = false;
      }

      return AppContext.getInstance().canvas.backBuffer;
   }

   /**
    * Writes "1" or "0" for each item into entries 21 to 23, the entries the constructor reads, and
    * then always sets entry 27 to "1".
    */
   private void saveSettings() {
      if (this.itemStates[0] == 1) {
         AppContext.getInstance().settings.setEntry("1", 21);
      } else {
         AppContext.getInstance().settings.setEntry("0", 21);
      }

      if (this.itemStates[1] == 1) {
         AppContext.getInstance().settings.setEntry("1", 22);
      } else {
         AppContext.getInstance().settings.setEntry("0", 22);
      }

      if (this.itemStates[2] == 1) {
         AppContext.getInstance().settings.setEntry("1", 23);
      } else {
         AppContext.getInstance().settings.setEntry("0", 23);
      }

      AppContext.getInstance().settings.setEntry("1", 27);
   }
}
