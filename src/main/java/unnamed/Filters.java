/*
 * Shows one page of quiz results from the server, with a highlighted row that the up and down keys
 * move and a popup for switching pages. load() parses a reply into rows, points and rank. It shows
 * the screen only if handle() has stored a request thread that nothing has abandoned since.
 * render() draws the header, the page label and the rows in the pager's window, and refills
 * tickerAnimator with the selected row's two lines. The shared AppContext.isLoading flag marks the
 * page popup as open: keys then move selectedIndex instead of selectedRow, and fire or select runs
 * changePage(), which asks Scheduler.fetchMyPoints for another page.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paged quiz-result list with a movable selected row; the selected row is drawn taller with two
 * text lines handed to tickerAnimator.
 */
public final class Filters
extends Screen implements StreamLoader {
    /**
     * Stays -1 until a reply is parsed; render prints it in the "My Points" header on the right.
     */
    private int myPoints = -1;
    private Vector rows = null;
    public int marginX = 5;
    public int drawY = 2;
    private Paginator pager = null;
    private ServerRequestThread callback = null;
    private int pageCount = 0;
    private int totalItems = 0;
    private int currentPage = 1;
    /**
     * changePage() snapshots rows and currentPage into savedRows and savedPage, and close() later
     * copies them back.
     */
    private Vector savedRows = null;
    private String myRank = null;
    private String[] pageMenuLabels = null;
    private int savedPage = -1;
    /**
     * Page size sent with each page request; changePage() computes it once and never lets it go
     * below 10.
     */
    private int rowsPerPage = -1;
    /**
     * Index into pageMenuLabels of the highlighted popup entry; minimize resets it to 0, and
     * changePage() uses it to pick the direction.
     */
    private int selectedIndex = 0;
    private String pageLabel = null;
    private QuizResult currentEntry = null;
    /**
     * Absolute index into rows, not relative to pager.offset; render compares it with the loop
     * index i.
     */
    private int selectedRow = 0;
    public String rowText = null;
    /**
     * Height of the small row background plus the 1-pixel gap that render adds after each small
     * row.
     */
    private int rowHeight = AppContext.getInstance().getImageAssets().getLiveSmallBg().getHeight() + 1;

    @Override
    public final void activate() {
        // The labels follow the position: page 1 offers only "Next", the last page only
        // "Previous", any page between offers both, e.g. page 2 of 3 gives {"Next", "Previous"}.
        // With one page or none there is no popup, and only back is offered.
        if (this.pageCount > 1) {
            if (this.currentPage == 1) {
                this.pageMenuLabels = new String[]{"Next"};
            } else if (this.currentPage == this.pageCount) {
                this.pageMenuLabels = new String[]{"Previous"};
            } else {
                this.pageMenuLabels = new String[]{"Next", "Previous"};
            }
            // While the popup is open the soft keys become select and cancel, otherwise minimize
            // (which opens it) and back.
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
        // The page popup is drawn over the content only while it is open.
        if (AppContext.getInstance().isLoading) {
            AppContext.getInstance().drawMenuPopup(g, this.pageMenuLabels, this.originX, this.selectedIndex);
        }
    }

    @Override
    public final void handleKey(int keyCode) {
        switch (AppContext.getInstance().canvas.getGameAction(keyCode)) {
            case Canvas.UP: {
                // With the popup open, up only moves the popup highlight and stops at its first
                // entry.
                if (AppContext.getInstance().isLoading && this.selectedIndex > 0) {
                    --this.selectedIndex;
                    this.display.refresh();
                    break;
                }
                // Otherwise the selection moves up, and the window scrolls once the selection
                // passes above it, e.g. offset 3 and selectedRow 3 gives selectedRow 2 and one
                // scrollUp().
                if (AppContext.getInstance().isLoading || this.selectedRow <= 0) break;
                --this.selectedRow;
                if (this.selectedRow < this.pager.offset) {
                    this.pager.scrollUp();
                }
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
                // With no rows no pager is built, and down does nothing.
                if (AppContext.getInstance().isLoading || this.pager == null) break;
                // The selection stops at the last row, pager.count - 1; pager.end is exclusive, so
                // reaching it means the row is just below the window, and the window scrolls only
                // when the pager says it can.
                if (this.selectedRow < this.pager.count - 1) {
                    ++this.selectedRow;
                    if (this.selectedRow >= this.pager.end && this.pager.scrollable) {
                        this.pager.scrollDown();
                    }
                }
                this.needsRedraw = true;
                this.display.refresh();
                break;
            }
            // Fire acts only while the popup is open, and changePage() reads selectedIndex to
            // choose the page.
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
        // Back returns to the main menu and resets paging to page 1; resetSelection() drops the
        // pager so a later visit rebuilds it.
        if (command == AppContext.getInstance().backCommand) {
            // This screen's row items are removed from tickerAnimator before another screen is shown.
            if (AppContext.getInstance().tickerAnimator != null) {
                AppContext.getInstance().tickerAnimator.stop();
            }
            AppContext.getInstance().canvas.show(AppContext.getInstance().getMainMenuScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            this.currentPage = 1;
            AppContext.hasLoadedData = false;
            AppContext.getInstance().isLoading = false;
            AppContext.getInstance().cricketLeaderboard = null;
            this.resetSelection();
        } else if (command == AppContext.getInstance().okCommand) {
            // OK does something only while AppContext.isRequestPending is set: it clears that
            // flag, opens the registration form and ends any running request by clearing its
            // running flag.
            if (AppContext.isRequestPending) {
                AppContext.isRequestPending = false;
                AppContext.getInstance().canvas.show(AppContext.getInstance().getRegistrationForm(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                if (this.callback != null) {
                    this.callback.running = false;
                    this.callback = null;
                }
            }
        } else if (command == AppContext.getInstance().updateCommand) {
            // Update closes the canvas menu and hands over to AppContext.sendPlatformRequest().
            AppContext.getInstance().canvas.menuOpen = false;
            AppContext.getInstance().sendPlatformRequest();
        } else if (command == AppContext.getInstance().selectCommand) {
            // Select closes the popup before changePage() so activate() offers the normal soft
            // keys again.
            AppContext.getInstance().isLoading = false;
            this.changePage();
        } else if (command == AppContext.getInstance().minimizeCommand) {
            // Minimize opens the popup at its first entry; if the network timer is running it is
            // stopped and the current request is abandoned.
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
            // Cancel closes the popup if it is open, else stops the network timer when the canvas
            // menu is closed, else closes the menu; in every branch any pending request is
            // abandoned.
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
        // Everything below is drawn only when needsRedraw is set; otherwise the back buffer is
        // returned as it is, apart from the scroll bar.
        if (this.needsRedraw) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, this.getContentWidth(), this.getContentHeight());
            this.drawY = 1;
            // Zero rows, or no reply parsed yet, gives only "No data" at y = 10.
            if (this.rows == null || this.rows.size() == 0) {
                this.drawY = 10;
                TextUtil.drawText("No data", 5, this.drawY, g);
            } else {
                BitmapFont.activeFont = AppContext.getInstance().getImpactFont();
                if (!this.myRank.equals("")) {
                    TextUtil.drawText(new StringBuffer().append("My Rank: ").append(this.myRank).toString(), this.marginX, this.drawY, g);
                }
                // The points text is right-aligned: x is the content width minus the margin minus
                // the text's width in the Impact font.
                TextUtil.drawText(new StringBuffer().append("My Points: ").append(this.myPoints).toString(), this.getContentWidth() - this.marginX - BitmapFont.activeFont.stringWidth(new StringBuffer().append("My Points: ").append(this.myPoints).toString()), this.drawY, g);
                this.drawY += BitmapFont.activeFont.lineHeight + 1;
                if (this.rows != null) {
                    g.setColor(0);
                    g.setFont(AppContext.getInstance().getBoldFont());
                    this.pageLabel = new StringBuffer().append("Page ").append(this.currentPage).append(" of ").append(this.pageCount).toString();
                    g.drawString(this.pageLabel, (this.getContentWidth() - g.getFont().stringWidth(this.pageLabel)) / 2, this.drawY, 0);
                    this.drawY += g.getFont().getHeight() + 2;
                    // The ticker is stopped before the rows are drawn, and the selected row's two
                    // items are added and the ticker restarted inside the loop.
                    if (AppContext.getInstance().tickerAnimator != null) {
                        AppContext.getInstance().tickerAnimator.stop();
                    }
                    // The pager is built once per row set; changePage() and resetSelection() null
                    // it. The visible row count leaves room for the taller selected row, e.g.
                    // height 300, drawY 40, big background 40 and small 20 give (300 - 20 - 40) /
                    // 20 = 12 rows.
                    if (this.pager == null && this.rows != null) {
                        this.pager = new Paginator(this.rows.size(), this.getContentHeight() - this.drawY, (this.getContentHeight() - (AppContext.getInstance().getImageAssets().getLiveBigBg().getHeight() - AppContext.getInstance().getImageAssets().getLiveSmallBg().getHeight()) - this.drawY) / AppContext.getInstance().getImageAssets().getLiveSmallBg().getHeight());
                    }
                    BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
                    // Only the pager's window, offset up to but not including end, is drawn.
                    for (int i = this.pager.offset; i < this.pager.end; ++i) {
                        this.currentEntry = (QuizResult)this.rows.elementAt(i);
                        // The selected row gets the big background and two ticker lines, title
                        // with info and then quiz type with result. The ticker items' y values add
                        // the ccHeader height, the same offset this screen is shown at through
                        // canvas.show.
                        if (i == this.selectedRow) {
                            g.drawImage(AppContext.getInstance().getImageAssets().getLiveBigBg(), 0, this.drawY, 0);
                            this.rowText = new StringBuffer().append(this.currentEntry.title).append("    ").append(this.currentEntry.info).toString();
                            int rowY = this.drawY;
                            MenuItem item = new MenuItem(this.rowText, this.marginX, rowY + 2 + AppContext.getInstance().getImageAssets().getCcHeader().getHeight(), this.getContentWidth() - 5 - this.marginX, BitmapFont.activeFont.lineHeight + 2, BitmapFont.activeFont, 0, (byte) 0);
                            // The second line starts one font line plus 2 below the row's top.
                            int secondLineY = rowY + BitmapFont.activeFont.lineHeight + 2;
                            AppContext.getInstance().tickerAnimator.addItem(item);
                            this.rowText = new StringBuffer().append("Quiz type: ").append(this.currentEntry.quizType).append("     ").append("Result: ").append(this.currentEntry.result).toString();
                            item = new MenuItem(this.rowText, this.marginX, secondLineY + 1 + AppContext.getInstance().getImageAssets().getCcHeader().getHeight(), this.getContentWidth() - 5 - this.marginX, BitmapFont.activeFont.lineHeight + 2, BitmapFont.activeFont, 0, (byte) 0);
                            AppContext.getInstance().tickerAnimator.addItem(item);
                            AppContext.getInstance().tickerAnimator.start();
                            // The next row starts below the big background plus a 1-pixel gap.
                            this.drawY += AppContext.getInstance().getImageAssets().getLiveBigBg().getHeight() + 1;
                        } else {
                            // Other rows are drawn directly with the small background, starting 1
                            // pixel higher. The title and info text is clipped to the row width
                            // and centred vertically.
                            g.drawImage(AppContext.getInstance().getImageAssets().getLiveSmallBg(), 0, this.drawY - 1, 0);
                            g.setClip(this.marginX, this.drawY + (this.rowHeight - 1 - BitmapFont.activeFont.lineHeight) / 2, this.getContentWidth() - 5 - this.marginX, BitmapFont.activeFont.lineHeight + 2);
                            this.rowText = new StringBuffer().append(this.currentEntry.title).append("    ").append(this.currentEntry.info).toString();
                            TextUtil.drawText(this.rowText, this.marginX, this.drawY + (AppContext.getInstance().getImageAssets().getLiveSmallBg().getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
                            // The clip is reset to the full content area so later rows and the
                            // scroll bar are not cut off.
                            g.setClip(0, 0, this.getContentWidth(), this.getContentHeight());
                            this.drawY += AppContext.getInstance().getImageAssets().getLiveSmallBg().getHeight() + 1;
                        }
                    }
                }
            }
            // Cleared only after a full draw, so key handlers and load() must set it again to
            // force the next full draw.
            this.needsRedraw = false;
        }
        // The scroll bar is drawn on every call, also when nothing else is redrawn; its top is one
        // bold line + 3 plus one Impact-font line + 1.
        if (this.pager != null && this.pager.scrollable) {
            AppContext.getInstance().drawVerticalTiles(g, this.getContentWidth() - 4, AppContext.getInstance().getBoldFont().getHeight() + 3 + AppContext.getInstance().getImpactFont().lineHeight + 1, this.pager.trackLength, this.pager.step, this.pager.thumbY);
        }
        return AppContext.getInstance().canvas.backBuffer;
    }

    private void resetSelection() {
        this.selectedRow = 0;
        this.pager = null;
        AppContext.getInstance().cricketFilters = null;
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
                // Codes 12 and 22 carry one more string after the message, stored in
                // AppContext.platformRequestUrl or canvas.url.
                if (code == 12) {
                    AppContext.platformRequestUrl = codec.readString(in);
                } else if (code == 22) {
                    AppContext.getInstance().canvas.url = codec.readString(in);
                }
                // An error ends the pending request and sets lastUpdateTime to 0 before the
                // message box and the main menu are shown.
                if (this.callback != null) {
                    this.callback.running = false;
                    AppContext.getInstance().lastUpdateTime = 0;
                    this.callback = null;
                }
                AppContext.getInstance().getMessageBox().show(code, title, message, true);
                AppContext.getInstance().canvas.show(AppContext.getInstance().getMainMenuScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                return;
            }
            // After status 1 the reply holds pageCount, then the item count (only if pageCount >
            // 0), then for each item the strings info, title, quizType and result in that order,
            // then the points as an int and the rank as a string.
            this.pageCount = codec.readInt(in);
            // A reply with no pages carries no item count and no rows.
            this.totalItems = 0;
            if (this.pageCount > 0) {
                this.totalItems = codec.readInt(in);
            }
            // rows is always replaced, so an empty reply still leaves an empty Vector, which
            // render shows as "No data".
            this.rows = new Vector();
            for (int i = 0; i < this.totalItems; ++i) {
                this.currentEntry = new QuizResult();
                this.currentEntry.info = codec.readString(in);
                this.currentEntry.title = codec.readString(in);
                this.currentEntry.quizType = codec.readString(in);
                this.currentEntry.result = codec.readString(in);
                this.rows.addElement(this.currentEntry);
            }
            this.myPoints = codec.readInt(in);
            this.myRank = codec.readString(in);
            // If no request thread is stored, for example because cancel abandoned it, the parsed
            // data is kept but the screen is not shown.
            if (this.callback == null) {
                return;
            }
            this.needsRedraw = true;
            AppContext.getInstance().canvas.show(AppContext.getInstance().getFilters(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
        }
        catch (Exception ex) {
            ex.printStackTrace();
            AppContext.getInstance().getMessageBox().show(5, "Info", "My Points info is not available. Please retry later.", true);
            AppContext.getInstance().canvas.show(AppContext.getInstance().getMainMenuScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
        }
    }

    @Override
    public final void close() {
        // An active request is abandoned, its lastUpdateTime reset and the selection moved back to
        // the first row.
        if (this.callback != null) {
            this.selectedRow = 0;
            this.callback.running = false;
            AppContext.getInstance().lastUpdateTime = 0;
            this.callback = null;
        }
        // Once changePage() has run, the page number and rows it saved are copied back.
        if (this.savedPage != -1) {
            this.currentPage = this.savedPage;
        }
        if (this.savedRows != null) {
            this.rows = this.savedRows;
        }
    }

    @Override
    public final void handle(ServerRequestThread request) {
        // The stored thread both lets load() show the screen and is what cancel, minimize, OK and
        // close() stop by clearing its running flag.
        this.callback = request;
    }

    private void changePage() {
        // Dropping the pager makes render build a new one for the new page's rows; the current
        // page and rows are saved first for close().
        this.pager = null;
        this.savedPage = this.currentPage;
        this.savedRows = this.rows;
        this.selectedRow = 0;
        AppContext.getInstance().isLoading = false;
        if (this.rowsPerPage == -1) {
            // Computed on the first page change only: content height minus two bold lines and 3
            // pixels, divided by the small row pitch. For example, height 300 and a bold height of
            // 15 give (300 - 33) / 21 = 12, and a result under 10 is raised to 10.
            this.rowsPerPage = (this.getContentHeight() - (AppContext.getInstance().getBoldFont().getHeight() + 2 + AppContext.getInstance().getBoldFont().getHeight() + 1)) / (AppContext.getInstance().getImageAssets().getLiveSmallBg().getHeight() + 1);
            if (this.rowsPerPage < 10) {
                this.rowsPerPage = 10;
            }
        }
        // Entry 0 is "Next" except on the last page, where the only label is "Previous"; so page 3
        // of 3 with entry 0 requests page 2. Entry 1 exists only on middle pages and is always
        // "Previous".
        switch (this.selectedIndex) {
            case 0: {
                if (this.currentPage == this.pageCount) {
                    --this.currentPage;
                } else {
                    ++this.currentPage;
                }
                Scheduler.fetchMyPoints(this, this.currentPage, this.rowsPerPage);
                break;
            }
            case 1: {
                --this.currentPage;
                Scheduler.fetchMyPoints(this, this.currentPage, this.rowsPerPage);
            }
        }
    }
}
