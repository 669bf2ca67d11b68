/*
 * Shows one of four fixed texts, chosen by the runtime type of the screen passed to openScreen,
 * wrapped into lines and scrolled one line at a time. openScreen must run before render. It
 * records sourceScreen, splits the text at '^', wraps each paragraph and clears the scroll state.
 * render then creates the Paginator lazily from the line count and draws the visible range.
 * activate and handleCommand branch on the same sourceScreen type to choose soft keys and where
 * OK, next or skip lead, and commands not handled here go to the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InfoScreen extends Screen {
   /**
    * Created on the first render after each openScreen, which sets it to null. handleKey
    * dereferences it without a check, so it relies on render having run since openScreen.
    */
   private Paginator scroll = null;
   /**
    * Each of these texts uses '^' as the paragraph break that openScreen splits on.
    */
   public String welcomeText = "Welcome cricket lover,^Thank you for downloading CrickZenga version 1.2. The version adds some exciting features to the crickzenga application. Before you explore the new application, you will come across a setup wizard where you can set the following options:^TimeZone: This would affect the match timings shown in the application.^Scheduling: This would allow you to set reminders on your sets for upcoming matches^Alerts: You can enable vibration, sound and Flash light alerts on your set. Note that some sets do not provide this feature.Thanks again and we would always welcome your feedback.";
   public String scheduleText = "Dear User,All upcoming matches as per your selected preferences have been scheduled. Application would auto start on your set according to match timings. In case you wish to disable this feature please go to Menu>Settings section from the main screen.^Thank you for using CrickZenga and we always welcome your feedback.";
   public String vibrationText = "Dear User,^You have selected Vibration Alert form your Alert preferences. This means the set will vibrate on each match alert e.g. boundaries and wickets. The vibration feature is recommended for those users who place their mobiles on their desks while working so that the set can vibrate on important events of the match. If you are habitual of using crickzenga while keeping the mobile in your hand, it is recommended that you switch off vibration settings. You can always view the alert settings by pressing ‘V’ on the live score screen.^Thank you for using CrickZenga and we always welcome your feedback.";
   public String predictionText = "Dear User,^Welcome to Cricket Genius. Cricket Genius is a prediction competition that awards you points on predicting outcomes of matches and the best performing players during each innings. The top ten users are shown in the crickzenga application and on our website. Please note that we need to authenticate your phone number to allow you to participate in the competition. This is important because we identify users on basis of unique phone numbers. Crickzenga assumes total responsibility for your privacy and the numbers are not provided to any third party. However, if you still don’t want to register with your phone number please just press ‘skip’ on all Cricket Genius alerts.^Thank you for using Crickzenga and we always welcome your feedback.";
   /**
    * Wrapped display lines, rebuilt from scratch by each openScreen call.
    */
   private CategoryList lines = null;
   public String[] paragraphs = null;
   public Screen sourceScreen = null;

   /**
    * Next alone is offered for an alert-settings source while entry 26 is empty; every other
    * listed source gets OK. A source of no listed type makes no setSoftKeys call.
    */
   public final void activate() {
      if (this.sourceScreen instanceof MatchCalendarScreen) {
         AppContext.getInstance().canvas.setSoftKeys(null, AppContext.getInstance().okCommand, true);
      } else if (this.sourceScreen instanceof AlertSettingsScreen) {
         String setupFlag = AppContext.getInstance().settings.getEntry(26);
         if (setupFlag != null && !setupFlag.equals("")) {
            AppContext.getInstance().canvas.setSoftKeys(null, AppContext.getInstance().okCommand, true);
         } else {
            AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().nextCommand, null, true);
         }
      } else if (this.sourceScreen instanceof Sessions) {
         AppContext.getInstance().canvas.setSoftKeys(null, AppContext.getInstance().okCommand, true);
      } else if (this.sourceScreen instanceof MainMenuScreen) {
         AppContext.getInstance().canvas.setSoftKeys(null, AppContext.getInstance().okCommand, true);
      }

   }

   public final void paint(Graphics graphics) {
   }

   public final void handleKey(int keyCode) {
      // Game actions come from the canvas here, not from this.display. UP scrolls only while
      // offset is above 0 and DOWN only while end is below count, so nothing is redrawn at either
      // limit.
      switch(AppContext.getInstance().canvas.getGameAction(keyCode)) {
      case 1:
         if (this.scroll.offset > 0) {
            this.scroll.scrollUp();
            this.needsRedraw = true;
            this.display.refresh();
         }
         break;
      case 6:
         if (this.scroll.end < this.scroll.count) {
            this.scroll.scrollDown();
            this.needsRedraw = true;
            this.display.refresh();
         }
      }

   }

   public final void handleKeyReleased(int keyCode) {
   }

   public final void handleCommand(ScreenCommand command) {
      if (command == AppContext.getInstance().okCommand) {
         if (this.sourceScreen instanceof MatchCalendarScreen) {
            // Checks the cached field directly and shows mainMenu when it is null.
            if (AppContext.getInstance().matchCalendarScreen != null) {
               AppContext.getInstance().canvas.show(AppContext.getInstance().getMatchCalendarScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            } else {
               AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu, 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            }
         } else if (this.sourceScreen instanceof AlertSettingsScreen) {
            // The alert settings screen may have been opened on the way to another screen;
            // pendingScreen on that screen records where to go on OK.
            if (AppContext.getInstance().getAlertSettingsScreen().pendingScreen instanceof LiveMatchesScreen) {
               // A LiveMatchesScreen target schedules the update with 0L and makes no canvas.show
               // call here. The PageState branch below uses 3000L and does show the page.
               AppContext.getInstance().getPageState().needsRedraw = true;
               AppContext.getInstance().getPageState().pollingEnabled = true;
               AppContext.getInstance().getPageState().pager = null;
               Scheduler.fetchLiveUpdate(AppContext.getInstance().getPageState(), LiveMatchesScreen.matchId, 0L);
            } else if (AppContext.getInstance().getAlertSettingsScreen().pendingScreen instanceof ChoiceScreen) {
               AppContext.getInstance().canvas.show(AppContext.getInstance().getChoiceScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            } else if (AppContext.getInstance().getAlertSettingsScreen().pendingScreen instanceof PageState) {
               AppContext.getInstance().getPageState().needsRedraw = true;
               AppContext.getInstance().getPageState().pollingEnabled = true;
               AppContext.getInstance().getPageState().pager = null;
               Scheduler.fetchLiveUpdate(AppContext.getInstance().getPageState(), LiveMatchesScreen.matchId, 3000L);
               AppContext.getInstance().canvas.show(AppContext.getInstance().getPageState(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            }
         } else if (this.sourceScreen instanceof MainMenuScreen) {
            AppContext.getInstance().canvas.show(AppContext.getInstance().getMainMenuScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
         } else if (this.sourceScreen instanceof Sessions) {
            AppContext.getInstance().canvas.show(AppContext.getInstance().getSessions(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
         }
      } else if (command == AppContext.getInstance().nextCommand) {
         if (this.sourceScreen instanceof AlertSettingsScreen) {
            // Next acts only for an alert-settings source, where it moves on to the
            // favourite-teams screen.
            AppContext.getInstance().canvas.show(AppContext.getInstance().getFavTeamsScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
         }
      } else if (command == AppContext.getInstance().skipCMD) {
         // mainMenu is created if absent, yet the screen shown is the sessions screen.
         if (AppContext.getInstance().mainMenu == null) {
            AppContext.getInstance().mainMenu = new MainMenu();
         }

         AppContext.getInstance().canvas.show(AppContext.getInstance().getSessions(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
      } else {
         AppContext.getInstance().canvas.handleCommand(command);
      }

   }

   /**
    * The ticker is stopped only when a repaint happens; the back buffer is returned in both cases.
    */
   public final Image render(Graphics graphics) {
      if (this.needsRedraw) {
         AppContext.getInstance().tickerAnimator.stop();
         int lineHeight = AppContext.getInstance().getPlainFont().getHeight();
         if (this.scroll == null) {
            // Page size is contentHeight / (lineHeight + 2). For example, a content height of 200
            // with 14-pixel lines gives 200 / 16 = 12 lines per page.
            this.scroll = new Paginator(lines.size, this.getContentHeight(), this.getContentHeight() / (lineHeight + 2));
         }

         graphics.setColor(16777215);
         graphics.fillRect(0, 0, this.getContentWidth(), this.getContentHeight());
         graphics.setColor(0);
         graphics.setFont(AppContext.getInstance().getPlainFont());
         // Text starts 5 pixels from the top and left, and each line advances by lineHeight + 2,
         // the same row height used for the Paginator's page size.
         int y = 5;
         graphics.setColor(0);

         for(int index = this.scroll.offset; index < this.scroll.end; ++index) {
            // index stays below lines.size, so no line is skipped.
            if (index != lines.size) {
               graphics.drawString(this.lines.get(index).toString(), 5, y, 0);
            }

            y = y + lineHeight + 2;
         }

         // The bar sits 4 pixels in from the right edge and uses the Paginator's track length,
         // step and thumb position.
         if (this.scroll.scrollable) {
            AppContext.getInstance().drawVerticalTiles(graphics, this.getContentWidth() - 4, 0, this.scroll.trackLength, this.scroll.step, this.scroll.thumbY);
         }
      }

      return AppContext.getInstance().canvas.backBuffer;
   }

   /**
    * Clearing scroll makes the next render build a fresh Paginator from the new line count. If the
    * source matches none of the types, text stays null and is passed to TextUtil.split as it is.
    */
   public final void openScreen(Screen source) {
      this.scroll = null;
      this.sourceScreen = source;
      String text = null;
      if (this.sourceScreen instanceof MatchCalendarScreen) {
         text = this.scheduleText;
      } else if (this.sourceScreen instanceof AlertSettingsScreen) {
         text = this.vibrationText;
      } else if (this.sourceScreen instanceof Sessions) {
         text = this.welcomeText;
      } else if (this.sourceScreen instanceof MainMenuScreen) {
         text = this.predictionText;
      }

      this.lines = new CategoryList();
      // paragraphs are separated by '^', each one is wrapped to the screen width
      this.paragraphs = TextUtil.split(text, "^");

      for(int paragraph = 0; paragraph < this.paragraphs.length; ++paragraph) {
         // Wrap width is the content width minus 15, narrower than the text area that starts at
         // x=5 and the scroll bar at width - 4.
         String[] wrapped = TextUtil.wrapText(this.paragraphs[paragraph], AppContext.getInstance().getPlainFont(), this.getContentWidth() - 15);

         for(int line = 0; line < wrapped.length; ++line) {
            // Lines from every paragraph go into one flat list, so a page can span a paragraph
            // break.
            this.lines.add(wrapped[line]);
         }
      }

   }
}
