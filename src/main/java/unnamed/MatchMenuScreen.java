/*
 * Shows a scrollable page of text lines received from a server stream, plus a pop-up sub-menu that
 * leads to the live scorecard, full scorecard, squads, graphs, match info and highlights screens.
 * A ServerRequestThread hands itself over through handle, then load calls parseStream, which
 * word-wraps each received string into parsedLines and puts this screen on the canvas. Render
 * builds a Paginator from those lines the first time it runs after pager has been cleared. In this
 * class the shared flag isLoading marks the sub-menu as open and canvas.menuOpen marks a message
 * box as open, and handleKey, paint, activate and handleCommand all branch on these two flags.
 * Back and a sub-menu pick stop the request thread before moving on through the Scheduler or
 * returnToPrevious.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements StreamLoader, whose load and handle methods receive the server response and the
 * request thread that fetched it.
 */
public final class MatchMenuScreen extends Screen implements StreamLoader {
    // lines currently shown; taken from parsedLines when the pager is rebuilt
    private CategoryList lines = null;
    /**
     * Request thread delivering data to this screen, set through handle; it is stopped by setting
     * running to false and the reference is then dropped, so later null checks skip a thread
     * already stopped.
     */
    private ServerRequestThread owner = null;
    // Paginator controlling which lines are visible
    public Paginator pager = null;
    // currently selected sub-menu index
    private int selected = 0;
    // screen to return to; expected to be a PageState or LiveMatchesScreen (see activate / returnToPrevious)
    public Screen previous = null;
    // when true, "endline" separators are added after each entry (see parseStream / render)
    public boolean showEndlines = false;
    // sub-menu entries
    public String[] menuItems = new String[]{
        "Live Scorecard View",
        "Full Scorecard",
        "Squads",
        "Graphs",
        "Match Info",
        "Match Highlights"
    };
    public String matchTitle = null;
    public String matchStatus = null;
    /**
     * homeTeam and awayTeam are passed to the team select screen by showSquads.
     */
    public String homeTeam = null;
    public String awayTeam = null;
    // pre-wrapped lines assigned by parseStream, consumed by render
    private CategoryList parsedLines = null;

    /**
     * Dispatches a ScreenCommand to the matching navigation or action handler.
     * @param command the ScreenCommand that was activated
     */
    public final void handleCommand(ScreenCommand command) {
        // Back stamps lastUpdateTime before stopping the request thread, then returnToPrevious
        // picks the live page or the live matches list from the class of previous.
        if (command == AppContext.getInstance().backCommand) {
            // Back: reset loading state, clear stats, restore return screen.
            AppContext.hasLoadedData = false;
            ServerRequestThread.pendingUpdateCount = 0;
            AppContext.getInstance().cricketMatchMenu = null;
            if (this.owner != null) {
                AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
                this.owner.running = false;
                this.owner = null;
            }

            AppContext.hasLoadedData = false;
            this.returnToPrevious();
        } else if (command == AppContext.getInstance().selectCommand) {
            // Select: evaluate and invoke the selected function from the submenu.
            this.executeMenuAction();
        } else if (command == AppContext.getInstance().cancelCommand) {
            // Cancel: close the sub-menu or the dialog, or cancel the outstanding request.
            if (AppContext.getInstance().isLoading) {
                // With the sub-menu open, Cancel only closes it; the request thread and timer are
                // left alone on this path.
                AppContext.getInstance().isLoading = false;
                this.needsRedraw = true;
            } else if (!AppContext.getInstance().canvas.menuOpen) {
                // With no dialog open, Cancel stops the network timer; when isExiting is set it
                // first turns polling back on for the live page.
                if (AppContext.getInstance().isExiting) {
                    AppContext.getInstance().getPageState().pollingEnabled = true;
                }

                AppContext.getInstance().getNetwork().stopTimer();
            } else if (AppContext.getInstance().canvas.menuOpen) {
                AppContext.getInstance().canvas.menuOpen = false;
                this.needsRedraw = true;
            }

            this.display.repaint();
        } else if (command == AppContext.getInstance().minimizeCommand) {
            // Menu: open the sub-menu and stop a running request.
            this.selected = 0;
            // Opening the sub-menu resets the highlight to entry 0, Live Scorecard View, and stops
            // a running network request together with its thread.
            AppContext.getInstance().isLoading = true;
            if (AppContext.getInstance().getNetwork().running) {
                AppContext.getInstance().getNetwork().stopTimer();
                this.owner.running = false;
                this.owner = null;
            }

            this.display.repaint();
        } else if (command == AppContext.getInstance().okCommand) {
            // OK: close the dialog and request a live update when needed.
            AppContext.getInstance().canvas.menuOpen = false;
            // OK closes the message box; when isExiting is set, live polling restarts and a live
            // update for LiveMatchesScreen.matchId is scheduled with 3000L.
            if (AppContext.getInstance().isExiting) {
                AppContext.getInstance().getPageState().pollingEnabled = true;
                Scheduler.fetchLiveUpdate(AppContext.getInstance().getPageState(), LiveMatchesScreen.matchId, 3000L);
            }

            this.needsRedraw = true;
            this.display.repaint();
        } else if (command == AppContext.getInstance().squadsCommand) {
            // Squads: clear the ticker animator and show the squads screen.
            AppContext.hasLoadedData = false;
            AppContext.getInstance().tickerAnimator.stop();

            // The squads command goes through showSquads, the same path as sub-menu entry 2.
            this.showSquads();
            return;

        } else {
            if (command == AppContext.getInstance().replyCommand) {
                AppContext.getInstance().isBusy = true;
                // Settings entry 2 must be non-empty for a reply to be sent; null or an empty
                // string instead opens message box type 26 asking the user to register. The
                // yesCommand branch below opens the registration form and noCommand resumes live
                // polling.
                String setting = AppContext.getInstance().settings.getEntry(2);
                // currentPageId is set to the message box's type before the check, so both
                // branches start from that page id.
                AppContext.getInstance().currentPageId = AppContext.getInstance().getMessageBox().messageType;
                if (setting != null && !setting.equals("")) {
                    AppContext.getInstance().sendReply();
                    this.needsRedraw = true;
                    this.display.repaint();
                    return;
                }

                AppContext.getInstance().getMessageBox().show(26, "Registration", "You must register yourself with ScoreHub in order to reply. Do you want to register now?", true);
            } else if (command == AppContext.getInstance().yesCommand) {
                AppContext.getInstance().canvas.menuOpen = false;
                AppContext.getInstance().isBusy = true;
                // currentPage records this screen before the registration form replaces it on the
                // canvas.
                AppContext.getInstance().currentPage = this;
                AppContext.getInstance().canvas.show(AppContext.getInstance().getRegistrationForm(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            } else if (command == AppContext.getInstance().noCommand) {
                AppContext.getInstance().getPageState().pollingEnabled = true;
                AppContext.getInstance().canvas.menuOpen = false;
                this.needsRedraw = true;
                this.display.repaint();
            }
        }
    }

    /**
     * Routes keys to the open dialog; otherwise up and down move the sub-menu selection
     * or scroll the text, and fire runs the selected sub-menu entry.
     * @param keyCode hardware key code
     */
    public final void handleKey(int keyCode) {
        // While a message box is open every key goes to it and none of the navigation below runs.
        if (AppContext.getInstance().canvas.menuOpen) {
            AppContext.getInstance().getMessageBox().handleKey(keyCode);
            this.display.repaint();
        } else if (!AppContext.getInstance().canvas.menuOpen) {
            // Up and down have two roles: with the sub-menu open they move the highlight, clamped
            // to 0 and menuItems.length - 1, otherwise they scroll the pager one step. For
            // example, with 6 entries and selected at 5, Down does nothing.
            switch (AppContext.getInstance().canvas.getGameAction(keyCode)) {
                case Canvas.UP:
                    if (AppContext.getInstance().isLoading && this.selected > 0) {
                        this.selected--;
                        this.display.repaint();
                        return;
                    }

                    // Scrolling up stops once offset reaches 0, the first line.
                    if (!AppContext.getInstance().isLoading && this.pager.offset > 0) {
                        this.pager.scrollUp();
                        this.needsRedraw = true;
                        this.display.repaint();
                        return;
                    }
                    break;
                case Canvas.DOWN:
                    if (AppContext.getInstance().isLoading && this.selected < this.menuItems.length - 1) {
                        this.selected++;
                        this.display.repaint();
                        return;
                    }

                    // end is one past the last visible line, as the loop in render shows, so Down
                    // scrolls only while lines remain below; with count 25 and end 25 it does
                    // nothing.
                    if (!AppContext.getInstance().isLoading && this.pager.end < this.pager.count) {
                        this.pager.scrollDown();
                        this.needsRedraw = true;
                        this.display.repaint();
                        return;
                    }
                    break;
                case Canvas.FIRE:
                    // Fire only acts with the sub-menu open; on the plain text page it does
                    // nothing.
                    if (AppContext.getInstance().isLoading) {
                        this.executeMenuAction();
                    }
                    break;
            }
        }
    }

    /**
     * renders the scrollable list of commentary lines using a paginator; "endline" entries are drawn as horizontal rules.
     *
     * @param graphics graphics device
     * @return back buffer image
     */
    public final Image render(Graphics graphics) {
        // Drawing happens only when needsRedraw is set; otherwise the back buffer is returned with
        // its last contents.
        if (this.needsRedraw) {
            AppContext.getInstance().tickerAnimator.stop();
            int lineHeight = AppContext.getInstance().getPlainFont().getHeight();
            int y = 5;
            // pager is null after parseStream or executeMenuAction, so a new Paginator is built
            // here from parsedLines. Page size is content height divided by the row pitch
            // lineHeight + 2, e.g. 160 / (14 + 2) = 10 lines per page.
            if (this.pager == null) {
                this.lines = this.parsedLines;
                this.pager = new Paginator(this.lines.size, this.getContentHeight(), this.getContentHeight() / (lineHeight + 2));
            }

            graphics.setColor(0x00FFFFFF);
            graphics.fillRect(0, 0, this.getContentWidth(), this.getContentHeight());
            graphics.setColor(0x00000000);
            graphics.setFont(AppContext.getInstance().getPlainFont());

            int index = this.pager.offset;
            while (index < this.pager.end) {
                // An index equal to the list size lies past the last line; such a row is skipped
                // without advancing y.
                if (index != this.lines.size) {
                    String line = (this.lines).get(index).toString();
                    if (line != null) {
                        // The marker string "endline" added by parseStream becomes an orange rule
                        // from x 60 to contentWidth - 70, drawn 4 pixels below the row top, and
                        // takes a full row height like text.
                        if (line.equals("endline")) {
                            graphics.setColor(0x00FF9602);
                            graphics.drawLine(60, y + 4, this.getContentWidth() - 70, y + 4);
                        } else {
                            graphics.setColor(0x00000000);
                            graphics.drawString(line, 5, y, 0);
                        }

                        // y advances only for non-null lines, so a null entry leaves no gap.
                        y = y + lineHeight + 2;
                    }
                }

                ++index;
            }

            // The scroll bar sits 4 pixels from the right edge and is drawn only when
            // pager.scrollable is set.
            if (this.pager.scrollable) {
                AppContext.getInstance().drawVerticalTiles(graphics, this.getContentWidth() - 4, 0, this.pager.trackLength, this.pager.step, this.pager.thumbY);
            }
        }

        // Returns the shared canvas back buffer whether or not anything was drawn.
        return AppContext.getInstance().canvas.backBuffer;
    }

    /**
     * Registers soft key labels, depending on whether the previous screen is a PageState,
     * whether the sub-menu is open and whether a request is running.
     */
    public final void activate() {
        // previous.getClass().isInstance(new PageState()) is true when a new PageState is an
        // instance of previous's runtime class, which holds when previous is a PageState; a
        // throwaway PageState is built on each call for this test.
        if (this.previous.getClass().isInstance(new PageState())) {
            // Soft keys follow state: sub-menu open gives Select and Cancel; a request still
            // running with nothing loaded yet gives Cancel alone; otherwise Menu and Back. When
            // the previous screen fails the PageState test the left key is Squads instead.
            if (AppContext.getInstance().isLoading) {
                AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().selectCommand, AppContext.getInstance().cancelCommand, true);
                return;
            }

            if (AppContext.getInstance().getNetwork().running && !AppContext.hasLoadedData) {
                AppContext.getInstance().canvas.setSoftKeys(null, AppContext.getInstance().cancelCommand, true);
                return;
            }

            AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().minimizeCommand, AppContext.getInstance().backCommand, true);
        } else {
            AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().squadsCommand, AppContext.getInstance().backCommand, true);
        }
    }

    /**
     * Stores the request thread so Back, the Menu command, a sub-menu pick or a finished parse can
     * stop it by clearing running.
     */
    public final void handle(ServerRequestThread owner) {
        this.owner = owner;
    }

    /**
     * draws the sub-menu popup while it is open.
     *
     * @param graphics graphics device
     */
    public final void paint(Graphics graphics) {
        // The sub-menu popup is drawn over the page at originX with the selected entry
        // highlighted, only while isLoading is set.
        if (AppContext.getInstance().isLoading) {
            AppContext.getInstance().drawMenuPopup(graphics, this.menuItems, this.originX, this.selected);
        }
    }

    public final void load(InputStream stream) {
        // A new StreamCodec is made for each stream, so parseStream keeps no codec state between
        // responses.
        this.parseStream(new StreamCodec(), stream);
    }

    /**
     * Stream layout: an int count; if positive, count strings, then an int flag where 1 adds
     * dialog code, title and text. A count of 0 or less is followed directly by code, title and
     * text for a message box.
     */
    public final void parseStream(StreamCodec codec, InputStream stream) {
        try {
            boolean hasDialog = false;
            int dialogCode = 0;
            String dialogTitle = null;
            String dialogText = null;
            // hasLoadedData is set before reading, so activate stops offering Cancel alone once
            // any response arrives, even one that fails to parse.
            AppContext.hasLoadedData = true;
            int count = codec.readInt(stream);
            if (count > 0) {
                this.parsedLines = new CategoryList();
                for (int i = 0; i < count; ++i) {
                    String text = codec.readString(stream);
                    // Each string is wrapped to contentWidth - 10, leaving 5 pixels on each side
                    // of the x = 5 text start in render; a string that wraps to 3 lines adds 4
                    // entries when showEndlines is set.
                    String[] wrapped = TextUtil.wrapText(text, AppContext.getInstance().getPlainFont(), this.getContentWidth() - 10);
                    for (int j = 0; j < wrapped.length; ++j) {
                        this.parsedLines.add(wrapped[j]);
                    }

                    if (this.showEndlines) {
                        this.parsedLines.add("endline");
                    }
                }

                // an optional dialog follows the lines
                if (codec.readInt(stream) == 1) {
                    hasDialog = true;
                    dialogCode = codec.readInt(stream);
                    dialogTitle = codec.readString(stream);
                    dialogText = codec.readString(stream);
                }

                // pager is cleared so the next render rebuilds it from the new parsedLines.
                this.needsRedraw = true;
                this.pager = null;
                AppContext.getInstance().canvas.show(AppContext.getInstance().getMatchMenuScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                // With showEndlines set the request thread is left running; without it the thread
                // is stopped after this response.
                if (!this.showEndlines && this.owner != null) {
                    this.owner.running = false;
                    this.owner = null;
                }

                AppContext.getInstance().getNetwork().stopTimer();
                // The optional dialog is shown last, after this screen has been put on the canvas
                // and the timer stopped.
                if (hasDialog) {
                    AppContext.getInstance().getMessageBox().show(dialogCode, dialogTitle, dialogText, true);
                }
                return;
            }

            // No lines: the stream carries only a message, shown after the network timer is
            // stopped; the current lines and pager stay as they were.
            int code = codec.readInt(stream);
            String title = codec.readString(stream);
            String text = codec.readString(stream);
            AppContext.getInstance().getNetwork().stopTimer();
            AppContext.getInstance().getMessageBox().show(code, title, text, true);
        } catch (Exception e) {
            // Any read or parse failure stops the request thread, shows a fixed
            // commentary-unavailable message and leaves through returnToPrevious.
            e.printStackTrace();
            if (this.owner != null) {
                this.owner.running = false;
                this.owner = null;
            }

            AppContext.getInstance().getMessageBox().show(5, "Info", "Commentary is not available. Please retry later.", true);
            this.returnToPrevious();
            return;
        }
    }

    public final void close() {
    }

    public final void handleKeyReleased(int keyCode) {
        // Route raw hardware key event to handleKey(...) for navigation handling.
        this.handleKey(keyCode);
    }

    private void executeMenuAction() {
        // Picking an entry closes the sub-menu, drops the pager so it is rebuilt on the next
        // render, and stops the request thread before the chosen screen starts its own request.
        AppContext.hasLoadedData = false;
        AppContext.getInstance().isLoading = false;
        this.needsRedraw = true;
        this.display.repaint();
        this.pager = null;
        if (this.owner != null) {
            AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
            this.owner.running = false;
            this.owner = null;
        }

        switch (this.selected) {
            // Entry 0 restarts live polling on the shared PageState with its pager cleared,
            // schedules a live update with 3000L and shows that page.
            case 0:
                ServerRequestThread.pendingUpdateCount = 0;
                if (this.owner != null) {
                    AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
                    this.owner.running = false;
                    this.owner = null;
                }

                AppContext.hasLoadedData = false;
                AppContext.getInstance().getPageState().pollingEnabled = true;
                AppContext.getInstance().getPageState().pager = null;
                Scheduler.fetchLiveUpdate(AppContext.getInstance().getPageState(), LiveMatchesScreen.matchId, 3000L);
                AppContext.getInstance().canvas.show(AppContext.getInstance().getPageState(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                return;
            // Entries 1 and 5 only schedule a fetch, with this screen set as the return target;
            // the target screen is not put on the canvas here.
            case 1:
                ScorecardScreen.returnScreen = this; // sets the ScorecardScreen return screen to this MatchMenuScreen
                AppContext.getInstance().tickerAnimator.stop();
                Scheduler.fetchFullScoreCard(AppContext.getInstance().getScorecardScreen(), LiveMatchesScreen.matchId); // gets full scorecard
                return;
            case 2:
                AppContext.getInstance().tickerAnimator.stop();
                this.showSquads();
                return;
            case 3:
                AppContext.getInstance().getGraphMenu().parentScreen = this;
                AppContext.getInstance().tickerAnimator.stop();
                this.showGraphs();
                return;
            // Entry 4 fetches live data into the match info screen with 0L rather than 3000L,
            // after setting selectedIndex to 1 and turning PageState polling on.
            case 4:
                AppContext.getInstance().tickerAnimator.stop();
                AppContext.getInstance().getMatchInfoScreen().previousScreen = this;
                AppContext.getInstance().selectedIndex = 1;
                AppContext.getInstance().getPageState().pollingEnabled = true;
                Scheduler.fetchLiveUpdate(AppContext.getInstance().getMatchInfoScreen(), LiveMatchesScreen.matchId, 0L);
                break;
            case 5:
                AppContext.getInstance().getTournaments().returnScreen = this;
                AppContext.getInstance().tickerAnimator.stop();
                AppContext.getInstance().getTournaments().matchId = LiveMatchesScreen.matchId;
                Scheduler.fetchMatchHighlights(AppContext.getInstance().getTournaments(), LiveMatchesScreen.matchId, AppContext.getInstance().getTournaments().startIndex, AppContext.getInstance().getTournaments().endIndex);
                return;
            case 6:
                AppContext.getInstance().tickerAnimator.stop();
                AppContext.getInstance().showSelectExitMenu();
                AppContext.getInstance().cricketPageState = null;
                System.gc();
        }
    }

    private void showGraphs() {
        // The graph menu gets the match id and LiveMatchesScreen.selectedSubtype before it is
        // shown.
        AppContext.getInstance().getGraphMenu().setInnings(LiveMatchesScreen.matchId, LiveMatchesScreen.selectedSubtype);
        AppContext.getInstance().canvas.show(AppContext.getInstance().getGraphMenu(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
    }

    private void showSquads() {
        AppContext.getInstance().getTeamSelectScreen().returnScreen = this;
        // Passes homeTeam and awayTeam as they are; they are null unless something sets them.
        AppContext.getInstance().getTeamSelectScreen().setTeams(this.homeTeam, this.awayTeam);
        AppContext.getInstance().canvas.show(AppContext.getInstance().getTeamSelectScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
    }

    private void returnToPrevious() {
        // If neither class test passes, nothing is shown and this screen stays on the canvas.
        if (this.previous.getClass().isInstance(new PageState())) {
            AppContext.getInstance().getPageState().pollingEnabled = true;
            AppContext.getInstance().getPageState().pager = null;
            Scheduler.fetchLiveUpdate(AppContext.getInstance().getPageState(), LiveMatchesScreen.matchId, 3000L);
            AppContext.getInstance().canvas.show(AppContext.getInstance().getPageState(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
        } else if (this.previous.getClass().isInstance(new LiveMatchesScreen())) {
            // Going back to the live matches list marks the team list for redraw before that
            // screen is shown.
            AppContext.getInstance().getTeamList().needsRedraw = true;
            AppContext.getInstance().canvas.show(AppContext.getInstance().getLiveMatchesScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
        }
    }
}
