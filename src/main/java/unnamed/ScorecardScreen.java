/*
 * Shows a cricket scorecard one innings at a time. load() parses a response stream into a list of
 * innings with batters, bowlers, extras and fall of wickets. buildRows() flattens the shown
 * innings into a row vector, and render() draws the visible slice of it through a Paginator, with
 * header, carousel and footer. handleKey() and handleCommand() move the selection, expand rows,
 * switch innings and run a tab popup that starts other fetches. State is shared through the
 * AppContext singleton and its ticker animator. inningsList must be loaded before render(), and
 * returnScreen must be set before activate() or going back.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Receives the response through load(InputStream) and its request thread through handle();
 * render() draws into the canvas back buffer and returns that buffer.
 */
public final class ScorecardScreen extends Screen implements StreamLoader {
    /**
     * Vertical drawing cursor for the current frame. render() resets it and each row drawer
     * advances it by the height it used, so rows must be drawn top to bottom in order.
     */
    private int drawY;

    /**
     * Index into rows of the highlighted entry. The UP/DOWN skips keep it on a batter or bowler,
     * and it returns to startRow whenever rows are rebuilt or the innings changes.
     */
    public int currentRow;

    /**
     * One row is the height of the normal row background plus one pixel. An expanded row takes
     * three of these, and the visible row count is derived from this value.
     */
    private int rowHeight = AppContext.getInstance().getImageAssets().getFullscoreCardNormal().getHeight() + 1;
    /**
     * Position in inningsList of the innings shown. LEFT and RIGHT keep it within 0 to size-1, and
     * buildRows encodes it into the extras marker.
     */
    private int inningsIndex = 0;

    private int leftMargin;
    /**
     * Lowest index UP may move the selection to; the constructor overrides this initial value with
     * 0.
     */
    private int firstRow = 2;
    private int topOffset = 0;
    private int startRow = 0;
    /**
     * Whether the selected row is drawn as a three-row detail panel. Any navigation clears it, and
     * FIRE toggles it unless notExpandable is set.
     */
    private boolean rowExpanded = true;
    /**
     * Set only between the header setup and the footer inside render(); while it is true, neither
     * row drawing nor the footer stops the ticker animator.
     */
    private boolean overlayDrawn = false;
    /**
     * Read only by the OK command; while it is true the page state is not reset.
     */
    private boolean needsRefresh = true;

    /**
     * Paging window over rows (offset, end, count). It is nulled whenever rows or the selection
     * reset, so that render() rebuilds it for the current row count and height.
     */
    public Paginator rowScroller = null;
    /**
     * Rows of the shown innings: every batter entry, then the string "5" plus inningsIndex for
     * extras, then "4" for the bowling header, then every bowler row. Null makes render() rebuild
     * it.
     */
    private Vector rows = null;
    /**
     * Innings from the last load() that parsed completely; a failed parse leaves it unchanged.
     */
    private CategoryList inningsList = null;
    /**
     * Innings whose header and fall-of-wickets footer are drawn. buildRows and render set it from
     * inningsIndex, and an extras row sets it again from its marker.
     */
    private MatchInfo currentInnings = null;

    /**
     * Carousel with one entry per innings. It is built on the first render after data is set, and
     * LEFT/RIGHT keep it in step with inningsIndex.
     */
    private ItemCarousel inningsView = null;

    /**
     * Static screen to return to. activate() and returnToPrevious() dereference it, and
     * clearData() nulls it, so it must be set again before each use.
     */
    public static Screen returnScreen = null;

    /**
     * Recomputed while the selected row is drawn: true for a batter with empty status or a bowler
     * with overs "0". While true, FIRE cannot expand the row.
     */
    public boolean notExpandable = false;

    /**
     * Match passed to the highlights and match-info fetches started from the popup.
     */
    public int matchId = -1;

    /**
     * Highlighted entry in tabNames while the popup is open: 0 opens highlights and 1 opens match
     * info in openSelected().
     */
    private int tabIndex = 0;
    public String[] tabNames = {"Highlights", "Match Info"};

    /**
     * Request thread feeding this screen. Every stop path clears its running flag and then drops
     * this reference.
     */
    public ServerRequestThread listener = null;

    /**
     * Rows start topOffset pixels down, below the impact-font innings title and the innings
     * carousel.
     */
    public ScorecardScreen() {
        leftMargin = originX + 5;
        startRow = 0;
        firstRow = 0;
        topOffset = BitmapFont.getImpactFont().lineHeight + 37;
    }

    /**
     * Matches commands by identity against AppContext's command objects; any command not matched
     * here is passed to the canvas.
     */
    public final void handleCommand(ScreenCommand command) {
        // Back collapses and resets the selection, returns to the previous screen, then drops all
        // scorecard data.
        if (command == AppContext.getInstance().backCommand) {
            AppContext.getInstance().tickerAnimator.stop();
            rowExpanded = false;
            AppContext.hasLoadedData = false;
            currentRow = startRow;
            AppContext.getInstance().tickerAnimator.stop();
            // Must run before clearData(), which nulls returnScreen; returnToPrevious()
            // dereferences it.
            returnToPrevious();
            rowScroller = null;
            clearData();
            return;
        }
        if (command == AppContext.getInstance().selectCommand) {
            openSelected();
            return;
        }
        // Cancel first closes the tab popup, which is open while AppContext's isLoading flag is
        // set. Otherwise it stops the network timer, ends the request thread through close() and
        // zeroes lastUpdateTime.
        if (command == AppContext.getInstance().cancelCommand) {
            if (AppContext.getInstance().isLoading) {
                AppContext.getInstance().isLoading = false;
                needsRedraw = true;
                super.display.refresh();
                return;
            }
            AppContext.getInstance().getNetwork().stopTimer();
            needsRedraw = true;
            close();
            super.display.refresh();
            return;
        }
        // Minimize opens the tab popup with the first tab highlighted. If a network fetch is
        // running, it also stops that fetch's timer and the request thread.
        if (command == AppContext.getInstance().minimizeCommand) {
            tabIndex = 0;
            AppContext.getInstance().isLoading = true;
            if (AppContext.getInstance().getNetwork().running) {
                AppContext.getInstance().getNetwork().stopTimer();
                listener.running = false;
                listener = null;
            }
            super.display.refresh();
            return;
        }
        // OK closes the canvas menu. If a request was flagged as pending, it clears that flag
        // before showing the registration form.
        if (command == AppContext.getInstance().okCommand) {
            AppContext.getInstance().canvas.menuOpen = false;
            super.display.refresh();
            if (!needsRefresh) {
                AppContext.getInstance().getPageState().reset();
            }
            if (AppContext.isRequestPending) {
                AppContext.isRequestPending = false;
                // Shows the registration form below the title image when a request was flagged as
                // pending.
                AppContext.getInstance().canvas.show(AppContext.getInstance().getRegistrationForm(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                return;
            }
            return;
        }
        AppContext.getInstance().canvas.handleCommand(command);
    }

    /**
     * Keys are ignored while the canvas menu is open, a network fetch runs or a redraw is still
     * pending. Cases that break reach the shared redraw and refresh at the end; cases that return
     * have already refreshed or changed nothing.
     */
    public final void handleKey(int keyCode) {
        if (!AppContext.getInstance().canvas.menuOpen && !AppContext.getInstance().getNetwork().running && !needsRedraw) {
            switch (AppContext.getInstance().canvas.getGameAction(keyCode)) {
                // With the popup open, FIRE opens the highlighted tab; otherwise it toggles
                // expansion of the selected row unless the row is marked not expandable.
                case Canvas.FIRE:
                    if (AppContext.getInstance().isLoading) {
                        openSelected();
                        return;
                    }
                    if (!notExpandable) {
                        if (rowExpanded) {
                            rowExpanded = false;
                            break;
                        } else {
                            rowExpanded = true;
                            break;
                        }
                    }
                    return;
                // UP moves the popup highlight while the popup is open. Otherwise it collapses any
                // expanded row and moves the selection up.
                case Canvas.UP:
                    if (AppContext.getInstance().isLoading && tabIndex > 0) {
                        tabIndex--;
                        super.display.refresh();
                        return;
                    }
                    if (!AppContext.getInstance().isLoading) {
                        rowExpanded = false;
                        if (currentRow > firstRow) {
                            currentRow--;
                            // Stepping up from the first bowler lands on the "4" bowling header,
                            // and two more steps skip it and the extras marker; with three
                            // batters, for example, 5 -> 4 -> 2.
                            if (rows.elementAt(currentRow).toString().startsWith("4")) {
                                currentRow-=2;
                            }
                            // Scrolls until the new selection is inside the visible window.
                            while (currentRow < rowScroller.offset) {
                                rowScroller.scrollUp();
                            }
                            needsRedraw = true;
                            super.display.refresh();
                            return;
                        }
                        // At the top allowed row with earlier rows hidden, UP only scrolls the
                        // view.
                        if (currentRow == firstRow && rowScroller.offset > 0) {
                            rowScroller.scrollUp();
                            break;
                        }
                    }
                    return;
                case Canvas.DOWN:
                    if (AppContext.getInstance().isLoading && tabIndex < tabNames.length - 1) {
                        tabIndex++;
                        super.display.refresh();
                        return;
                    }
                    if (!AppContext.getInstance().isLoading) {
                        rowExpanded = false;
                        // DOWN stops at the last row; count is the rows.size() given to the
                        // Paginator.
                        if (currentRow < rowScroller.count - 1) {
                            currentRow++;
                            // Moving down from the last batter lands on the extras marker. Adding
                            // two skips it and the bowling header, landing on the first bowler,
                            // for example 2 -> 3 -> 5. With no bowler after the header the
                            // selection stays on the last batter.
                            if (rows.elementAt(currentRow).toString().startsWith("5")) {
                                currentRow += currentRow + 2 < rowScroller.count ? 2 : -1;
                            }
                            // Scrolls until the selection is before end, the first index past the
                            // visible window.
                            while (currentRow >= rowScroller.end) {
                                rowScroller.scrollDown();
                            }
                            needsRedraw = true;
                            super.display.refresh();
                            return;
                        }
                        return;
                    }
                    return;
                // LEFT and RIGHT always step the carousel, but step the innings only within
                // bounds. Nulling rows makes render() rebuild them for the new innings, and
                // nulling rowScroller resets scrolling even at a bound.
                case Canvas.LEFT:
                    if (!AppContext.getInstance().isLoading) {
                        rowExpanded = false;
                        inningsView.movePrevious();
                        if (inningsIndex > 0) {
                            inningsIndex--;
                            rows = null;
                        }
                        rowScroller = null;
                        currentRow = startRow;
                        AppContext.getInstance().isLoading = false;
                        break;
                    }
                    return;
                case Canvas.RIGHT:
                    if (!AppContext.getInstance().isLoading) {
                        rowExpanded = false;
                        inningsView.moveNext();
                        if (inningsIndex < inningsList.size - 1) {
                            inningsIndex++;
                            rows = null;
                        }
                        currentRow = startRow;
                        rowScroller = null;
                        AppContext.getInstance().isLoading = false;
                        break;
                    }
                    return;
                default:
                    return;
            }
            needsRedraw = true;
            super.display.refresh();
        }
    }

    /**
     * Rebuilds rows for inningsList[inningsIndex] and resets the selection; inningsList must be
     * set. For example, 11 batters and 5 bowlers give 18 rows: batters 0-10, extras marker 11,
     * bowling header 12, bowlers 13-17.
     */
    private Vector buildRows() {
        currentRow = startRow;
        rows = new Vector();
        rows.removeAllElements();
        currentInnings = (MatchInfo) inningsList.get(inningsIndex);
        int batterCount = currentInnings.batters.size();

        for (int idx = 0; idx < batterCount; idx++) {
            rows.addElement(currentInnings.batters.elementAt(idx));
        }
        // The digits after "5" carry the innings index, which the extras row parses to find its
        // innings.
        rows.addElement("5" + inningsIndex);
        rows.addElement("4");

        for (int bowlerCount = currentInnings.bowlers.size(), idx = 0; idx < bowlerCount; idx++) {
            rows.addElement(currentInnings.bowlers.elementAt(idx));
        }
        return rows;
    }

    /**
     * Draws only when needsRedraw is set, and always returns the canvas back buffer, so an
     * unchanged frame is returned as is. Steps run in order: header and carousel, then the visible
     * rows from drawY = topOffset, then the footer and scrollbar.
     */
    public final Image render(Graphics graphics) {
        if (needsRedraw) {
            // Clears the content area to white (0xFFFFFF).
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, getContentWidth(), getContentHeight());
            drawY = 7;

            currentInnings = (MatchInfo) inningsList.get(inningsIndex);

            // Innings title header
            BitmapFont.activeFont = AppContext.getInstance().getImpactFont();
            BitmapFont.activeFont.rowOffset = 0;
            MenuItem controlItem = null;
            // Header reads status:total/wickets; for example, status "X", total 150 and wickets 4
            // give "X:150/4".
            String header = currentInnings.status + ":" + currentInnings.total + "/" + currentInnings.wickets;

            // Marks that the ticker animator already holds this frame's header item, so the footer
            // step and the batter overlay do not clear it. The flag is reset after the footer.
            overlayDrawn = true;
            AppContext.getInstance().tickerAnimator.stop();
            // The header is a ticker item, so its y adds the title image height. Its width leaves
            // room for the overs text drawn at getItemHeight()*7-15.
            controlItem = new MenuItem(header, leftMargin + 5, AppContext.getInstance().getImageAssets().getCcHeader().getHeight() + drawY, getContentWidth() - (AppContext.getInstance().canvas.getItemHeight() * 7 - 15) + leftMargin + 3, BitmapFont.activeFont.lineHeight + 2, BitmapFont.activeFont, 0, (byte) 1);

            AppContext.getInstance().tickerAnimator.addItem(controlItem);
            AppContext.getInstance().tickerAnimator.addItem(controlItem);

            TextUtil.drawText("Ovs:" + currentInnings.overs, AppContext.getInstance().canvas.getItemHeight() * 7 - 15, drawY, graphics);

            // A team index of 26 gets the 1-based innings number as a text label. Any other index
            // gets a 20-pixel-wide slice of the flags strip, taken at teamIndex*20.
            if (inningsView == null) {
                inningsView = new ItemCarousel(0, drawY + AppContext.getInstance().getImpactFont().lineHeight + 7, getContentWidth(), getContentHeight(), AppContext.getInstance().getImpactFont());

                int i = 0;
                for (int count = inningsList.size; i < count; i++) {
                    MatchInfo inn = (MatchInfo) inningsList.get(i);
                    if (AppContext.getInstance().getTeamIndex(inn.title) == 26) {
                        inningsView.addItem(i, null, (i + 1)+"");
                    } else {
                        inningsView.addItem(i, Image.createImage(AppContext.getInstance().getImageAssets().getFlags(), AppContext.getInstance().getTeamIndex(inn.title) * 20, 0, 20, AppContext.getInstance().getImageAssets().getFlags().getHeight(), 0), "");
                    }
                }
            }

            if (rows == null) {
                rows = buildRows();
            }

            inningsView.render(graphics);
            drawY = topOffset;

            // Build rowScroller if null
            if (rowScroller == null) {
                // Visible rows are the free height divided by rowHeight. For example, content
                // height 300, topOffset 50, footer image 20 and rowHeight 21 give 230 / 21 = 10
                // rows.
                rowScroller = new Paginator(rows.size(), getContentHeight() - topOffset - AppContext.getInstance().getImageAssets().getFullscoreCardNormal().getHeight(), (getContentHeight() - topOffset - AppContext.getInstance().getImageAssets().getFullscoreCardNormal().getHeight()) / rowHeight);
            }

            // Draw visible rows
            for (int i = rowScroller.offset; i < rowScroller.end; i++) {
                Object row;

                if ((row = rows.elementAt(i)) instanceof PlayerEntry) {
                    drawBatterRow(graphics, row, i);
                } else if (rows.elementAt(i) instanceof BowlerRow) {
                    drawBowlerRow(graphics, row, i);
                } else {
                    String rowString;
                    int rowType = 7;

                    // Marker strings are typed by their first character. A string starting with
                    // none of 1, 3, 5 or 6 is parsed whole, which is how "4" becomes the bowling
                    // header.
                    if ((rowString = rows.elementAt(i).toString()).startsWith("1")) {
                        rowType = 1;
                    } else if (rowString.startsWith("3")) {
                        rowType = 3;
                    } else if (rowString.startsWith("5")) {
                        rowType = 5;
                    } else if (rowString.startsWith("6")) {
                        rowType = 6;
                    } else {
                        rowType = Integer.parseInt(rowString);
                    }

                    // Left edge that centres a block two bat-icon widths plus 25 pixels wide; only
                    // the team-name rows use it.
                    int centreOffset = (getContentWidth() - 3 - (AppContext.getInstance().getImageAssets().getBatIcon().getWidth() + AppContext.getInstance().getImageAssets().getBatIcon().getWidth() + 25)) / 2;

                    switch (rowType) {
                        case 1: // Team name row
                            BitmapFont.activeFont = AppContext.getInstance().getImpactFont();
                            BitmapFont.activeFont.rowOffset = 0;
                            // Drops the leading type digit to leave the team name used for the
                            // flag lookup and the label.
                            rowString = rowString.substring(1, rowString.length());
                            graphics.drawRegion(AppContext.getInstance().getImageAssets().getFlags(), AppContext.getInstance().getTeamIndex(rowString) * 20, 0, 20, AppContext.getInstance().getImageAssets().getFlags().getHeight(), 0, centreOffset, drawY, 0);
                            TextUtil.drawText(rowString, centreOffset + 20 + 5, drawY + 3, graphics);
                            graphics.drawImage(AppContext.getInstance().getImageAssets().getBatIcon(), centreOffset + 20 + 5 + 25, drawY - 1, 0);
                            drawY = drawY + rowHeight + 5;
                            break;

                        case 2: // Header row (Name R...)
                            BitmapFont.activeFont = AppContext.getInstance().getNokiaFont();
                            BitmapFont.activeFont.rowOffset = 0;
                            TextUtil.drawText("Name", leftMargin + 5, drawY + rowHeight, graphics);
                            // R(B) sits in the same column as the batter scores.
                            TextUtil.drawText("R(B)", AppContext.getInstance().canvas.getItemHeight() * 8 - 10, drawY + 1, graphics);
                            drawY += rowHeight;
                            break;

                        case 3: // Team name row
                            BitmapFont.activeFont = AppContext.getInstance().getImpactFont();
                            BitmapFont.activeFont.rowOffset = 0;
                            rowString = rowString.substring(1, rowString.length());
                            graphics.drawRegion(AppContext.getInstance().getImageAssets().getFlags(), AppContext.getInstance().getTeamIndex(rowString) * 20, 0, 20, AppContext.getInstance().getImageAssets().getFlags().getHeight(), 0, centreOffset, drawY, 0);
                            TextUtil.drawText(rowString, centreOffset + 20 + 5, drawY + 3, graphics);
                            graphics.drawImage(AppContext.getInstance().getImageAssets().getBallIcon(), centreOffset + 20 + 5 + 25, drawY, 0);
                            drawY = drawY + rowHeight + 3;
                            break;

                        case 4: // Header row (Bowling W/R...)
                            BitmapFont.activeFont = AppContext.getInstance().getNokiaFont();
                            BitmapFont.activeFont.rowOffset = 0;
                            TextUtil.drawText("Bowling", leftMargin + 4, drawY + 8, graphics);
                            drawY += rowHeight;
                            // After drawY advances, W/R is lifted by a line height plus two, so it
                            // stays on the Bowling row.
                            TextUtil.drawText("W/R", AppContext.getInstance().canvas.getItemHeight() * 8 - 10, drawY - BitmapFont.activeFont.lineHeight - 2, graphics);
                            break;

                        case 5: // Extras row
                            // This local shadows the field of the same name and holds the index
                            // encoded after the "5".
                            int inningsIndex = Integer.parseInt(rowString.substring(1, rowString.length()));
                            // Overwrites currentInnings, which the footer below reads for fallOfWickets
                            // after the loop.
                            currentInnings = (MatchInfo) inningsList.get(inningsIndex);
                            drawExtras(graphics, currentInnings);
                            break;

                        case 6: // Innings score row
                            int headerInningsIndex = Integer.parseInt(rowString.substring(1, rowString.length()));
                            currentInnings = (MatchInfo) inningsList.get(headerInningsIndex);
                            drawInningsHeader(graphics, currentInnings);
                            break;

                        default:
                            break;
                    }
                }
            }

            // The normal row image is drawn again as the fall-of-wickets band at the bottom of the
            // content area.
            graphics.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardNormal(), 0, getContentHeight() - AppContext.getInstance().getImageAssets().getFullscoreCardNormal().getHeight(), 0);
            BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
            BitmapFont.activeFont.rowOffset = 0;
            TextUtil.drawText("Fall of wickets:", leftMargin + 4, getContentHeight() - AppContext.getInstance().getImageAssets().getFullscoreCardNormal().getHeight() + 3, graphics);
            BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
            BitmapFont.activeFont.rowOffset = 0;

            // Creates footer area
            if (!overlayDrawn) {
                AppContext.getInstance().tickerAnimator.stop();
            }else {
                overlayDrawn = false;
            }

            // Fall-of-wickets text scrolls in the ticker just right of the bold label; like the
            // header item, its y adds the title image height.
            MenuItem scrollItem = new MenuItem(currentInnings.fallOfWickets, leftMargin + 4 + AppContext.getInstance().getTahomaBoldFont().stringWidth("Fall of wickets:") + 2, AppContext.getInstance().getImageAssets().getCcHeader().getHeight() + getContentHeight() - AppContext.getInstance().getImageAssets().getFullscoreCardNormal().getHeight() + 5, getContentWidth() - 10 - AppContext.getInstance().getTahomaBoldFont().stringWidth("Fall of wickets:") - 4 - leftMargin, BitmapFont.activeFont.lineHeight + 2, BitmapFont.activeFont, 0, (byte) 0);

            AppContext.getInstance().tickerAnimator.addItem(scrollItem);

            AppContext.getInstance().tickerAnimator.start();

            // The scrollbar is drawn only when the Paginator reports more rows than fit.
            if (rowScroller.scrollable) {
                AppContext.getInstance().drawVerticalTiles(graphics, getContentWidth() - 4, topOffset, rowScroller.trackLength, rowScroller.step, rowScroller.thumbY);
            }

            needsRedraw = false;
        }
        return AppContext.getInstance().canvas.backBuffer;
    }

    /**
     * Draws one batter at drawY. A collapsed row takes rowHeight+1 pixels. The expanded selected
     * row takes three rowHeights: name and runs(balls), then the status in the ticker, then 4s, 6s
     * and strike rate.
     */
    private void drawBatterRow(Graphics graphics, Object row, int rowIndex) {
        PlayerEntry batter = (PlayerEntry) row;

        BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
        BitmapFont.activeFont.rowOffset = 0;

        if (currentRow == rowIndex) {

            // A batter with an empty status has no detail view; notExpandable then makes fire leave
            // the row unexpanded.
            if (batter.status.equals("")) {
                notExpandable = true;
            } else {
                notExpandable = false;
            }

            // Pulls an expanded row near the bottom up so that all three lines stay in the window.
            // For example, end 10 and currentRow 9 give remaining 1 and a two-row shift;
            // currentRow 7 gives remaining 3 and no shift.
            if (rowExpanded && currentRow == rowIndex && currentRow >= rowScroller.end - 3) {
                int remaining = rowScroller.end - currentRow;
                drawY -= rowHeight * (3 - remaining);
            }

            if (rowExpanded) {
                graphics.drawImage(AppContext.getInstance().getImageAssets().getLiveBigBg(), leftMargin + 2, drawY, 0);
            } else {
                graphics.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(), leftMargin + 2, drawY, 0);
            }
            BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
            BitmapFont.activeFont.rowOffset = 0;

        } else {
            BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();

            BitmapFont.activeFont.rowOffset = 0;
            graphics.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardNormal(), leftMargin + 2, drawY, 0);
        }

        // Compact path for unselected, collapsed or status-less rows. Bold marks the selected row,
        // and the score is left out when status is empty.
        if (currentRow != rowIndex || !rowExpanded || batter.status.equals("")) {
            BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();

            if (rowIndex == currentRow) {
                BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
            }

            BitmapFont.activeFont.rowOffset = 0;
            TextUtil.drawText(batter.name, leftMargin + 4, drawY + 5, graphics);

            BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
            BitmapFont.activeFont.rowOffset = 0;

            if (!batter.status.equals("")) {
                TextUtil.drawText(batter.runs + "(" + batter.balls + ")", AppContext.getInstance().canvas.getItemHeight() * 8 - 10, drawY + 5, graphics);
            }
            drawY = drawY + rowHeight + 1;
            return;
        }

        TextUtil.drawText(batter.name, leftMargin + 4, drawY + 5, graphics);
        BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
        BitmapFont.activeFont.rowOffset = 0;

        if (!batter.status.equals("")) {
            TextUtil.drawText(batter.runs + "(" + batter.balls + ")", AppContext.getInstance().canvas.getItemHeight() * 8 - 10, drawY + 5, graphics);
        }

        // When called from render() overlayDrawn is true, so the header item already in the ticker
        // is kept and the status item is added beside it.
        if (!overlayDrawn) {
            AppContext.getInstance().tickerAnimator.stop();
        }

        // The status scrolls on the second line. Its y adds the title image height, the offset at
        // which this screen is shown, as the header item does.
        MenuItem overlay = new MenuItem(batter.status, leftMargin + 5, drawY + 5 + AppContext.getInstance().getTahomaNormalFont().lineHeight + 5 + AppContext.getInstance().getImageAssets().getCcHeader().getHeight(), getContentWidth() - 12, AppContext.getInstance().getTahomaNormalFont().lineHeight + 2, AppContext.getInstance().getTahomaNormalFont(), 0, (byte) 0);

        AppContext.getInstance().tickerAnimator.addItem(overlay);

        BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
        BitmapFont.activeFont.rowOffset = 0;
        int rowX = leftMargin + 5;
        // Third line: two line heights plus padding below the top of the row.
        int rowY = drawY + 5 + 2 * (BitmapFont.activeFont.lineHeight + 5);

        // Labels are bold and values normal, and x advances by each measured width so the fields
        // pack from left to right.
        TextUtil.drawText("4s :", rowX, rowY, graphics);
        rowX += BitmapFont.activeFont.stringWidth("4s :") + 5;
        BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
        BitmapFont.activeFont.rowOffset = 0;

        TextUtil.drawText(batter.fours, rowX, rowY + 1, graphics);
        rowX += BitmapFont.activeFont.stringWidth(batter.fours) + 10;
        BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
        BitmapFont.activeFont.rowOffset = 0;

        TextUtil.drawText("6s :", rowX, rowY, graphics);
        rowX += BitmapFont.activeFont.stringWidth("6s :") + 5;
        BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
        BitmapFont.activeFont.rowOffset = 0;

        TextUtil.drawText(batter.sixes, rowX, rowY + 1, graphics);
        rowX += BitmapFont.activeFont.stringWidth(batter.sixes) + 10;
        BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
        BitmapFont.activeFont.rowOffset = 0;

        TextUtil.drawText("SR :", rowX, rowY, graphics);
        rowX += BitmapFont.activeFont.stringWidth("SR :") + 5;
        BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
        BitmapFont.activeFont.rowOffset = 0;

        TextUtil.drawText(batter.strikeRate, rowX, rowY + 1, graphics);
        drawY += rowHeight * 3;
    }

    /**
     * Follows the batter layout. A bowler whose overs are "0" cannot expand, and runs/wickets is
     * shown only when wickets is non-empty. The expanded row shows overs and maidens on line two
     * and no-balls, wides and economy on line three.
     */
    private void drawBowlerRow(Graphics graphics, Object row, int rowIndex) {
        BowlerRow bowler = (BowlerRow) row;

        BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
        BitmapFont.activeFont.rowOffset = 0;

        if (currentRow == rowIndex) {

            if (bowler.overs.equals("0")) {
                notExpandable = true;
            } else {
                notExpandable = false;
            }

            if (rowExpanded && currentRow == rowIndex && currentRow >= rowScroller.end - 3) {
                int remaining = rowScroller.end - currentRow;
                drawY -= rowHeight * (3 - remaining);
            }

            if (rowExpanded) {
                graphics.drawImage(AppContext.getInstance().getImageAssets().getLiveBigBg(), leftMargin + 2, drawY, 0);
            } else {
                graphics.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(), leftMargin + 2, drawY, 0);
            }

            BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
            BitmapFont.activeFont.rowOffset = 0;

        } else {
            BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
            BitmapFont.activeFont.rowOffset = 0;
            graphics.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardNormal(), leftMargin + 2, drawY, 0);
        }

        // Compact path for unselected, collapsed or zero-over rows; only the name and the
        // runs/wickets figure are drawn.
        if (currentRow != rowIndex || !rowExpanded || bowler.overs.equals("0")) {
            BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();

            if (rowIndex == currentRow) {
                BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
            }
            BitmapFont.activeFont.rowOffset = 0;

            TextUtil.drawText(bowler.name, leftMargin + 4, drawY + 5, graphics);

            BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
            BitmapFont.activeFont.rowOffset = 0;

            if (bowler.wickets.length() > 0) {
                TextUtil.drawText(bowler.runs + "/" + bowler.wickets, AppContext.getInstance().canvas.getItemHeight() * 8 - 10, drawY + 5, graphics);
            }
            drawY = drawY + rowHeight + 1;
            return;
        }

        TextUtil.drawText(bowler.name, leftMargin + 4, drawY + 5, graphics);
        BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
        BitmapFont.activeFont.rowOffset = 0;

        if (bowler.wickets.length() > 0) {
            TextUtil.drawText(bowler.runs + "/" + bowler.wickets, AppContext.getInstance().canvas.getItemHeight() * 8 - 10, drawY + 5, graphics);
        }

        BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
        BitmapFont.activeFont.rowOffset = 0;
        int rowX = leftMargin + 5;
        int rowY = drawY + 5 + (BitmapFont.activeFont.lineHeight + 5);

        TextUtil.drawText("Ovs :", rowX, rowY, graphics);
        rowX += BitmapFont.activeFont.stringWidth("Ovs :") + 5;
        BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
        BitmapFont.activeFont.rowOffset = 0;

        TextUtil.drawText(bowler.overs, rowX, rowY + 1, graphics);
        // Maidens aligns to the score column instead of packing after the overs value.
        rowX = AppContext.getInstance().canvas.getItemHeight() * 8 - 10;
        BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
        BitmapFont.activeFont.rowOffset = 0;

        TextUtil.drawText("M :", rowX, rowY, graphics);
        rowX += BitmapFont.activeFont.stringWidth("M :") + 5;
        BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
        BitmapFont.activeFont.rowOffset = 0;

        TextUtil.drawText(bowler.maidens, rowX, rowY + 1, graphics);
        BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
        BitmapFont.activeFont.rowOffset = 0;
        rowX = leftMargin + 5;

        // The third line starts again at the left edge, one line height lower.
        rowY = rowY + (BitmapFont.activeFont.lineHeight + 5);
        TextUtil.drawText("NB :", rowX, rowY, graphics);

        rowX += BitmapFont.activeFont.stringWidth("NB :") + 5;
        BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
        BitmapFont.activeFont.rowOffset = 0;

        TextUtil.drawText(bowler.noBalls, rowX, rowY + 1, graphics);
        rowX += BitmapFont.activeFont.stringWidth(bowler.noBalls) + 10;
        BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
        BitmapFont.activeFont.rowOffset = 0;

        TextUtil.drawText("W :", rowX, rowY, graphics);
        rowX += BitmapFont.activeFont.stringWidth("W :") + 5;
        BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
        BitmapFont.activeFont.rowOffset = 0;

        TextUtil.drawText(bowler.wides, rowX, rowY + 1, graphics);
        rowX += BitmapFont.activeFont.stringWidth(bowler.wides) + 10;
        BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
        BitmapFont.activeFont.rowOffset = 0;

        TextUtil.drawText("Eco. :", rowX, rowY, graphics);
        rowX += BitmapFont.activeFont.stringWidth("Eco. :") + 5;
        BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
        BitmapFont.activeFont.rowOffset = 0;
        TextUtil.drawText(bowler.economy, rowX, rowY + 1, graphics);
        // An expanded bowler row advances one pixel more than three row heights.
        drawY = drawY + 1 +rowHeight *3;
    }

    /**
     * Draws the Extras label, then advances drawY by one row. The four counts go at 2, 4, 6 and 8
     * item heights, raised by a line height so they sit on the label's row.
     */
    private void drawExtras(Graphics graphics, MatchInfo innings) {
        BitmapFont.activeFont = AppContext.getInstance().getNokiaFont();
        BitmapFont.activeFont.rowOffset = 0;
        TextUtil.drawText("Extras", leftMargin + 4, drawY + 2, graphics);
        drawY += rowHeight;
        BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
        BitmapFont.activeFont.rowOffset = 0;
        TextUtil.drawText("W: " + innings.wides, AppContext.getInstance().canvas.getItemHeight() * 2, drawY - BitmapFont.activeFont.lineHeight + 1, graphics);
        TextUtil.drawText("NB: " + innings.noBalls, AppContext.getInstance().canvas.getItemHeight() * 4, drawY - BitmapFont.activeFont.lineHeight + 1, graphics);
        TextUtil.drawText("LB: " + innings.legByes, AppContext.getInstance().canvas.getItemHeight() * 6, drawY - BitmapFont.activeFont.lineHeight + 1, graphics);
        TextUtil.drawText("B: " + innings.byes, AppContext.getInstance().canvas.getItemHeight() * 8, drawY - BitmapFont.activeFont.lineHeight + 1, graphics);
    }

    /**
     * Draws the innings score with overs at a fixed column and advances drawY by rowHeight+3.
     */
    private void drawInningsHeader(Graphics graphics, MatchInfo innings) {
        BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
        BitmapFont.activeFont.rowOffset = 0;
        TextUtil.drawText(innings.status + ": " + innings.total + "/" + innings.wickets, leftMargin + 5, drawY, graphics);
        TextUtil.drawText("Ovs:" + innings.overs, AppContext.getInstance().canvas.getItemHeight() * 4 + 10, drawY, graphics);
        drawY = drawY + rowHeight + 3;
    }

    /**
     * Parses the full response into a new list and only then replaces inningsList, so a failed
     * parse keeps the old data. On success, rows are rebuilt for the current inningsIndex.
     */
    public final void load(InputStream inputStream) {
        AppContext.getInstance().tickerAnimator.stop();
        AppContext.getInstance().getImageAssets().clearCache();
        CategoryList tempList;
        (tempList = new CategoryList()).clear();

        try {
            StreamCodec codec = new StreamCodec();
            int inningsCount = codec.readInt(inputStream);

            // A zero count is followed by a server message instead of a scorecard
            if (inningsCount == 0) {

                int msgCode = codec.readInt(inputStream);
                String msgTitle = codec.readString(inputStream);
                String msgBody = codec.readString(inputStream);

                // Only code 22 carries one more string, which is stored as the canvas url.
                if (msgCode == 22) {
                    AppContext.getInstance().canvas.url = codec.readString(inputStream);
                }

                AppContext.getInstance().getMessageBox().show(msgCode, msgTitle, msgBody, true);
                // A message response ends the fetch by stopping the request thread.
                if (listener != null) {
                    listener.running = false;
                    listener = null;
                }
                System.gc();
                Runtime.getRuntime().gc();
                return;
            }

            // Stream layout for each innings, read strictly in this order: title, batter count,
            // then per batter name, status, two ints that are skipped, runs, balls, fours, sixes
            // (ints) and strike rate. Next come four extras strings, one skipped string, total,
            // wickets, overs and another skipped string. Then the bowler count, and per bowler name,
            // one skipped int, then overs, maidens, wickets, runs, no-balls, wides and economy.
            // The innings ends with fallOfWickets. Skipping a read would shift every later field.
            for (int i = 0; i < inningsCount; i++) {
                MatchInfo innings;
                (innings = new MatchInfo()).title = codec.readString(inputStream);

                // Read batter rows for this innings
                int batterCount = codec.readInt(inputStream);
                for (int b = 0; b < batterCount; b++) {
                    PlayerEntry batter;
                    (batter = new PlayerEntry()).name = codec.readString(inputStream);
                    batter.status = codec.readString(inputStream);

                    // two values that are not shown
                    codec.readInt(inputStream);
                    codec.readInt(inputStream);
                    // Numeric batter fields are read as ints and kept as strings for drawing.
                    batter.runs = Integer.toString(codec.readInt(inputStream));
                    batter.balls = Integer.toString(codec.readInt(inputStream));
                    batter.fours = Integer.toString(codec.readInt(inputStream));
                    batter.sixes = Integer.toString(codec.readInt(inputStream));
                    batter.strikeRate = codec.readString(inputStream);

                    innings.batters.addElement(batter);
                }

                innings.wides = codec.readString(inputStream);
                innings.noBalls = codec.readString(inputStream);
                innings.legByes = codec.readString(inputStream);
                innings.byes = codec.readString(inputStream);
                codec.readString(inputStream);
                // Status is a copy of the title, and the header and score rows print status.
                innings.status = innings.title;
                innings.total = codec.readString(inputStream);
                innings.wickets = codec.readString(inputStream);
                innings.overs = codec.readString(inputStream);

                codec.readString(inputStream);

                // Read bowler rows
                int bowlerCount = codec.readInt(inputStream);
                for (int b = 0; b < bowlerCount; b++) {
                    BowlerRow bowler;
                    (bowler = new BowlerRow()).name = codec.readString(inputStream);
                    codec.readInt(inputStream);
                    bowler.overs = codec.readString(inputStream);
                    bowler.maidens = codec.readString(inputStream);
                    bowler.wickets = codec.readString(inputStream);
                    bowler.runs = codec.readString(inputStream);
                    bowler.noBalls = codec.readString(inputStream);
                    bowler.wides = codec.readString(inputStream);
                    bowler.economy = codec.readString(inputStream);
                    innings.bowlers.addElement(bowler);
                }

                innings.fallOfWickets = codec.readString(inputStream);
                tempList.add(innings);
            }

            inningsList = tempList;
            // buildRows resets currentRow, and nulling rowScroller makes render() size the paging
            // for the new row count.
            buildRows();
            rowScroller = null;
            AppContext.getInstance().tickerAnimator.stop();
            needsRedraw = true;
            System.gc();
            Runtime.getRuntime().gc();

            // Only while the request thread is still running does this screen get shown.
            if (listener != null && listener.running) {
                AppContext.getInstance().canvas.show(AppContext.getInstance().getScorecardScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            }
        } catch (Exception e) {
            AppContext.getInstance().getMessageBox().show(5, "Info", "Full scorecard is not available. Please retry later.", true);
            returnToPrevious();
            if (listener != null) {
                listener.running = false;
                listener = null;
            }
            System.gc();
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Keeps the request thread so that close, openSelected, minimize and load can stop it by
     * clearing its running flag.
     */
    public final void handle(ServerRequestThread thread) {
        listener = thread;
    }

    public final void handleKeyReleased(int keyCode) {
    }

    /**
     * Sets soft keys in priority order: back only when returning to page state or the match menu,
     * select and cancel while the popup is open, cancel only while a fetch runs with no data
     * loaded, else minimize and back. isInstance on a new instance is true when that class is
     * returnScreen's class or a subclass of it.
     */
    public final void activate() {
        if (returnScreen.getClass().isInstance(new PageState()) || returnScreen.getClass().isInstance(new MatchMenuScreen())) {
            AppContext.getInstance().canvas.setSoftKeys(null, AppContext.getInstance().backCommand, true);
            return;
        }

        if (AppContext.getInstance().isLoading) {
            AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().selectCommand, AppContext.getInstance().cancelCommand, true);
            return;
        }

        if (AppContext.getInstance().getNetwork().running && !AppContext.hasLoadedData) {
            AppContext.getInstance().canvas.setSoftKeys(null, AppContext.getInstance().cancelCommand, true);
            return;
        }

        AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().minimizeCommand, AppContext.getInstance().backCommand, true);
    }

    /**
     * Draws the tab popup over the scorecard only while AppContext's isLoading flag is set.
     */
    public final void paint(Graphics graphics) {
        if (AppContext.getInstance().isLoading) {
            AppContext.getInstance().drawMenuPopup(graphics, tabNames, originX, tabIndex);
        }
    }

    /**
     * Stops the request thread and zeroes lastUpdateTime.
     */
    public final void close() {
        if (listener != null) {
            listener.running = false;
            listener = null;
        }
        AppContext.getInstance().lastUpdateTime = 0L;
    }

    /**
     * Drops the parsed data, paging and carousel, plus the static returnScreen and AppContext's
     * reference to this screen. Afterwards, inningsList and returnScreen must be set again before
     * render(), activate() or a return can run.
     */
    private void clearData() {
        rowScroller = null;
        rows = null;
        inningsList = null;
        currentInnings = null;
        inningsView = null;
        returnScreen = null;
        AppContext.getInstance().scorecardScreen = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Closes the popup, resets selection and paging, and stops the request thread, stamping
     * lastUpdateTime with the current time. It then starts the fetch for the highlighted tab, with
     * this screen recorded as the way back.
     */
    private void openSelected() {
        AppContext.hasLoadedData = false;
        AppContext.getInstance().isLoading = false;
        AppContext.getInstance().tickerAnimator.stop();
        rowScroller = null;
        currentRow = 0;

        if (listener != null) {
            AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
            listener.running = false;
            listener = null;
        }

        switch (tabIndex) {
            case 0: // Highlights
                if (AppContext.getInstance().tickerAnimator != null) {
                    AppContext.getInstance().tickerAnimator.stop();
                }
                AppContext.getInstance().getTournaments().returnScreen = this;
                AppContext.getInstance().getTournaments().matchId = matchId;
                AppContext.getInstance().tickerAnimator.stop();
                // Passes the tournaments screen's current startIndex, and -1 as the last argument.
                Scheduler.fetchMatchHighlights(AppContext.getInstance().getTournaments(), matchId, AppContext.getInstance().getTournaments().startIndex, -1);
                return;

            case 1: // Match Info
                if (AppContext.getInstance().tickerAnimator != null) {
                    AppContext.getInstance().tickerAnimator.stop();
                }
                AppContext.getInstance().getMatchInfoScreen().previousScreen = this;
                AppContext.getInstance().selectedIndex = 1;
                Scheduler.fetchRecentMatchData(AppContext.getInstance().getMatchInfoScreen(), matchId);
                break;

            default:
                break;
        }
    }

    /**
     * Restores the screen that opened this one, chosen by returnScreen's class. Page state and
     * match menu restart their periodic fetches with a 3000 ms interval. Team and player lists are
     * reset before being shown. Requires returnScreen to be non-null.
     */
    private static void returnToPrevious() {
        // Checks run in this order and the first match wins; if none matches, no screen is shown.
        if (returnScreen.getClass().isInstance(new PageState())) {
            AppContext.getInstance().getPageState().needsRedraw = true;
            AppContext.getInstance().getPageState().pager = null;
            Scheduler.fetchLiveUpdate(AppContext.getInstance().getPageState(), LiveMatchesScreen.matchId, 3000L);
            AppContext.getInstance().canvas.show(AppContext.getInstance().getPageState(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            return;
        }
        if (returnScreen.getClass().isInstance(new TeamList())) {
            AppContext.getInstance().getTeamList().pager = null;
            AppContext.getInstance().getTeamList().selectedIndex = 0;
            AppContext.getInstance().getTeamList().needsRedraw = true;
            AppContext.getInstance().canvas.show(AppContext.getInstance().getTeamList(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            return;
        }
        if (returnScreen.getClass().isInstance(new PlayerList())) {
            AppContext.getInstance().getPlayerList().needsRedraw = true;
            AppContext.getInstance().getPlayerList().pager = null;
            AppContext.getInstance().canvas.show(AppContext.getInstance().getPlayerList(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            return;
        }
        if (returnScreen.getClass().isInstance(new MatchMenuScreen())) {
            AppContext.getInstance().getMatchMenuScreen().needsRedraw = true;
            AppContext.getInstance().tickerAnimator.stop();
            Scheduler.fetchCommentary(AppContext.getInstance().getMatchMenuScreen(), LiveMatchesScreen.matchId, 3000);
            AppContext.getInstance().canvas.show(AppContext.getInstance().getMatchMenuScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
        }
    }
}
