/*
 * Lists five fixed menu entries, moves a highlight with up and down, and starts the selected entry
 * on fire or the select command. Each entry hands off to a Scheduler fetch, a quiz load or a
 * platform request. While the canvas menu is open, keys go to the message box; otherwise they are
 * ignored while the network is running or a redraw is pending. handleCommand also runs a reply
 * flow that needs settings entry 2 to be non-empty, asking about registration otherwise, and a
 * back path that resets the main menu selection and clears cricketMainMenuScreen.
 */
package unnamed;

import com.rennevan.autumn.main.MainMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends Screen {
   private int selectedIndex = 0;
   /**
    * The order fixes the case numbers in runSelected, from 0 for the leader board to 4 for the
    * rules.
    */
   private String[] menuItems = new String[]{"Leader Board", "My Points", "Current Quiz", "Seasons", "Rules"};

   public final void activate() {
      AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().selectCommand, AppContext.getInstance().backCommand, true);
   }

   public final void paint(Graphics graphics) {
   }

   public final void handleKey(int keyCode) {
      if (AppContext.getInstance().canvas.menuOpen) {
         AppContext.getInstance().getMessageBox().handleKey(keyCode);
         this.display.refresh();
      } else if (!AppContext.getInstance().canvas.menuOpen && !AppContext.getInstance().getNetwork().running && !this.needsRedraw) {
         switch(this.display.getGameAction(keyCode)) {
         case Canvas.UP:
            if (this.selectedIndex > 0) {
               --this.selectedIndex;
               this.needsRedraw = true;
               this.display.refresh();
            }
            break;
         case Canvas.DOWN:
            if (this.selectedIndex < this.menuItems.length - 1) {
               ++this.selectedIndex;
               this.needsRedraw = true;
               this.display.refresh();
            }
            break;
         case Canvas.FIRE:
            this.runSelected();
         }
      }

   }

   public final void handleKeyReleased(int keyCode) {
   }

   public final void handleCommand(ScreenCommand command) {
      if (command == AppContext.getInstance().selectCommand) {
         this.runSelected();
      } else if (command == AppContext.getInstance().backCommand) {
         // Back resets the main menu selection to its first item and drops the cached
         // MainMenuScreen (this screen) before leaving.
         AppContext.getInstance().mainMenu.selectedIndex = 0;
         AppContext.getInstance().showSelectExitMenu();
         clearPendingScreen();
      } else if (command == AppContext.getInstance().replyCommand) {
         // isBusy is set on both paths, and the message box's messageType is copied to
         // currentPageId before the reply is attempted.
         AppContext.getInstance().isBusy = true;
         String email = AppContext.getInstance().settings.getEntry(2);
         AppContext.getInstance().currentPageId = AppContext.getInstance().getMessageBox().messageType;
         // A null or empty entry 2 leads to a registration prompt instead of sending the reply.
         if (email != null && !email.equals("")) {
            AppContext.getInstance().sendReply();
            this.needsRedraw = true;
            this.display.refresh();
         } else {
            AppContext.getInstance().getMessageBox().show(26, "Registration", "You must register yourself with CrickZenga in order to reply. Do you want to register now?", true);
         }
      } else if (command == AppContext.getInstance().yesCommand) {
         AppContext.getInstance().canvas.menuOpen = false;
         AppContext.getInstance().isBusy = true;
         // currentPage records this screen before the registration form is shown.
         AppContext.getInstance().currentPage = this;
         AppContext.getInstance().canvas.show(AppContext.getInstance().getRegistrationForm(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
      } else if (command == AppContext.getInstance().noCommand) {
         AppContext.getInstance().canvas.menuOpen = false;
         this.needsRedraw = true;
         this.display.refresh();
      } else if (command == AppContext.getInstance().cancelCommand) {
         // Cancel clears isLoading, closes any open menu and then redraws.
         AppContext.getInstance().isLoading = false;
         if (AppContext.getInstance().canvas.menuOpen) {
            AppContext.getInstance().canvas.menuOpen = false;
         }

         this.needsRedraw = true;
         this.display.refresh();
      } else {
         AppContext.getInstance().canvas.handleCommand(command);
      }

   }

   /**
    * The selected row is drawn with the selected card image and the bold font, and every other row
    * with the normal card and the normal font.
    */
   public final Image render(Graphics graphics) {
      if (this.needsRedraw) {
         int y = 0;
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, this.getContentWidth(), this.getContentHeight());
         graphics.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(), 0, 1, 0);
         BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
         TextUtil.drawText("Cricket Genius", (this.getContentWidth() - BitmapFont.activeFont.stringWidth("Cricket Genius")) / 2, 1 + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2, graphics);
         y = 1 + AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() + 3;

         for(int item = 0; item < this.menuItems.length; ++item) {
            if (item == this.selectedIndex) {
               BitmapFont.activeFont = BitmapFont.getTahomaBoldFont();
               graphics.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(), 0, y, 0);
               TextUtil.drawText(this.menuItems[item], 5, y + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2 + 1, graphics);
               // Each row advances by its own card height plus 1, while text is centred using the
               // selected card's height in both branches.
               y = y + AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() + 1;
            } else {
               BitmapFont.activeFont = BitmapFont.getTahomaNormalFont();
               graphics.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardNormal(), 0, y, 0);
               TextUtil.drawText(this.menuItems[item], 5, y + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2 + 1, graphics);
               y = y + AppContext.getInstance().getImageAssets().getFullscoreCardNormal().getHeight() + 1;
            }
         }

         this.needsRedraw = false;
      }

      return AppContext.getInstance().canvas.backBuffer;
   }

   private static void clearPendingScreen() {
      AppContext.getInstance().cricketMainMenuScreen = null;
   }

   private void runSelected() {
      switch(this.selectedIndex) {
      case 0:
         // rows that fit on screen, at least 10
         int leaderBoardRows;
         // Rows = (contentHeight - (boldHeight + 5 + tahomaLineHeight + 3)) / (boldHeight + 2).
         // For example, 250 - (14 + 5 + 13 + 3) = 215, and 215 / 16 = 13 rows; a result of 6 would
         // be raised to 10.
         if ((leaderBoardRows = (this.getContentHeight() - (AppContext.getInstance().getBoldFont().getHeight() + 5 + AppContext.getInstance().getTahomaBoldFont().lineHeight + 3)) / (AppContext.getInstance().getBoldFont().getHeight() + 2)) < 10) {
            leaderBoardRows = 10;
         }

         Scheduler.fetchLeaderBoard(AppContext.getInstance().getLeaderboardScreen(), 1, leaderBoardRows);
         break;
      case 1:
         int pointsRows;
         // Rows = (contentHeight - (2 × boldHeight + 3)) / (cardHeight + 1), with a minimum of 10.
         // For example, (250 - 31) / 20 = 10.
         if ((pointsRows = (this.getContentHeight() - (AppContext.getInstance().getBoldFont().getHeight() + 2 + AppContext.getInstance().getBoldFont().getHeight() + 1)) / (AppContext.getInstance().getImageAssets().getFullscoreCardNormal().getHeight() + 1)) < 10) {
            pointsRows = 10;
         }

         Scheduler.fetchMyPoints(AppContext.getInstance().getFilters(), 1, pointsRows);
         break;
      case 2:
         // The quiz source comes from ad storage, looked up with the current
         // LiveMatchesScreen.matchId.
         Scheduler.loadQuiz(AppContext.getInstance().getAdStorage().loadAd(2, LiveMatchesScreen.matchId), 0, false);
         break;
      case 3:
         Scheduler.fetchSeasonsList(AppContext.getInstance().getSeasonListScreen());
         break;
      case 4:
         // The rules open outside the application through a platform request.
         MainMidlet.performPlateformRequest("http://app.example/rules");
      }

   }
}
