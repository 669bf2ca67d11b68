/*
 * Shows a series' match results and, when the response carries one, its points table, with a
 * two-item Results/Points carousel on top for switching between them. As a StreamLoader it gets
 * the response stream in load and parses the result list and the optional table. It shows itself
 * only if the request thread passed to handle is still running. render redraws only when
 * needsRedraw is set and pages rows through a Paginator whose window, from offset to end, is used
 * by the drawing loops and moved by the key handler; selecting a result opens the scorecard for
 * that match, and Back returns to the list it came from and drops all loaded data.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerList extends Screen implements StreamLoader {
    /**
     * Y of the next row while drawing; it starts at 20, below the carousel, or at 0 when no
     * carousel is shown.
     */
    private int rowY;
    /**
     * Index into results or into rows, depending on showingPoints; in the points view the key
     * handler keeps it off header rows.
     */
    private int selectedIndex;
    /**
     * Height of one row: the row image plus a 1 px gap.
     */
    private int rowHeight;
    /**
     * RecordItems parsed by readResults, one per match.
     */
    private Vector results;
    /**
     * Null makes render build a new paginator for the current list, so every place that switches
     * lists or leaves the screen nulls it.
     */
    public Paginator pager;
    /**
     * Request thread feeding this screen; setting its running flag to false is how close and Back
     * stop it.
     */
    private ServerRequestThread listener;
    private RecordItem currentRow;
    /**
     * Groups of the points table, assigned only after the whole table has parsed.
     */
    private CategoryList pointsTable;
    /**
     * Flattened points view: group header strings mixed with team RecordItems, built by buildRows.
     */
    private Vector rows;
    /**
     * Table being filled while loadPointsTable reads.
     */
    private CategoryList loadedTable;
    private MatchInfo currentGroup;
    /**
     * Flag read after the results: 1 means a points table follows, 0 means none.
     */
    private int pointsFlag;
    /**
     * True while the carousel shows Points and rows are drawn instead of results.
     */
    private boolean showingPoints;
    /**
     * Carousel built on the first render once a points table exists.
     */
    private ItemCarousel menu;
    /**
     * Id of the highlighted result, stored while drawResults draws that row.
     */
    private int selectedMatchId;
    /**
     * Chooses the screen that Back returns to.
     */
    public boolean fromSeriesList;

    public PlayerList() {
        this.rowY = 0;
        this.selectedIndex = 0;
        // Row pitch comes from the selected row image so that both row images share one spacing.
        this.rowHeight = AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() + 1;
        this.results = null;
        this.pager = null;
        this.listener = null;
        this.currentRow = null;
        this.pointsTable = null;
        this.rows = null;
        this.loadedTable = null;
        this.currentGroup = null;
        this.pointsFlag = 0;
        this.showingPoints = false;
        this.menu = null;
        this.selectedMatchId = 0;
        this.fromSeriesList = false;
    }

    /**
     * Keys are ignored while a menu is open, the loading overlay is running or a redraw is still
     * pending. The last case means Fire acts on the id stored by the last completed render.
     */
    public final void handleKey(int keyCode) {
        if(AppContext.getInstance().canvas.menuOpen || AppContext.getInstance().getNetwork().running || this.needsRedraw) {
            return;
        } else {
            switch(AppContext.getInstance().canvas.getGameAction(keyCode)) {
                case Canvas.UP:
                    // In the points view row 0 is always a header, so moving up stops at 1. With
                    // rows "1A", a1, a2, "1B", b1, moving up from b1 at 4 hits the header at 3 and
                    // steps on to a2 at 2.
                    if(this.showingPoints && this.selectedIndex > 1) {
                        --this.selectedIndex;
                        // Group header rows cannot be selected; skip over them
                        if(this.rows.elementAt(this.selectedIndex).toString().startsWith("1") && this.selectedIndex > 0) {
                            --this.selectedIndex;
                        }
                    } else if(!this.showingPoints && this.selectedIndex > 0) {
                        --this.selectedIndex;
                    }

                    // At index 1 with the window started lower, the header at 0 is off screen, so
                    // the pager is told to scroll up once more.
                    if(this.showingPoints && this.selectedIndex == 1 && this.pager.offset > 0) {
                        this.pager.scrollUp();
                    }

                    // Keeps the selection inside the window by scrolling until offset is at or
                    // above it.
                    while(this.selectedIndex < this.pager.offset) {
                        this.pager.scrollUp();
                    }

                    this.needsRedraw = true;
                    this.display.refresh();
                    return;
                case Canvas.LEFT:
                    // Only works with the carousel present. Left always shows Results and Right
                    // always shows Points, and each resets the pager and selection for the new
                    // list; Points starts at 1 to skip the first header.
                    if(this.menu == null) {
                        return;
                    }

                    AppContext.getInstance().tickerAnimator.stop();
                    this.menu.movePrevious();
                    this.pager = null;
                    this.showingPoints = false;
                    this.needsRedraw = true;
                    this.selectedIndex = 0;
                    AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().selectCommand, AppContext.getInstance().backCommand, true);
                    this.display.refresh();
                    return;
                case Canvas.RIGHT:
                    if(this.menu == null) {
                        return;
                    }

                    AppContext.getInstance().tickerAnimator.stop();
                    this.menu.moveNext();
                    this.pager = null;
                    this.showingPoints = true;
                    this.needsRedraw = true;
                    this.selectedIndex = 1;
                    // No Select key in the points view, since its rows open nothing.
                    AppContext.getInstance().canvas.setSoftKeys(null, AppContext.getInstance().backCommand, true);
                    this.display.refresh();
                    return;
                case Canvas.DOWN:
                    // At the last row the condition fails and the case falls through to default,
                    // which returns without change.
                    if(this.selectedIndex < this.pager.count - 1) {
                        ++this.selectedIndex;
                        // Moving down steps over a header row the same way moving up does. A header
                        // in the last row has no team below it, so the selection stays where it was.
                        if(this.showingPoints && this.rows.elementAt(this.selectedIndex).toString().startsWith("1")) {
                            this.selectedIndex += this.selectedIndex < this.pager.count - 1 ? 1 : -1;
                        }

                        // Scrolls until the selection is below end, the first index past the
                        // window.
                        while(this.selectedIndex >= this.pager.end) {
                            this.pager.scrollDown();
                        }

                        this.needsRedraw = true;
                        this.display.refresh();
                        return;
                    }
                default:
                    return;
                case Canvas.FIRE:
                    // Only the results view reacts; in the points view Fire does nothing. The
                    // pager and selection are reset before the scorecard data is fetched.
                    if(!this.showingPoints) {
                        ScorecardScreen.returnScreen = this;
                        this.selectedIndex = 0;
                        this.pager = null;
                        AppContext.getInstance().tickerAnimator.stop();
                        AppContext.getInstance().getScorecardScreen().matchId = this.selectedMatchId;
                        // selectedMatchId is the id that drawResults stored for the highlighted
                        // row.
                        Scheduler.fetchRecentMatchData(AppContext.getInstance().getScorecardScreen(), this.selectedMatchId);
                        return;
                    }
            }
        }
    }

    public final void handleKeyReleased(int keyCode) {
    }

    public final void handleCommand(ScreenCommand command) {
        if(command == AppContext.getInstance().backCommand) {
            this.selectedIndex = 0;
            AppContext.getInstance().tickerAnimator.stop();
            // fromSeriesList decides whether ResultsScreen2 (the series list) or ResultsScreen (the
            // series types) is returned to.
            if(this.fromSeriesList) {
                // Going back to the series list also resets its pager and selection, so it redraws
                // from the top.
                AppContext.getInstance().getResultsScreen2().needsRedraw = true;
                AppContext.getInstance().getResultsScreen2().pager = null;
                AppContext.getInstance().getResultsScreen2().selectedIndex = 0;
                AppContext.getInstance().canvas.show(AppContext.getInstance().getResultsScreen2(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            } else {
                AppContext.getInstance().getResultsScreen().needsRedraw = true;
                AppContext.getInstance().canvas.show(AppContext.getInstance().getResultsScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            }

            // Stops the request thread, so a response that arrives later is parsed but not shown,
            // because readResults checks the listener.
            if(this.listener != null) {
                this.listener.running = false;
                this.listener = null;
            }

            this.clearState();
        } else if(command == AppContext.getInstance().selectCommand) {
            // Same as Fire in the results view; the Select key is only set in that view.
            ScorecardScreen.returnScreen = this;
            this.selectedIndex = 0;
            this.pager = null;
            AppContext.getInstance().tickerAnimator.stop();
            AppContext.getInstance().getScorecardScreen().matchId = this.selectedMatchId;
            Scheduler.fetchRecentMatchData(AppContext.getInstance().getScorecardScreen(), this.selectedMatchId);
        } else {
            // Any other command goes to the canvas's general handler.
            AppContext.getInstance().canvas.handleCommand(command);
        }
    }

    /**
     * Draws only when needsRedraw is set; otherwise the back buffer is returned as it is. isDirty,
     * set by readResults, tells whether a points table exists and so whether the carousel and its
     * 20 px band appear.
     */
    public final Image render(Graphics g) {
        if(this.needsRedraw) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, this.getContentWidth(), this.getContentHeight());
            if(AppContext.getInstance().isDirty) {
                if(this.menu == null) {
                    this.menu = new ItemCarousel(0, 0, this.getContentWidth(), this.getContentHeight(), AppContext.getInstance().getImpactFont());
                    this.menu.addItem(0, null, "Results");
                    this.menu.addItem(1, null, "Points");
                }

                this.menu.render(g);
                this.rowY = 20;
                if(this.showingPoints) {
                    this.renderRows(g);
                } else {
                    this.drawResults(g);
                }
            } else {
                this.rowY = 0;
                this.drawResults(g);
            }

            // The scrollbar starts at y 20 and sits 4 px in from the right edge.
            if(this.pager != null && this.pager.scrollable) {
                AppContext.getInstance().drawVerticalTiles(g, this.getContentWidth() - 4, 20, this.pager.trackLength, this.pager.step, this.pager.thumbY);
            }

            // Cleared last, so the next render reuses the buffer and handleKey accepts keys again.
            this.needsRedraw = false;
        }

        return AppContext.getInstance().canvas.backBuffer;
    }

    /**
     * Builds rows on first use and a pager over them, then draws the window from offset to end.
     * Teams are drawn as score-card rows with a flag and six columns, and group names as caption
     * rows; both advance rowY by the same pitch, so the pager counts headers as rows.
     */
    private void renderRows(Graphics g) {
        if(this.rows == null) {
            this.buildRows();
        }

        if(this.pager == null) {
            // Rows per page = (content height - 20) / (row image height + 1); a 220 px area and a
            // 19 px image, for example, give 10 rows.
            this.pager = new Paginator(this.rows.size(), this.getContentHeight() - 20, (this.getContentHeight() - 20) / (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() + 1));
            this.display.refresh();
        }

        this.rowY = 20;

        for(int i = this.pager.offset; i < this.pager.end; ++i) {
            if(this.rows.elementAt(i) instanceof RecordItem) {
                this.currentRow = (RecordItem)this.rows.elementAt(i);
                if(i == this.selectedIndex) {
                    g.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(), 0, this.rowY, 0);
                    BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
                    BitmapFont.activeFont.rowOffset = 0;
                    TextUtil.drawText(this.currentRow.team, 2, this.rowY + 5, g);
                    // Team icons are 20 px wide frames in one strip, picked by the team index of
                    // the name in team.
                    g.drawRegion(AppContext.getInstance().getImageAssets().getFlags(), AppContext.getInstance().getTeamIndex(this.currentRow.team.toString()) * 20, 0, 20, AppContext.getInstance().getImageAssets().getFlags().getHeight(), 0, 30, this.rowY + 4, 0);
                    // Columns line up under the header captions: played under P, won W,
                    // lost L, tied T, points Pt, thumbnail NR.
                    TextUtil.drawText(this.currentRow.played, AppContext.getInstance().canvas.getItemHeight() * 3 + 4, this.rowY + 5, g);
                    TextUtil.drawText(this.currentRow.won, AppContext.getInstance().canvas.getItemHeight() * 4 + 4, this.rowY + 5, g);
                    TextUtil.drawText(this.currentRow.lost, AppContext.getInstance().canvas.getItemHeight() * 5 + 4, this.rowY + 5, g);
                    TextUtil.drawText(this.currentRow.tied, AppContext.getInstance().canvas.getItemHeight() * 6 + 4, this.rowY + 5, g);
                    TextUtil.drawText(this.currentRow.points, AppContext.getInstance().canvas.getItemHeight() * 7 + 4, this.rowY + 5, g);
                    TextUtil.drawText(this.currentRow.thumbnail, AppContext.getInstance().canvas.getItemHeight() * 8 + 4, this.rowY + 5, g);
                    // Every row advances by the selected image height plus 1, whichever image was
                    // drawn.
                    this.rowY += AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() + 1;
                } else {
                    g.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardNormal(), 0, this.rowY, 0);
                    BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
                    BitmapFont.activeFont.rowOffset = 0;
                    TextUtil.drawText(this.currentRow.team, 2, this.rowY + 5, g);
                    g.drawRegion(AppContext.getInstance().getImageAssets().getFlags(), AppContext.getInstance().getTeamIndex(this.currentRow.team.toString()) * 20, 0, 20, AppContext.getInstance().getImageAssets().getFlags().getHeight(), 0, 30, this.rowY + 4, 0);
                    TextUtil.drawText(this.currentRow.played, AppContext.getInstance().canvas.getItemHeight() * 3 + 4, this.rowY + 5, g);
                    TextUtil.drawText(this.currentRow.won, AppContext.getInstance().canvas.getItemHeight() * 4 + 4, this.rowY + 5, g);
                    TextUtil.drawText(this.currentRow.lost, AppContext.getInstance().canvas.getItemHeight() * 5 + 4, this.rowY + 5, g);
                    TextUtil.drawText(this.currentRow.tied, AppContext.getInstance().canvas.getItemHeight() * 6 + 4, this.rowY + 5, g);
                    TextUtil.drawText(this.currentRow.points, AppContext.getInstance().canvas.getItemHeight() * 7 + 4, this.rowY + 5, g);
                    TextUtil.drawText(this.currentRow.thumbnail, AppContext.getInstance().canvas.getItemHeight() * 8 + 4, this.rowY + 5, g);
                    this.rowY += AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() + 1;
                }
            } else if(this.rows.elementAt(i).toString().startsWith("1")) {
                // Group header: name after the "1" prefix, followed by the column captions
                String text = this.rows.elementAt(i).toString();
                BitmapFont.activeFont = AppContext.getInstance().getNokiaFont();
                BitmapFont.activeFont.rowOffset = 0;
                // Header text is drawn 10 px into its row, team text 5 px.
                TextUtil.drawText(text.substring(1, text.length()), 5, this.rowY + 10, g);
                BitmapFont.activeFont = AppContext.getInstance().getNokiaFont();
                BitmapFont.activeFont.rowOffset = 0;
                TextUtil.drawText("P", AppContext.getInstance().canvas.getItemHeight() * 3 + 4, this.rowY + 10, g);
                TextUtil.drawText("W", AppContext.getInstance().canvas.getItemHeight() * 4 + 4, this.rowY + 10, g);
                TextUtil.drawText("L", AppContext.getInstance().canvas.getItemHeight() * 5 + 4, this.rowY + 10, g);
                TextUtil.drawText("T", AppContext.getInstance().canvas.getItemHeight() * 6 + 4, this.rowY + 10, g);
                TextUtil.drawText("Pt", AppContext.getInstance().canvas.getItemHeight() * 7 + 4, this.rowY + 10, g);
                TextUtil.drawText("NR", AppContext.getInstance().canvas.getItemHeight() * 8 + 4, this.rowY + 10, g);
                this.rowY += AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() + 1;
            } else if(this.rows.elementAt(i).toString().startsWith("2")) {
            }
        }

    }

    /**
     * Flattens pointsTable into rows: each group adds a "1"-prefixed name string followed by its
     * team records. Groups A with 3 teams and B with 2 give 7 rows, with headers at 0 and 4;
     * pointsTable must be non-null here.
     */
    private void buildRows() {
        this.rows = new Vector();
        this.rows.removeAllElements();

        int j;
        for(int i = 0; i < this.pointsTable.size; ++i) {
            this.currentGroup = (MatchInfo)this.pointsTable.get(i);
            this.rows.addElement((new StringBuffer()).append("1").append(this.currentGroup.group).toString());

            for(j = 0; j < this.currentGroup.tableRows.size(); ++j) {
                this.currentRow = (RecordItem)this.currentGroup.tableRows.elementAt(j);
                this.rows.addElement(this.currentRow);
            }
        }

    }

    /**
     * Reads the table: an int group count, then for each group a name string, an int team count
     * and seven strings per team (team, played, won, lost, tied, points, thumbnail). A zero or
     * negative count, or any read error, shows a notice and leaves pointsTable as it was.
     */
    private void loadPointsTable(InputStream inputStream, StreamCodec parser) {
        this.loadedTable = new CategoryList();

        try {
            int groupCount;
            if((groupCount = parser.readInt(inputStream)) <= 0) {
                System.gc();
                Runtime.getRuntime().gc();
                AppContext.getInstance().getMessageBox().show(5, "Info", "Points table is not available. Please retry later.", true);
            } else {
                for(int i = 0; i < groupCount; ++i) {
                    MatchInfo match = new MatchInfo();
                    match.group = parser.readString(inputStream);
                    int recordCount = parser.readInt(inputStream);

                    for(int j = 0; j < recordCount; ++j) {
                        RecordItem rec = new RecordItem();
                        rec.team = parser.readString(inputStream);
                        rec.played = parser.readString(inputStream);
                        rec.won = parser.readString(inputStream);
                        rec.lost = parser.readString(inputStream);
                        rec.tied = parser.readString(inputStream);
                        rec.points = parser.readString(inputStream);
                        rec.thumbnail = parser.readString(inputStream);
                        match.tableRows.addElement(rec);
                    }

                    this.loadedTable.add(match);
                }

                // Assigned only after every group has parsed, so a partial read never becomes the
                // shown table.
                this.pointsTable = this.loadedTable;
            }
        } catch (Exception e) {
            Runtime.getRuntime().gc();
            AppContext.getInstance().getMessageBox().show(5, "Info", "Points table is not available. Please retry later.", true);
        }

    }

    /**
     * Receives the response stream: stops the ticker, clears the image cache, then parses with a
     * new StreamCodec.
     */
    public final void load(InputStream inputStream) {
        if(AppContext.getInstance().tickerAnimator != null) {
            AppContext.getInstance().tickerAnimator.stop();
        }

        AppContext.getInstance().getImageAssets().clearCache();
        StreamCodec parser = new StreamCodec();
        this.readResults(inputStream, parser);
    }

    /**
     * Reads an int count, then for each record a title string, an int match id and a thumbnail
     * string, then an int points flag. A zero count shows a notice, marks the series list for
     * redraw, clears the global playerList reference and stops the request thread instead of
     * showing this screen.
     */
    private void readResults(InputStream inputStream, StreamCodec parser) {
        try {
            int recordCount;
            if((recordCount = parser.readInt(inputStream)) == 0) {
                AppContext.getInstance().getResultsScreen2().needsRedraw = true;
                AppContext.getInstance().getMessageBox().show(5, "Info", "Results info is not available. Please retry later.", true);
                AppContext.getInstance().playerList = null;
                if(this.listener != null) {
                    this.listener.running = false;
                    this.listener = null;
                }

                System.gc();
                Runtime.getRuntime().gc();
                return;
            }

            this.results = null;
            this.results = new Vector();
            this.results.removeAllElements();

            for(int i = 0; i < recordCount; ++i) {
                this.currentRow = new RecordItem();
                this.currentRow.title = parser.readString(inputStream);
                this.currentRow.index = parser.readInt(inputStream);
                this.currentRow.thumbnail = parser.readString(inputStream);
                // Row text joins title and thumbnail with " - "; title "X" and thumbnail "Y" give
                // "X - Y".
                this.currentRow.path = (new StringBuffer()).append(this.currentRow.title).append(" - ").append(this.currentRow.thumbnail).toString();
                this.results.addElement(this.currentRow);
            }

            this.pointsFlag = parser.readInt(inputStream);
            // isDirty drives the carousel in render: false with no table, and true after flag 1
            // only when the table parsed. Any other flag value leaves isDirty as it was.
            if(this.pointsFlag == 0) {
                AppContext.getInstance().isDirty = false;
            } else if(this.pointsFlag == 1) {
                this.loadPointsTable(inputStream, parser);
                AppContext.getInstance().isDirty = this.pointsTable != null;
            }

            this.needsRedraw = true;
            System.gc();
            Runtime.getRuntime().gc();
            // The screen is only shown while the request is still live; after close or Back the
            // data is parsed but nothing is shown.
            if(this.listener != null && this.listener.running) {
                AppContext.getInstance().canvas.show(AppContext.getInstance().getPlayerList(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            }
        } catch (Exception e) {
            Runtime.getRuntime().gc();
            AppContext.getInstance().getMessageBox().show(5, "Info", "Results info is not available. Please retry later.", true);
        }

    }

    /**
     * Keeps the request thread so close, Back and readResults can stop it or check its running
     * flag.
     */
    public final void handle(ServerRequestThread networkThread) {
        this.listener = networkThread;
    }

    /**
     * Pages results the same way as renderRows. The page size keeps the 20 px reserve even when no
     * carousel is shown and rows start at 0.
     */
    private void drawResults(Graphics g) {
        BitmapFont normalFont = AppContext.getInstance().getTahomaNormalFont();
        BitmapFont selectedFont = AppContext.getInstance().getTahomaBoldFont();
        if(this.pager == null) {
            this.pager = new Paginator(this.results.size(), this.getContentHeight() - 20, (this.getContentHeight() - 20) / this.rowHeight);
        }

        for(int i = this.pager.offset; i < this.pager.end; ++i) {
            this.currentRow = (RecordItem)this.results.elementAt(i);
            if(i == this.selectedIndex) {
                BitmapFont.activeFont = selectedFont;
                BitmapFont.activeFont.rowOffset = 0;
                g.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(), 0, this.rowY, 0);
                // The selected row's text goes to the ticker animator instead of being drawn
                // here. Its y adds the title bar height, which puts it in canvas coordinates.
                AppContext.getInstance().tickerAnimator.stop();
                // Storing the id while drawing makes the highlighted row the one that Fire and
                // Select open.
                this.selectedMatchId = this.currentRow.index;
                MenuItem menuItem = new MenuItem(this.currentRow.path, 5, AppContext.getInstance().getImageAssets().getCcHeader().getHeight() + this.rowY + 4, this.getContentWidth() - 9 - 5, BitmapFont.activeFont.lineHeight + 2, BitmapFont.activeFont, 0, (byte)0);
                AppContext.getInstance().tickerAnimator.addItem(menuItem);
                AppContext.getInstance().tickerAnimator.start();
                this.rowY += this.rowHeight;
            } else {
                BitmapFont.activeFont = normalFont;
                BitmapFont.activeFont.rowOffset = 0;
                g.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardNormal(), 0, this.rowY, 0);
                // Unselected text is clipped to x 5 to width - 9, so long entries are cut off
                // rather than scrolled.
                g.setClip(5, this.rowY, this.getContentWidth() - 9 - 5, AppContext.getInstance().getImageAssets().getFullscoreCardNormal().getHeight());
                TextUtil.drawText(this.currentRow.path, 5, this.rowY + 4, g);
                g.setClip(0, 0, this.getContentWidth(), this.getContentHeight());
                this.rowY += this.rowHeight;
            }
        }

    }

    /**
     * The Select key is only offered in the results view.
     */
    public final void activate() {
        if(!this.showingPoints) {
            AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().selectCommand, AppContext.getInstance().backCommand, true);
        } else {
            AppContext.getInstance().canvas.setSoftKeys(null, AppContext.getInstance().backCommand, true);
        }

    }

    public final void paint(Graphics g) {
    }

    /**
     * Called by NetworkClient.proceed when loading is cancelled. It also resets lastUpdateTime to
     * 0.
     */
    public final void close() {
        if(this.listener != null) {
            this.listener.running = false;
            this.listener = null;
        }

        AppContext.getInstance().lastUpdateTime = 0L;
    }

    /**
     * Drops all loaded data, the pager and the carousel, clears AppContext.playerList and then
     * asks the VM to collect garbage. selectedIndex and showingPoints are left untouched.
     */
    private void clearState() {
        this.results = null;
        this.pager = null;
        this.listener = null;
        this.currentRow = null;
        this.pointsTable = null;
        this.rows = null;
        this.loadedTable = null;
        this.currentGroup = null;
        this.menu = null;
        AppContext.getInstance().playerList = null;
        System.gc();
        Runtime.getRuntime().gc();
    }
}
