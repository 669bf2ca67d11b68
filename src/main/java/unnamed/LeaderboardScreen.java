/*
 * Shows one server-supplied page of leaderboard rows, each a name and points, as a scrollable
 * list, and lets the user move to the next or previous page through a small popup menu. load
 * parses the server reply into entries and the page count. render lazily builds a Paginator from
 * those entries and draws the visible window, while handleKey and handleCommand drive scrolling,
 * the popup and page requests. The isLoading flag in AppContext acts here as "page popup is open":
 * the minimize command sets it, and select, cancel, FIRE and back clear it. A page change saves
 * the current page and entries, drops the paginator and asks Scheduler for the new page; load
 * shows the screen only if handle has recorded the request thread.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LeaderboardScreen extends Screen
  implements StreamLoader
{
  /**
   * ScoreEntry objects in server order; null until a reply with at least one row arrives.
   */
  private Vector entries = null;
  /**
   * 1-based; compared against pageCount to choose the popup labels.
   */
  private int currentPage = 1;
  private String[] pageMenuLabels = null;
  public int marginX = 5;
  public int cursorY = 2;

  /**
   * Built on first render from entries; applyPageChange sets it back to null so the next page gets
   * a fresh one sized to its own row count.
   */
  private Paginator paginator = null;
  /**
   * Request thread registered through handle; stopping it means clearing its running flag and
   * dropping the reference.
   */
  private ServerRequestThread callback = null;

  private int pageCount = 0;
  private int rowCount = 0;

  /**
   * Page and entries in force before the latest page change, put back by close; -1 and null mean
   * no change has been made yet.
   */
  private int savedPage = -1;
  private Vector savedEntries = null;
  /**
   * Rows asked of the server per page, computed once on the first page change and never below 10.
   */
  private int rowsPerScreen = -1;
  /**
   * Index into pageMenuLabels; reset to 0 each time the popup opens.
   */
  private int selectedIndex = 0;
  
  private String pageLabel=null;

  /**
   * Builds page menu entries from the current position: only "Next" on page 1 and only "Previous"
   * on the last page. selectedIndex indexes this array.
   */
  public final void activate() {
    if (pageCount > 1)
    {
      if (currentPage == 1)
        pageMenuLabels = new String[] { "Next" };
      else if (currentPage == pageCount)
        pageMenuLabels = new String[] { "Previous" };
      else {
        pageMenuLabels = new String[] { "Next", "Previous" };
      }
      // With several pages the soft keys depend on whether the popup is open: select and cancel
      // act on it, otherwise minimize opens it and back leaves. With one page there is nothing to
      // page to, so only back is offered.
      if (AppContext.getInstance().isLoading)
        AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().selectCommand, AppContext.getInstance().cancelCommand, true);
      else
        AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().minimizeCommand, AppContext.getInstance().backCommand, true);
    }
    else {
      AppContext.getInstance().canvas.setSoftKeys(null, AppContext.getInstance().backCommand, true);
    }
  }

  public final void paint(Graphics g) {
    // The popup is drawn over whatever render left in the back buffer, at originX, with
    // selectedIndex highlighted.
    if (AppContext.getInstance().isLoading)
      AppContext.getInstance().drawMenuPopup(g, pageMenuLabels, originX, selectedIndex);
  }

  /**
   * With the menu open, up and down move the selection; otherwise they scroll rows.
   */
  public final void handleKey(int keyCode)
  {
    switch (AppContext.getInstance().canvas.getGameAction(keyCode)) {
    case Canvas.UP:
      if ((AppContext.getInstance().isLoading) && (selectedIndex > 0)) {
        selectedIndex -= 1;
        display.refresh();
        return;
      }
      // Scroll only when the popup is closed, a list has been laid out and rows are hidden above.
      if ((AppContext.getInstance().isLoading) || (paginator == null) || (paginator.offset <= 0)) break;
      paginator.scrollUp();
      needsRedraw = true;
      display.refresh();
      return;
    case Canvas.DOWN:
      // pageMenuLabels stays null with a single page, but this path needs isLoading, which only the
      // menu command sets, and that command exists only with several pages.
      if ((AppContext.getInstance().isLoading) && (selectedIndex < pageMenuLabels.length - 1)) {
        selectedIndex += 1;
        display.refresh();
        return;
      }
      // Likewise, scrolling down stops once the window's end reaches the last entry.
      if ((AppContext.getInstance().isLoading) || (paginator == null) || (paginator.end >= paginator.count)) break;
      paginator.scrollDown();
      needsRedraw = true;
      display.refresh();
      break;
    // FIRE confirms the popup selection just as the select command does.
    case Canvas.FIRE:
      if (!AppContext.getInstance().isLoading) break;
      applyPageChange();
    }
  }

  public final void handleKeyReleased(int keyCode)
  {
  }

  public final void handleCommand(ScreenCommand cmd)
  {
    if (cmd == AppContext.getInstance().backCommand) {
      // Leaving resets the shared loading flags and drops the cached leaderboard, so the next
      // visit fetches again.
      AppContext.getInstance().canvas.show(AppContext.getInstance().getMainMenuScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
      AppContext.hasLoadedData = false;
      AppContext.getInstance().isLoading = false;
      AppContext.getInstance().cricketLeaderboard = null;
    }
    else
    {
      if (cmd == AppContext.getInstance().okCommand) {
        // OK acts only while a request is marked pending: it sends the user to the registration
        // form and stops the live request.
        if (AppContext.isRequestPending) {
          AppContext.isRequestPending = false;
          AppContext.getInstance().canvas.show(AppContext.getInstance().getRegistrationForm(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
          if (callback == null) return;
          callback.running = false;
          callback = null; return;
        }
        return;
      }if (cmd == AppContext.getInstance().updateCommand) {
        AppContext.getInstance().canvas.menuOpen = false;
        AppContext.getInstance().sendPlatformRequest();
        return;
      }if (cmd == AppContext.getInstance().selectCommand) {
        AppContext.getInstance().isLoading = false;
        display.refresh();
        applyPageChange();
      }
      else if (cmd == AppContext.getInstance().minimizeCommand) {
        // Opens the page popup on its first label; a running network timer is stopped and the live
        // request released.
        selectedIndex = 0;
        AppContext.getInstance().isLoading = true;

        if (AppContext.getInstance().getNetwork().running) {
          AppContext.getInstance().getNetwork().stopTimer();
          if (callback != null) {
            callback.running = false;
            callback = null;
          }
        }

        display.refresh();
      }
      else if (cmd == AppContext.getInstance().cancelCommand) {
        // Cancel closes whichever is open, popup first, then the canvas menu; with neither open it
        // stops the network timer. In every branch the live request is released.
        if (AppContext.getInstance().isLoading)
        {
          AppContext.getInstance().isLoading = false;
          needsRedraw = true;
        }
        else if (!AppContext.getInstance().canvas.menuOpen)
        {
          AppContext.getInstance().getNetwork().stopTimer();
        } else if (AppContext.getInstance().canvas.menuOpen) {
          AppContext.getInstance().canvas.menuOpen = false;
          needsRedraw = true;
        }
        if (callback != null) {
          callback.running = false;
          callback = null;
        }
        display.refresh();
      } else {
        // Commands not handled here go to the canvas.
        AppContext.getInstance().canvas.handleCommand(cmd);
      }
    }
  }

  public final Image render(Graphics g) {
    // Drawing happens only when flagged; otherwise the previous back buffer is returned unchanged,
    // so a state change must set needsRedraw before display.refresh.
    if (needsRedraw) {
      // Clear the content area to white.
      g.setColor(16777215);
      g.fillRect(0, 0, super.getContentWidth(), super.getContentHeight());

      cursorY = 1;
      drawList(g);

      if ((paginator != null) && (paginator.scrollable)) {
        // The scrollbar starts below the two header lines (bold height + 5, plus bold height + 3),
        // 4 pixels from the right edge.
        AppContext.getInstance().drawVerticalTiles(g, super.getContentWidth() - 4, AppContext.getInstance().getBoldFont().getHeight() + 5 + AppContext.getInstance().getBoldFont().getHeight() + 3, paginator.trackLength, paginator.step, paginator.thumbY);
      }
      needsRedraw = false;
    }
    return AppContext.getInstance().canvas.backBuffer;
  }

  private void drawList(Graphics g) {
    if ((paginator == null) && (entries != null)) {
      // The list area is the content height minus the page-title and column-header lines, and each
      // row is counted as bold font height plus 2. Example: content height 200 and bold height 14
      // give a 164-pixel track and 164 / 16 = 10 visible rows.
      paginator = new Paginator(entries.size(), super.getContentHeight() - (AppContext.getInstance().getBoldFont().getHeight() + 5 + AppContext.getInstance().getBoldFont().getHeight() + 3), (super.getContentHeight() - (AppContext.getInstance().getBoldFont().getHeight() + 5 + AppContext.getInstance().getBoldFont().getHeight() + 3)) / (AppContext.getInstance().getBoldFont().getHeight() + 2));
    }

    g.setColor(0);
    // Checked after the paginator is built, so an empty or missing list shows "No data" without
    // using it.
    if ((entries == null) || (entries.size() == 0))
    {
      BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
      TextUtil.drawText("No data", marginX, cursorY, g);
      return;
    }

    g.setFont(AppContext.getInstance().getBoldFont());

    
    // Centered title, e.g. "Page 2 of 5".
    pageLabel = new StringBuffer().append("Page ").append(currentPage).append(" of ").append(pageCount).toString();
    g.drawString(pageLabel, (super.getContentWidth() - g.getFont().stringWidth(pageLabel)) / 2, cursorY + 1, 0);

    cursorY += g.getFont().getHeight() + 2;

    g.drawString("User", marginX, cursorY, 0);

    g.drawString("Points", super.getContentWidth() - g.getFont().stringWidth("Points") - 15, cursorY, 0);
    cursorY += AppContext.getInstance().getBoldFont().getHeight() + 4;

    g.setFont(AppContext.getInstance().getPlainFont());

    ScoreEntry entry = null;
    // Only the paginator's window, offset up to end - 1, is drawn. Indexes are absolute, so the
    // shading below stays with the same rows while scrolling.
    for (int i = paginator.offset; i < paginator.end; i++) {
      entry = (ScoreEntry)entries.elementAt(i);
      
      // Odd rows get a light grey stripe.
      if (i % 2 == 1) {
        g.setColor(14671839);

        g.fillRect(marginX - 2, cursorY - 1, super.getContentWidth() - 10, AppContext.getInstance().getPlainFont().getHeight() + 1);
      }

      g.setColor(0);
      g.setFont(AppContext.getInstance().getPlainFont());

      // Clip the name so a long one stops short of the points column; the clip is reset right
      // after so the points are not cut off.
      g.setClip(marginX, cursorY - 1, super.getContentWidth() - g.getFont().stringWidth("Points") - 30, g.getFont().getHeight() + 2);

      g.drawString(entry.name, marginX, cursorY, 0);

      g.setClip(0, 0, super.getContentWidth(), super.getContentHeight());

      g.drawString(Integer.toString(entry.points), super.getContentWidth() - AppContext.getInstance().getTahomaBoldFont().stringWidth("Points"), cursorY, 0);
      cursorY += AppContext.getInstance().getPlainFont().getHeight() + 2;
    }
  }

  /**
   * Reply format, all read through StreamCodec: a result code, then on success the page count, the
   * row count and that many name/points pairs. Otherwise it holds an error code, title and
   * message, plus one extra URL string for codes 12 and 22.
   */
  public final void load(InputStream in)
  {
    StreamCodec codec = new StreamCodec();
    try {
      int resultCode = codec.readInt(in);
      ScoreEntry entry;
      if (resultCode != 1) {
        int errorCode = codec.readInt(in);
        String title = codec.readString(in);
        String alertMessage = codec.readString(in);
        if (errorCode == 12)
          AppContext.platformRequestUrl = codec.readString(in);
        else if (errorCode == 22) {
          AppContext.getInstance().canvas.url = codec.readString(in);
        }
        // A failed reply ends the live request and zeroes lastUpdateTime before showing the error
        // and returning to the main menu.
        if (callback != null) {
          callback.running = false;
          AppContext.getInstance().lastUpdateTime = 0L;
          callback = null;
        }
        AppContext.getInstance().getMessageBox().show(errorCode, title, alertMessage, true);
        AppContext.getInstance().canvas.show(AppContext.getInstance().getMainMenuScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());

        return;
      }
      pageCount = codec.readInt(in);
      // A non-positive page count leaves the previous entries in place and the screen not shown.
      if (pageCount <= 0) {
        return;
      }
      rowCount = codec.readInt(in);
      // With zero rows, entries is not replaced, so the previous list stays.
      if (rowCount > 0) {
        entries = new Vector();
      }
      for (int i = 0; i < rowCount; i++) {
        entry = new ScoreEntry();
        entry.name = codec.readString(in);
        entry.points = codec.readInt(in);
        entries.addElement(entry);
      }
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
      callback = null;
      AppContext.getInstance().getMessageBox().show(5, "Info", "Leader board is not available. Please retry later.", true);
      AppContext.getInstance().canvas.show(AppContext.getInstance().getMainMenuScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
      return;
    }

    // Only a load that has a live request shows this leaderboard screen; a load with no live
    // request just keeps the data.
    if (callback == null) {
      return;
    }
    needsRedraw = true;
    AppContext.getInstance().canvas.show(AppContext.getInstance().getLeaderboardScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
  }

  /**
   * Ends the live request, then puts back the page number and entries saved by the latest
   * applyPageChange, so afterwards the screen holds the page that was current before that change.
   */
  public final void close()
  {
    if (callback != null) {
      callback.running = false;
      AppContext.getInstance().lastUpdateTime = 0L;
      callback = null;
    }
    if (savedPage != -1) {
      currentPage = savedPage;
    }
    if (savedEntries != null)
      entries = savedEntries;
  }

  /**
   * Labels map to indexes by position: index 0 is "Previous" only on the last page and "Next"
   * otherwise, and index 1 is always "Previous". Example: with 3 pages, page 3's popup holds only
   * "Previous", so index 0 moves to page 2; on page 2, index 1 moves to page 1.
   */
  private void applyPageChange()
  {
    // Dropping the paginator makes the next render size a new one to whatever rows arrive.
    paginator = null;
    savedPage = currentPage;
    savedEntries = entries;
    AppContext.getInstance().isLoading = false;
    if (rowsPerScreen == -1) {
      // Same header height as drawList, but using the Tahoma bold line height for the second line;
      // at least 10 rows are requested even on short screens.
      rowsPerScreen = (super.getContentHeight() - (AppContext.getInstance().getBoldFont().getHeight() + 5 + AppContext.getInstance().getTahomaBoldFont().lineHeight + 3)) / (AppContext.getInstance().getBoldFont().getHeight() + 2);
      if (rowsPerScreen < 10) {
        rowsPerScreen = 10;
      }
    }
    switch (selectedIndex) {
    case 0:
      if (currentPage == pageCount)
        currentPage -= 1;
      else {
        currentPage += 1;
      }
      Scheduler.fetchLeaderBoard(AppContext.getInstance().getLeaderboardScreen(), currentPage, rowsPerScreen);
      break;
    case 1:
      currentPage -= 1;
      Scheduler.fetchLeaderBoard(AppContext.getInstance().getLeaderboardScreen(), currentPage, rowsPerScreen);
    }
  }

  /**
   * Receives the thread carrying the page request; load shows the screen only while this is set.
   */
  public final void handle(ServerRequestThread thread)
  {
    callback = thread;
  }

  /**
   * One leaderboard row as read by load.
   */
  private static final class ScoreEntry
  {
    public String name = null;
    public int points = 0;

    private ScoreEntry()
    {
    }
  }
}
