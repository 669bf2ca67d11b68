/*
 * Shows the recent-match list. load or parseMatches decode a count followed by match records from
 * a server stream into a Vector of RecordItem; a count of zero or less instead starts an error
 * block, which is shown in a message box before the main menu is shown. render paints through
 * drawMatches, which lays out the Paginator's visible window, expands the highlighted row into the
 * shared ticker animator and stores that row's match id in the static selectedMatchId. Key and
 * command handlers move selectedIndex, open the scorecard for selectedMatchId, or leave the
 * screen. The attached ServerRequestThread is kept in listener, and each exit path detaches it by
 * clearing its running flag.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrollable list of recent matches loaded from a stream.
 */
public final class TeamList extends Screen implements StreamLoader
{
    /**
     * Absolute index into matches of the highlighted row, not a position within the visible
     * window; load and parseMatches reset it to 0.
     */
    public int selectedIndex = 0;
    /**
     * Running y position while rows are drawn; drawMatches resets it to 1 and advances it by each
     * row's background height plus a one-pixel gap.
     */
    public int drawY = 5;
    /**
     * Static, so clearData does not reset it; drawMatches writes it when it draws the highlighted
     * row, and Select and FIRE read it.
     */
    public static int selectedMatchId = 0;

    /**
     * RecordItem entries in stream order; a successful load or parseMatches builds a new Vector,
     * and clearData sets it to null.
     */
    private Vector matches = null;

    /**
     * Request thread set through handle; exit paths clear its running flag and drop it, and load
     * shows this screen only while the flag is still true.
     */
    public ServerRequestThread listener = null;
    /**
     * Screen to return to on Back; it must be set before Back is handled, because its class is
     * tested there.
     */
    public Screen pendingScreen = null;

    /**
     * When true, a successful parseMatches shows this list and clears the flag.
     */
    public boolean showNoLiveNotice = false;
    /**
     * Built on first draw from the match count and content height; set to null on Back so the next
     * draw rebuilds it.
     */
    public Paginator pager = null;
    /**
     * Lets the no-live-match notice appear at most once for this object, since nothing in this
     * class sets it back to true.
     */
    public boolean noticePending = true;

    /**
     * Commands are matched by identity against the shared command objects in AppContext, so only
     * those exact instances are recognised.
     */
    public final void handleCommand(ScreenCommand command)
    {
        if (command == AppContext.getInstance().backCommand)
        {
            if (AppContext.getInstance().tickerAnimator != null)
            {
                AppContext.getInstance().tickerAnimator.stop();
            }
            pager = null;
            selectedIndex = 0;

            if (listener != null)
            {
                listener.running = false;
                listener = null;
            }

            // True when a new ResultsScreen2 is an instance of pendingScreen's class; that screen
            // then has its pager dropped before it is shown. Other classes fall to the MainMenu
            // test, and if neither matches, no screen is shown here.
            if (pendingScreen.getClass().isInstance(new ResultsScreen2()))
            {
                AppContext.getInstance().getResultsScreen2().needsRedraw = true;
                AppContext.getInstance().getResultsScreen2().pager = null;
                AppContext.getInstance().canvas.show(AppContext.getInstance().getResultsScreen2(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            }
            else if (pendingScreen.getClass().isInstance(new MainMenu()))
            {
                AppContext.getInstance().mainMenu.scroller = null;
                AppContext.getInstance().mainMenu.selectedIndex = 0;
                AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu, 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            }

            // clearData runs after the new screen is shown, so pendingScreen has already been read
            // when it is nulled.
            clearData();
            return;
        }

        if (command == AppContext.getInstance().selectCommand)
        {
            // Select fetches the match whose id the last draw of the highlighted row stored in
            // selectedMatchId. The scorecard screen's matchId is set to that id first.
            ScorecardScreen.returnScreen = this;
            selectedIndex = 0;
            AppContext.getInstance().getScorecardScreen().matchId = selectedMatchId;
            Scheduler.fetchRecentMatchData(AppContext.getInstance().getScorecardScreen(), selectedMatchId);
            return;
        }

        // Cancel first closes an open menu; only a Cancel with no menu open detaches the request
        // and stops the network timer.
        if (command == AppContext.getInstance().cancelCommand)
        {
            if (AppContext.getInstance().canvas.menuOpen)
            {
                AppContext.getInstance().canvas.menuOpen = false;
            }
            else
            {
                close();
                AppContext.getInstance().getNetwork().stopTimer();
            }

            needsRedraw = true;
            super.display.refresh();
            return;
        }

        if (command == AppContext.getInstance().updateCommand)
        {
            AppContext.getInstance().canvas.menuOpen = false;
            AppContext.getInstance().sendPlatformRequest();
            return;
        }

        // Only this command and the four above are handled here; any other command goes through
        // the else branch to the canvas.
        if (command == AppContext.getInstance().okCommand)
        {
            AppContext.getInstance().canvas.menuOpen = false;
            super.display.refresh();

            // lastUpdateTime is stamped only when a listener was still attached. It is stamped
            // before that listener is stopped.
            if (AppContext.isRequestPending)
            {
                AppContext.isRequestPending = false;
                AppContext.getInstance().canvas.show(AppContext.getInstance().getRegistrationForm(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());

                if (listener != null)
                {
                    AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
                    listener.running = false;
                    listener = null;
                }
            }
        }
        else
        {
            AppContext.getInstance().canvas.handleCommand(command);
        }
    }

    /**
     * Keys are ignored while the menu is open, a network request runs or a redraw is pending, so
     * selectedMatchId always comes from a finished draw of the current selectedIndex.
     */
    public final void handleKey(int keyCode)
    {
        if (AppContext.getInstance().canvas.menuOpen || AppContext.getInstance().getNetwork().running || needsRedraw)
        {
            return;
        }

        switch (AppContext.getInstance().canvas.getGameAction(keyCode))
        {
            case Canvas.UP:
                if (selectedIndex > 0)
                {
                    selectedIndex--;
                    // Moving above the window's first row scrolls the pager up; the pager must
                    // already exist, which holds once a draw has run.
                    if (selectedIndex < pager.offset)
                    {
                        pager.scrollUp();
                    }
                    needsRedraw = true;
                    super.display.refresh();
                }
                break;

            case Canvas.DOWN:
                if (selectedIndex < pager.count - 1)
                {
                    selectedIndex++;
                    // This test holds only when selectedIndex >= pager.end and scrolling is
                    // enabled: with end 6, moving to 5 only redraws, and moving to 6 scrolls.
                    if (selectedIndex >= pager.end - 1 && pager.scrollable && selectedIndex >= pager.end)
                    {
                        pager.scrollDown();
                    }
                    needsRedraw = true;
                    super.display.refresh();
                }
                break;

            // Same as the Select command, except that selectedIndex is left unchanged.
            case Canvas.FIRE:
                ScorecardScreen.returnScreen = this;
                AppContext.getInstance().getScorecardScreen().matchId = selectedMatchId;
                Scheduler.fetchRecentMatchData(AppContext.getInstance().getScorecardScreen(), selectedMatchId);
                break;

            default:
                break;
        }
    }

    public final void handleKeyReleased(int keyCode)
    {
    }

    /**
     * Paints only when needsRedraw is set and then clears the flag; it returns the canvas back
     * buffer whether or not anything was painted.
     */
    public final Image render(Graphics g)
    {
        if (needsRedraw)
        {
            try
            {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, getContentWidth(), getContentHeight());
                drawMatches(g);
            }
            catch (Exception e)
            {
                // paint failures are ignored
            }
            needsRedraw = false;
        }
        return AppContext.getInstance().canvas.backBuffer;
    }

    private void drawMatches(Graphics g)
    {
        if (!needsRedraw)
        {
            return;
        }
        try
        {
            drawY = 1;
            int index = 0;

            BitmapFont boldFont = AppContext.getInstance().getTahomaBoldFont();
            BitmapFont normalFont = AppContext.getInstance().getTahomaNormalFont();
            int rowHeight = AppContext.getInstance().getImageAssets().getLiveSmallBg().getHeight();
            // A third of the highlighted background's height spaces the three text lines of the
            // expanded row.
            int detailHeight = AppContext.getInstance().getImageAssets().getLiveBigBg().getHeight() / 3;

            if (pager == null)
            {
                // The third argument is the room left after one highlighted block, divided by a
                // small row plus its gap, plus one for the highlighted row. Example: content 200
                // high, big background 60, small 20 gives 140 / 21 = 6, plus 1 = 7 rows.
                pager = new Paginator(matches.size(), getContentHeight(),
                        (getContentHeight() - AppContext.getInstance().getImageAssets().getLiveBigBg().getHeight()) / (AppContext.getInstance().getImageAssets().getLiveSmallBg().getHeight() + 1) + 1);
            }

            // Draws only the window from pager.offset up to pager.end; matches must be non-null
            // here, otherwise the catch below prints the exception.
            for (index = pager.offset; index < pager.end; index++)
            {
                RecordItem item = (RecordItem) matches.elementAt(index);

                if (index == selectedIndex)
                {
                    g.drawImage(AppContext.getInstance().getImageAssets().getLiveBigBg(), 0, drawY, 0);
                    int blockStartY = drawY;
                    // Only the highlighted row's text goes through the ticker animator. The
                    // animator is emptied and refilled with three items on every draw, then
                    // started. Their y positions include the header image height, which the plain
                    // rows drawn through g do not.
                    AppContext.getInstance().tickerAnimator.stop();

                    MenuItem titleItem = new MenuItem(item.path, 5, blockStartY + AppContext.getInstance().getImageAssets().getCcHeader().getHeight() + 7, getContentWidth() - 10,
                            boldFont.lineHeight + 2, boldFont, 0, (byte) 0);
                    AppContext.getInstance().tickerAnimator.addItem(titleItem);

                    blockStartY += detailHeight + 3 + 1;
                    MenuItem statusItem = new MenuItem(item.statusLine, 5, blockStartY + 2 + AppContext.getInstance().getImageAssets().getCcHeader().getHeight(), getContentWidth() - 10,
                            normalFont.lineHeight + 2, normalFont, 0, (byte) 0);
                    AppContext.getInstance().tickerAnimator.addItem(statusItem);

                    MenuItem extraItem = new MenuItem(item.extra, 5, blockStartY + detailHeight + AppContext.getInstance().getImageAssets().getCcHeader().getHeight(), getContentWidth() - 10,
                            normalFont.lineHeight + 2, normalFont, 0, (byte) 0);
                    AppContext.getInstance().tickerAnimator.addItem(extraItem);

                    // selectedMatchId changes only here, so it follows whichever row was last
                    // drawn highlighted.
                    selectedMatchId = item.index;
                    drawY += AppContext.getInstance().getImageAssets().getLiveBigBg().getHeight() + 1;
                    AppContext.getInstance().tickerAnimator.start();
                }
                else
                {
                    g.drawImage(AppContext.getInstance().getImageAssets().getLiveSmallBg(), 0, drawY, 0);
                    // Plain rows show only the path line, in bold, centred vertically in the small
                    // background and clipped to the content width less 8; the clip is then reset
                    // to the whole content area.
                    BitmapFont.activeFont = boldFont;
                    BitmapFont.activeFont.rowOffset = 0;
                    g.setClip(0, drawY + (AppContext.getInstance().getImageAssets().getLiveSmallBg().getHeight() - boldFont.lineHeight) / 2,
                            getContentWidth() - 8, BitmapFont.activeFont.lineHeight + 2);
                    TextUtil.drawText(item.path, 5, drawY + (AppContext.getInstance().getImageAssets().getLiveSmallBg().getHeight() - boldFont.lineHeight) / 2, g);
                    g.setClip(0, 0, getContentWidth(), getContentHeight());

                    drawY += rowHeight + 1;
                }
            }

            // Draws the scroll track near the right edge only when the pager reports that
            // scrolling is possible.
            if (pager.scrollable)
            {
                AppContext.getInstance().drawVerticalTiles(g, getContentWidth() - 4, 0,
                        pager.trackLength, pager.step, pager.thumbY);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Cleared even after an exception, so a failed draw is not retried until something sets
        // needsRedraw again.
        needsRedraw = false;
    }

    public final void paint(Graphics g)
    {
    }

    /**
     * Receives the request thread that will deliver the stream; load checks its running flag
     * before showing this screen.
     */
    public final void handle(ServerRequestThread thread)
    {
        listener = thread;
    }

    /**
     * While a network request runs, only Cancel is offered; otherwise Select and Back are offered.
     */
    public final void activate()
    {
        if (AppContext.getInstance().getNetwork().running)
        {
            AppContext.getInstance().canvas.setSoftKeys(null, AppContext.getInstance().cancelCommand, true);
            return;
        }
        AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().selectCommand, AppContext.getInstance().backCommand, true);
    }

    /**
     * Reads a full response: the first int is either a record count or, if it is zero or less, the
     * start of an error block of status code, type and message.
     */
    public final void load(InputStream stream)
    {
        try
        {
            StreamCodec codec;
            int count;
            int statusCode;

            // The ticker is stopped and the image cache cleared before any parsing begins.
            AppContext.getInstance().tickerAnimator.stop();
            AppContext.getInstance().getImageAssets().clearCache();

            codec = new StreamCodec();

            if ((count = codec.readInt(stream)) <= 0)
            {
                statusCode = codec.readInt(stream);
                String type = codec.readString(stream);
                String message = codec.readString(stream);

                // Only these two status codes carry a fourth string, so the number of strings read
                // depends on the code.
                if (statusCode == 12)
                {
                    AppContext.platformRequestUrl = codec.readString(stream);
                }
                else if (statusCode == 22)
                {
                    AppContext.getInstance().canvas.url = codec.readString(stream);
                }

                AppContext.getInstance().getMessageBox().show(statusCode, type, message, true);

                if (listener != null)
                {
                    listener.running = false;
                    listener = null;
                }

                // After an error block, the main menu is shown whatever the listener's state.
                AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu, 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                System.gc();
                Runtime.getRuntime().gc();
                return;
            }

            // Each record must be read in exactly this field order. The list line reads as "title
            // - team1 v team2 - venue", and the status is copied to statusLine.
            matches = null;
            matches = new Vector();
            matches.removeAllElements();

            for (int i = 0; i < count; i++)
            {
                RecordItem item = new RecordItem();
                item.index = codec.readInt(stream);
                item.matchType = codec.readInt(stream);
                item.title = codec.readString(stream);
                item.venue = codec.readString(stream);
                item.extra = codec.readString(stream);
                item.genre = codec.readString(stream);
                item.team1 = codec.readString(stream);
                item.team2 = codec.readString(stream);
                item.status = codec.readString(stream);
                item.path = new StringBuffer().append(item.title).append(" - ").append(item.team1).append(" v ").append(item.team2).append(" - ").append(item.venue).toString();
                item.statusLine = item.status;
                matches.addElement(item);
            }

            selectedIndex = 0;
            needsRedraw = true;
            System.gc();
            Runtime.getRuntime().gc();

            // With no running listener, the parsed list is kept but this screen is not shown.
            if (listener != null && listener.running)
            {
                AppContext.getInstance().canvas.show(AppContext.getInstance().getTeamList(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            }
        }
        catch (Exception e)
        {
            // Any read or parse failure lands here: the info message is shown, the main menu is
            // shown and the request is detached.
            AppContext.getInstance().getMessageBox().show(5, "Info",
                    "Please browse the recently played matches as no current matches are available.",
                    true);
            AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu, 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());

            if (listener != null)
            {
                listener.running = false;
                listener = null;
            }
            System.gc();
            Runtime.getRuntime().gc();
            e.printStackTrace();
        }
    }

    /**
     * Uses the same record and error layout as load, but reads through a codec and stream that the
     * caller supplies. It adds the one-time no-live-match notice and the hint update.
     */
    public final void parseMatches(StreamCodec codec, InputStream stream)
    {
        try
        {
            int count;
            int statusCode;

            AppContext.getInstance().tickerAnimator.stop();
            AppContext.getInstance().getImageAssets().clearCache();

            if ((count = codec.readInt(stream)) > 0)
            {
                matches = null;
                matches = new Vector();
                matches.removeAllElements();

                for (int i = 0; i < count; i++)
                {
                    RecordItem item = new RecordItem();
                    item.index = codec.readInt(stream);
                    item.matchType = codec.readInt(stream);
                    item.title = codec.readString(stream);
                    item.venue = codec.readString(stream);
                    item.extra = codec.readString(stream);
                    item.genre = codec.readString(stream);
                    item.team1 = codec.readString(stream);
                    item.team2 = codec.readString(stream);
                    item.status = codec.readString(stream);
                    item.path = new StringBuffer().append(item.title).append(" - ").append(item.team1).append(" v ").append(item.team2).append(" - ").append(item.venue).toString();
                    item.statusLine = item.status;
                    matches.addElement(item);
                }

                selectedIndex = 0;
                needsRedraw = true;
                System.gc();
                Runtime.getRuntime().gc();

                if (listener != null && listener.running)
                {
                    AppContext.getInstance().canvas.show(AppContext.getInstance().getTeamList(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                }

                // This shows the list even when no listener is running, and it can follow the show
                // just above.
                if (showNoLiveNotice)
                {
                    showNoLiveNotice = false;
                    AppContext.getInstance().canvas.show(AppContext.getInstance().getTeamList(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());

                    if (noticePending)
                    {
                        noticePending = false;
                        AppContext.getInstance().getMessageBox().show(5, "Info",
                                "No live match. You are watching recent matches list.", true);
                    }
                }
            }
            else
            {
                statusCode = codec.readInt(stream);
                String type = codec.readString(stream);
                String message = codec.readString(stream);

                if (statusCode == 12)
                {
                    AppContext.platformRequestUrl = codec.readString(stream);
                }
                else if (statusCode == 22)
                {
                    AppContext.getInstance().canvas.url = codec.readString(stream);
                }

                AppContext.getInstance().getMessageBox().show(statusCode, type, message, true);

                if (listener != null)
                {
                    listener.running = false;
                    listener = null;
                }

                AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu, 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                System.gc();
                Runtime.getRuntime().gc();
            }

            // Runs after either branch, so a pending hint update starts even when the response was
            // an error block.
            if (AppContext.getInstance().hintShown)
            {
                AppContext.getInstance().hintShown = false;
                AppContext.getInstance().getHints().startUpdate();
            }
        }
        catch (Exception e)
        {
            // Unlike load, a failure here shows a message but does not switch to the main menu.
            AppContext.getInstance().getMessageBox().show(5, "Info",
                    "Recent Matches info is not available. Please retry later.", true);
            if (listener != null)
            {
                listener.running = false;
                listener = null;
            }
            System.gc();
            Runtime.getRuntime().gc();
            e.printStackTrace();
        }
    }

    /**
     * Detaches the request without touching matches or the pager, so the current list can still be
     * redrawn.
     */
    public final void close()
    {
        if (listener != null)
        {
            listener.running = false;
            listener = null;
        }

        // Zeroing lastUpdateTime differs from the OK path, which stamps the current time.
        AppContext.getInstance().lastUpdateTime = 0;
    }

    /**
     * Called only from the Back path after the next screen is shown; it also nulls AppContext's
     * teamList field and asks for garbage collection twice.
     */
    private void clearData()
    {
        matches = null;
        listener = null;
        pendingScreen = null;
        AppContext.getInstance().teamList = null;
        System.gc();
        Runtime.getRuntime().gc();
    }
}
