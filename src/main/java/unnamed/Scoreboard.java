/*
 * Shows one page of a season leaderboard as user name and points columns. The up and down keys
 * scroll the visible window rather than moving a selection. load() parses a reply into Entry items
 * and, when a request thread was stored through handle(), shows AppContext's scoreboard screen.
 * The page popup works through the shared AppContext.isLoading flag, as in the other result
 * screens: while it is open, keys move selectedIndex, and fire or select runs changePage(), which
 * asks Scheduler.fetchLeaderBoardBySeries for another page of seasonId. close() copies back the
 * page number and items that changePage() saved.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Scoreboard
extends Screen implements StreamLoader {
    public int marginX = 5;
    public int drawY = 2;
    private Paginator pager = null;
    private ServerRequestThread callback = null;
    private int pageCount = 0;
    private int itemCount = 0;
    private int currentPage = 1;
    private String[] pageMenuLabels = null;
    private int savedPage = -1;
    /**
     * Snapshot of items taken by changePage() and copied back by close().
     */
    private Vector savedItems = null;
    private int rowsPerPage = -1;
    private int selectedIndex = 0;
    /**
     * Season sent with every page request made by changePage().
     */
    public int seasonId = 0;
    /**
     * Stays null until a reply with at least one item is parsed; render then shows "No data".
     */
    private Vector items = null;
    private String pageLabel = null;

    @Override
    public final void activate() {
        // Page 1 offers "Next", the last page "Previous", middle pages both; with one page or
        // none, only back is offered.
        if (this.pageCount > 1) {
            if (this.currentPage == 1) {
                this.pageMenuLabels = new String[]{"Next"};
            } else if (this.currentPage == this.pageCount) {
                this.pageMenuLabels = new String[]{"Previous"};
            } else {
                this.pageMenuLabels = new String[]{"Next", "Previous"};
            }
            // With the popup open the soft keys are select and cancel, otherwise minimize and
            // back.
            if (AppContext.getInstance().isLoading) {
                AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().selectCommand, AppContext.getInstance().cancelCommand, true);
            } else {
                AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().minimizeCommand, AppContext.getInstance().backCommand, true);
            }
        } else {
            AppContext.getInstance().canvas.setSoftKeys(null, AppContext.getInstance().backCommand, true);
        }
    }

    @Override
    public final void paint(Graphics g) {
        // The popup is drawn over the back buffer only while isLoading is set.
        if (AppContext.getInstance().isLoading) {
            AppContext.getInstance().drawMenuPopup(g, this.pageMenuLabels, this.originX, this.selectedIndex);
        }
    }

    @Override
    public final void handleKey(int keyCode) {
        switch (AppContext.getInstance().canvas.getGameAction(keyCode)) {
            case Canvas.UP: {
                // With the popup open, up moves only its highlight and stops at the first entry.
                if (AppContext.getInstance().isLoading && this.selectedIndex > 0) {
                    --this.selectedIndex;
                    this.display.refresh();
                    break;
                }
                // Otherwise up scrolls the window back one step while it is not at the top; with
                // no items there is no pager, and up does nothing.
                if (AppContext.getInstance().isLoading || this.pager == null || this.pager.offset <= 0) break;
                this.pager.scrollUp();
                this.needsRedraw = true;
                this.display.refresh();
                break;
            }
            case Canvas.DOWN: {
                // The popup highlight stops at the last label.
                if (AppContext.getInstance().isLoading && this.selectedIndex < this.pageMenuLabels.length - 1) {
                    ++this.selectedIndex;
                    this.display.refresh();
                    break;
                }
                // With the popup open down goes no further; otherwise it stops once the visible
                // window already ends at the last item, and does nothing without items (no pager).
                if (AppContext.getInstance().isLoading || this.pager == null || this.pager.end >= this.pager.count) break;
                this.pager.scrollDown();
                this.needsRedraw = true;
                this.display.refresh();
                break;
            }
            // Fire runs the highlighted popup entry through changePage(), only while the popup
            // is open.
            case Canvas.FIRE: {
                if (!AppContext.getInstance().isLoading) break;
                this.changePage();
            }
        }
    }

    @Override
    public final void handleKeyReleased(int keyCode) {
    }

    @Override
    public final void handleCommand(ScreenCommand command) {
        if (command == AppContext.getInstance().backCommand) {
            // Leaving drops this instance through AppContext.cricketScoreboard so a fresh one is used
            // next time.
            AppContext.getInstance().canvas.show(AppContext.getInstance().getSeasonListScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            AppContext.hasLoadedData = false;
            AppContext.getInstance().isLoading = false;
            AppContext.getInstance().cricketScoreboard = null;
        } else if (command == AppContext.getInstance().okCommand) {
            // OK here only abandons the pending request.
            if (this.callback != null) {
                this.callback.running = false;
                this.callback = null;
            }
        } else if (command == AppContext.getInstance().selectCommand) {
            // Select closes the popup and refreshes before changePage() starts the next request.
            AppContext.getInstance().isLoading = false;
            this.display.refresh();
            this.changePage();
        } else if (command == AppContext.getInstance().minimizeCommand) {
            // Minimize opens the popup at its first entry and, if the network timer is running,
            // stops it and abandons the request.
            this.selectedIndex = 0;
            AppContext.getInstance().isLoading = true;
            if (AppContext.getInstance().getNetwork().running) {
                AppContext.getInstance().getNetwork().stopTimer();
                if (this.callback != null) {
                    this.callback.running = false;
                    this.callback = null;
                }
            }
            this.display.refresh();
        } else if (command == AppContext.getInstance().cancelCommand) {
            // Cancel closes the popup, or else stops the network timer when the canvas menu is
            // closed, or else closes that menu; any pending request is dropped in all three cases.
            if (AppContext.getInstance().isLoading) {
                AppContext.getInstance().isLoading = false;
                this.needsRedraw = true;
            } else if (!AppContext.getInstance().canvas.menuOpen) {
                AppContext.getInstance().getNetwork().stopTimer();
            } else if (AppContext.getInstance().canvas.menuOpen) {
                AppContext.getInstance().canvas.menuOpen = false;
                this.needsRedraw = true;
            }
            if (this.callback != null) {
                this.callback.running = false;
                this.callback = null;
            }
            this.display.refresh();
        } else {
            AppContext.getInstance().canvas.handleCommand(command);
        }
    }

    @Override
    public final Image render(Graphics g) {
        if (this.needsRedraw) {
            // Built lazily for the current items: the viewport is the content height minus two
            // bold lines and 8 pixels, split into rows of a bold line plus 2. For example, height
            // 300 and a bold height of 15 give a 262-pixel viewport and 262 / 17 = 15 rows.
            if (this.pager == null && this.items != null) {
                this.pager = new Paginator(this.items.size(), this.getContentHeight() - (AppContext.getInstance().getBoldFont().getHeight() + 5 + AppContext.getInstance().getBoldFont().getHeight() + 3), (this.getContentHeight() - (AppContext.getInstance().getBoldFont().getHeight() + 5 + AppContext.getInstance().getBoldFont().getHeight() + 3)) / (AppContext.getInstance().getBoldFont().getHeight() + 2));
            }
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, this.getContentWidth(), this.getContentHeight());
            this.drawY = 1;
            g.setColor(0);
            g.setFont(AppContext.getInstance().getBoldFont());
            this.pageLabel = new StringBuffer().append("Page ").append(this.currentPage).append(" of ").append(this.pageCount).toString();
            // The page label is centred and drawn 1 pixel lower than drawY.
            g.drawString(this.pageLabel, (this.getContentWidth() - g.getFont().stringWidth(this.pageLabel)) / 2, this.drawY + 1, 0);
            this.drawY += g.getFont().getHeight() + 2;
            // Column headings: "User" at the margin and "Points" 15 pixels in from the right edge.
            g.drawString("User", this.marginX, this.drawY, 0);
            g.drawString("Points", this.getContentWidth() - g.getFont().stringWidth("Points") - 15, this.drawY, 0);
            // The advance uses whichever bitmap font is active at this point, not the bold font
            // just drawn.
            this.drawY += BitmapFont.activeFont.lineHeight + 4;
            g.setFont(AppContext.getInstance().getPlainFont());
            if (this.items != null) {
                for (int i = this.pager.offset; i < this.pager.end; ++i) {
                    Entry entry = (Entry)this.items.elementAt(i);
                    // Odd item indexes get a light grey band; the index is absolute, so the
                    // banding stays with each item while scrolling.
                    if (i % 2 == 1) {
                        g.setColor(0xDFDFDF);
                        g.fillRect(this.marginX - 2, this.drawY - 1, this.getContentWidth() - 10, AppContext.getInstance().getPlainFont().getHeight() + 1);
                    }
                    g.setColor(0);
                    g.setFont(AppContext.getInstance().getPlainFont());
                    // The name is clipped so it ends before the points column, at the content
                    // width minus the width of "Points" minus 30.
                    g.setClip(this.marginX, this.drawY - 1, this.getContentWidth() - g.getFont().stringWidth("Points") - 30, g.getFont().getHeight() + 2);
                    g.drawString(entry.name, this.marginX, this.drawY, 0);
                    g.setClip(0, 0, this.getContentWidth(), this.getContentHeight());
                    // Points start 2 pixels to the right of where the "Points" width, measured in
                    // the active bitmap font, ends at the right edge.
                    g.drawString(Integer.toString(entry.points), this.getContentWidth() - BitmapFont.activeFont.stringWidth("Points") + 2, this.drawY, 0);
                    this.drawY += AppContext.getInstance().getPlainFont().getHeight() + 2;
                }
            } else {
                BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
                TextUtil.drawText("No data", this.marginX, this.drawY, g);
            }
            // The scroll bar starts at the same header height subtracted when the pager was built.
            if (this.pager != null && this.pager.scrollable) {
                AppContext.getInstance().drawVerticalTiles(g, this.getContentWidth() - 4, AppContext.getInstance().getBoldFont().getHeight() + 5 + AppContext.getInstance().getBoldFont().getHeight() + 3, this.pager.trackLength, this.pager.step, this.pager.thumbY);
            }
            this.needsRedraw = false;
        }
        return AppContext.getInstance().canvas.backBuffer;
    }

    public final void load(InputStream in) {
        StreamCodec codec = new StreamCodec();
        try {
            int statusCode;
            // any status other than 1 carries an error message instead of data
            if ((statusCode = codec.readInt(in)) != 1) {
                int code = codec.readInt(in);
                String title = codec.readString(in);
                String message = codec.readString(in);
                if (code == 12) {
                    AppContext.platformRequestUrl = codec.readString(in);
                } else if (code == 22) {
                    AppContext.getInstance().canvas.url = codec.readString(in);
                }
                // An error ends the request and resets lastUpdateTime.
                if (this.callback != null) {
                    this.callback.running = false;
                    AppContext.getInstance().lastUpdateTime = 0;
                    this.callback = null;
                }
                AppContext.getInstance().getMessageBox().show(code, title, message, true);
                AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu, 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                return;
            }
            // After status 1 the reply holds pageCount, then (only if pageCount > 0) the item
            // count and a name string and points int for each item.
            this.pageCount = codec.readInt(in);
            if (this.pageCount > 0) {
                this.itemCount = codec.readInt(in);
                // A new Vector is made only when there are items; with zero items, items keeps its
                // earlier value.
                if (this.itemCount > 0) {
                    this.items = new Vector();
                }
                for (int i = 0; i < this.itemCount; ++i) {
                    Entry entry = new Entry();
                    entry.name = codec.readString(in);
                    entry.points = codec.readInt(in);
                    this.items.addElement(entry);
                }
            }
            // Without a stored request thread the items are kept but the screen is not shown.
            if (this.callback == null) {
                return;
            }
            this.needsRedraw = true;
            AppContext.getInstance().canvas.show(AppContext.getInstance().getScoreboard(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
        }
        catch (IOException ex) {
            ex.printStackTrace();
            this.callback = null;
        }
    }

    @Override
    public final void close() {
        // An active request is stopped and lastUpdateTime reset to 0.
        if (this.callback != null) {
            this.callback.running = false;
            AppContext.getInstance().lastUpdateTime = 0;
            this.callback = null;
        }
        // Once changePage() has run, its saved page number and items are copied back.
        if (this.savedPage != -1) {
            this.currentPage = this.savedPage;
        }
        if (this.savedItems != null) {
            this.items = this.savedItems;
        }
    }

    @Override
    public final void handle(ServerRequestThread request) {
        // The stored thread lets load() show the screen and is what the other handlers stop by
        // clearing its running flag.
        this.callback = request;
    }

    private void changePage() {
        // The pager is dropped so render rebuilds it for the next page's items; the current page
        // and items are saved for close().
        this.pager = null;
        this.savedPage = this.currentPage;
        this.savedItems = this.items;
        AppContext.getInstance().isLoading = false;
        if (this.rowsPerPage == -1) {
            // Computed once: content height minus a bold line, 5, one Tahoma bold line and 3,
            // divided by a bold line plus 2. For example, height 300, bold 15 and Tahoma 14 give
            // (300 - 37) / 17 = 15, and anything under 10 becomes 10.
            this.rowsPerPage = (this.getContentHeight() - (AppContext.getInstance().getBoldFont().getHeight() + 5 + AppContext.getInstance().getTahomaBoldFont().lineHeight + 3)) / (AppContext.getInstance().getBoldFont().getHeight() + 2);
            if (this.rowsPerPage < 10) {
                this.rowsPerPage = 10;
            }
        }
        // Entry 0 is "Next" except on the last page, where only "Previous" is offered, so that
        // case steps back; entry 1 appears only on middle pages and means "Previous".
        switch (this.selectedIndex) {
            case 0: {
                if (this.currentPage == this.pageCount) {
                    --this.currentPage;
                } else {
                    ++this.currentPage;
                }
                Scheduler.fetchLeaderBoardBySeries(AppContext.getInstance().getScoreboard(), this.currentPage, this.rowsPerPage, this.seasonId);
                break;
            }
            case 1: {
                --this.currentPage;
                Scheduler.fetchLeaderBoardBySeries(AppContext.getInstance().getScoreboard(), this.currentPage, this.rowsPerPage, this.seasonId);
            }
        }
    }

    /**
     * One leaderboard line: a user name and an integer score.
     */
    private static class Entry {
        public String name = null;
        public int points = 0;
    }
}
