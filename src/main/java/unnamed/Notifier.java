/*
 * Presents one page of downloadable category entries, as a text list or as an icon grid, from a
 * binary response that load reads through StreamCodec. load fills items, works out the page count
 * and builds the popup menu labels; render then draws the page header, the visible slice chosen by
 * pageRange and a scrollbar. While AppContext.isLoading is set, the popup menu is shown and keys
 * move menuIndex; runSelectedMenu turns that index into a download, next-page or previous-page
 * request. For a page request it records pageDirection, and load applies that direction to
 * currentPage. handle stores the request thread so that close and load can stop it through its
 * running flag.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Notifier extends Screen implements StreamLoader {

    /** One downloadable entry of the current page. */
    private static final class CategoryItem {
        public int id = -1;
        public String label = null;
        public Image icon = null;
    }

    /**
     * Index into items; in grid modes it is row * columnCount + column.
     */
    private int selectedIndex = 0;
    /**
     * Grid rows, the item count divided by columnCount and rounded up.
     */
    private int rowCount = 0;
    /**
     * Icons per grid row: content width / (cellWidth + cellGap), so a 240-pixel width gives 240 /
     * 57 = 4.
     */
    private int columnCount = 0;
    private CategoryList items = null;
    private CategoryItem currentItem = null;
    private ServerRequestThread pendingRequest = null;
    /**
     * Modes 0, 1 and 4 draw a list and modes 2 and 3 draw a grid, but load reads entries only for
     * modes 1 and 2.
     */
    public int viewMode = -1;
    private int cellWidth = 45;
    private int cellHeight = 45;
    private int cellGap = 12;
    /**
     * Written during render for the highlighted entry and passed to the downloader, so it reflects
     * the last drawn frame; it stays -1 until something is drawn selected.
     */
    public int selectedId = -1;
    /**
     * Visible window over list rows or grid rows; null makes the next render rebuild it through
     * computeLayout.
     */
    public Paginator pageRange = null;
    private int menuIndex = 0;
    private int itemsPerPage = 0;
    /**
     * Page numbers are 1-based.
     */
    public int currentPage = 1;
    private String[] menuItems = null;
    private int totalItems = 0;
    /**
     * Set by runSelectedMenu to 1 for next or 0 for previous; load applies it to currentPage.
     */
    private int pageDirection = -1;
    private int pageCount = 0;
    /**
     * In grid mode the first arriving entry shows this screen while the flag is set, and then
     * clears it.
     */
    public boolean needsReload = true;
    /**
     * True while load is reading the stream; close does nothing during that time.
     */
    private boolean loading = false;
    /**
     * True while entries of a successful response are being read; clearing it stops the grid loop
     * from reading further entries.
     */
    private boolean streaming = false;
    /**
     * Height of the selected card image, used both as the header height and as the list row
     * height.
     */
    private int headerHeight = AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight();

    /**
     * Picks soft keys by state and the first matching case wins: a grid that is still streaming
     * has none, the open popup has select and cancel, a running network request has only cancel,
     * multiple pages offer the menu command, and otherwise download.
     */
    public final void activate() {
        AppContext app = AppContext.getInstance();
        if (streaming && viewMode == 2) {
            app.canvas.setSoftKeys(null, null, true);
        } else if (app.isLoading) {
            app.canvas.setSoftKeys(app.selectCommand, app.cancelCommand, true);
        } else if (app.getNetwork().running) {
            app.canvas.setSoftKeys(null, app.cancelCommand, true);
        } else if (pageCount > 1) {
            app.canvas.setSoftKeys(app.minimizeCommand, app.backCommand, true);
        } else {
            app.canvas.setSoftKeys(app.downloadCommand, app.backCommand, true);
        }
    }

    /**
     * Only the popup menu is drawn here; page content comes from render.
     */
    public final void paint(Graphics g) {
        if (AppContext.getInstance().isLoading) {
            AppContext.getInstance().drawMenuPopup(g, menuItems, originX, menuIndex);
        }
    }

    /**
     * Keys are ignored while the canvas menu is open, the network is busy or a redraw is still
     * pending, so at most one move happens per rendered frame.
     */
    public final void handleKey(int key) {
        AppContext app = AppContext.getInstance();
        if (!app.canvas.menuOpen && !app.getNetwork().running && !needsRedraw) {
            int action = app.canvas.getGameAction(key);
            switch (action) {
                case Canvas.UP:
                    if (app.isLoading) {
                        if (menuIndex > 0) {
                            menuIndex--;
                            needsRedraw = true;
                            super.display.repaint();
                            return;
                        }
                        break;
                    }
                    if (selectedIndex > 0) {
                        // List mode scrolls the window up once the selection moves above its first
                        // row; grid mode moves up one row only when the selection is not in the
                        // first row.
                        switch (viewMode) {
                            case 1:
                                selectedIndex--;
                                if (selectedIndex < pageRange.offset) {
                                    pageRange.scrollUp();
                                }
                                break;

                            case 2:
                                // With 4 columns, index 5 moves to 1, while index 2 stays where it
                                // is.
                                if (selectedIndex > columnCount - 1) {
                                    selectedIndex -= columnCount;
                                }
                                break;
                        }
                        needsRedraw = true;
                        super.display.repaint();
                        return;
                    }
                    break;

                case Canvas.LEFT:
                    // In modes 2 and 3 the selection steps back one index, which wraps to the end
                    // of the previous row.
                    if (!app.isLoading && (viewMode == 2 || viewMode == 3) && selectedIndex > 0) {
                        selectedIndex--;
                        needsRedraw = true;
                        super.display.repaint();
                        return;
                    }
                    break;

                case Canvas.RIGHT:
                    if (!app.isLoading && viewMode == 2 && selectedIndex < items.size - 1) {
                        selectedIndex++;
                        needsRedraw = true;
                        super.display.repaint();
                        return;
                    }
                    break;

                // Outside the popup the screen repaints even when the selection could not move.
                case Canvas.DOWN:
                    if (app.isLoading) {
                        if (menuIndex < menuItems.length - 1) {
                            menuIndex++;
                            needsRedraw = true;
                            super.display.repaint();
                            return;
                        }
                        break;
                    }
                    switch (viewMode) {
                        case 1:
                            if (selectedIndex < pageRange.count - 1) {
                                selectedIndex++;
                                // Scrolls once the selection reaches the first row past the
                                // visible window.
                                if (selectedIndex >= pageRange.end && pageRange.scrollable) {
                                    pageRange.scrollDown();
                                }
                            }
                            break;

                        case 2:
                            // With 10 items and 4 columns, index 5 moves to 9, while index 6 stays
                            // because 10 is out of range.
                            if (selectedIndex + columnCount < items.size) {
                                selectedIndex += columnCount;
                            }
                            break;
                    }
                    needsRedraw = true;
                    super.display.repaint();
                    return;

                // With the popup open, FIRE closes it and runs the highlighted action; otherwise
                // it downloads the entry from selectedId.
                case Canvas.FIRE:
                    if (app.isLoading) {
                        app.isLoading = false;
                        runSelectedMenu();
                        needsRedraw = true;
                        super.display.repaint();
                        return;
                    } else {
                        openSelected();
                    }
                    break;
            }
        }
    }

    public final void handleKeyReleased(int keyCode) {
    }

    public final void handleCommand(ScreenCommand cmd) {
        if (cmd == AppContext.getInstance().backCommand) {
            // loading is cleared first so that close is not skipped and stops any pending request
            // before clearState drops the reference.
            loading = false;
            close();
            needsReload = true;
            AppContext.getInstance().tickerAnimator.stop();
            selectedIndex = 0;
            currentPage = 1;
            AppContext.getInstance().canvas.show(AppContext.getInstance().getCategoryScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            clearState();
        } else if (cmd == AppContext.getInstance().downloadCommand) {
            openSelected();
        } else if (cmd == AppContext.getInstance().selectCommand) {
            if (AppContext.getInstance().isLoading) {
                AppContext.getInstance().isLoading = false;
                needsRedraw = true;
                super.display.repaint();
                runSelectedMenu();
            }
        } else if (cmd == AppContext.getInstance().cancelCommand) {
            // Cancel only closes an open popup; without one it abandons the current request and
            // stops streaming.
            if (AppContext.getInstance().isLoading) {
                needsRedraw = true;
                streaming = false;
                AppContext.getInstance().isLoading = false;
                super.display.repaint();
            } else {
                close();
                streaming = false;
                needsRedraw = true;
                super.display.repaint();
            }
        } else {
            // Commands not handled here go to the canvas.
            AppContext.getInstance().canvas.handleCommand(cmd);
        }
    }

    /**
     * Redraws into the canvas back buffer only when needsRedraw is set, and returns that buffer in
     * either case.
     */
    public final Image render(Graphics g) {
        if (needsRedraw) {
            if (pageRange == null) {
                computeLayout();
            }

            int startY = 0;
            g.setColor(0xffffff);
            g.fillRect(0, 0, getContentWidth(), getContentHeight());
            g.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(), 0, startY + 1, 0);
            BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
            BitmapFont.activeFont.rowOffset = 0;
            // For example "Page 2 of 5", centred horizontally and vertically inside the header
            // image.
            String pageLabel = "Page " + Integer.toString(currentPage) + " of " + pageCount;
            int labelX = (getContentWidth() - BitmapFont.activeFont.stringWidth(pageLabel)) / 2;
            int labelY = startY + 1 + (headerHeight - BitmapFont.activeFont.lineHeight) / 2;
            TextUtil.drawText(pageLabel, labelX, labelY, g);

            startY = startY + 1 + headerHeight;
            int contentStart = startY + 1;

            switch (viewMode) {
                case 0:
                case 1:
                case 4:
                    drawList(g, contentStart);
                    break;

                case 2:
                case 3:
                    drawGrid(g, contentStart + 9);
                    break;
            }

            // The scrollbar sits 4 pixels from the right edge, just below the header.
            if (pageRange.scrollable) {
                int trackX = getContentWidth() - 4;
                int trackY = headerHeight + 4;
                AppContext.getInstance().drawVerticalTiles(g, trackX, trackY, pageRange.trackLength, pageRange.step, pageRange.thumbY);
            }

            needsRedraw = false;
        }
        return AppContext.getInstance().canvas.backBuffer;
    }

    /**
     * Does nothing while load is running; otherwise it stops the pending request by clearing its
     * running flag and resets the app's lastUpdateTime.
     */
    public final void close() {
        if (!loading) {
            if (pendingRequest != null) {
                pendingRequest.running = false;
                pendingRequest = null;
            }
            streaming = false;
            AppContext.getInstance().lastUpdateTime = 0L;
            Runtime.getRuntime().gc();
            System.gc();
        }
    }

    /**
     * Draws rows pageRange.offset up to end, each rowHeight + 1 pixels apart; the selected row
     * goes through the ticker animator and the others are drawn as static clipped text.
     */
    private void drawList(Graphics g, int startY) {
        int rowHeight = AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight();
        int textX = 5;

        for (int i = pageRange.offset; i < pageRange.end; i++) {
            currentItem = (CategoryItem) items.get(i);
            if (i == selectedIndex) {
                selectedId = currentItem.id;
                g.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(), 0, startY, 0);
                // The selected row is drawn through the ticker as a single MenuItem. Clearing
                // first keeps exactly one entry queued.
                AppContext.getInstance().tickerAnimator.stop();
                MenuItem item = new MenuItem(currentItem.label, textX, startY + AppContext.getInstance().getImageAssets().getCcHeader().getHeight() + (rowHeight - AppContext.getInstance().getTahomaBoldFont().lineHeight) / 2, getContentWidth() - 12, AppContext.getInstance().getTahomaBoldFont().lineHeight + 2, AppContext.getInstance().getTahomaBoldFont(), 0, (byte) 0);
                AppContext.getInstance().tickerAnimator.addItem(item);
                AppContext.getInstance().tickerAnimator.start();
            } else {
                BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
                BitmapFont.activeFont.rowOffset = 0;
                g.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardNormal(), 0, startY, 0);
                int labelHeight = BitmapFont.activeFont.lineHeight;
                // Clips so a long label cannot spill past the row, then restores the full clip for
                // the next row.
                g.setClip(textX, startY + (rowHeight - labelHeight) / 2, getContentWidth() - 12, labelHeight + 2);
                TextUtil.drawText(currentItem.label, textX, startY + (rowHeight - BitmapFont.activeFont.lineHeight) / 2, g);
                g.setClip(0, 0, getContentWidth(), getContentHeight());
            }
            startY += rowHeight + 1;
        }
    }

    /**
     * Rebuilds pageRange on every call over rowCount rows; with cellHeight 45 and cellGap 12 each
     * row counts as 51 pixels, so 268 available pixels fit 5 rows.
     */
    private void drawGrid(Graphics g, int startY) {
        int cellX = cellGap;
        int cellY = startY + 2;
        int availableHeight = getContentHeight() - headerHeight - 2;
        int spacingY = cellGap / 2;
        pageRange = new Paginator(rowCount, getContentHeight() - headerHeight - 2, availableHeight / (cellHeight + spacingY));

        for (int r = pageRange.offset; r < pageRange.end; r++) {
            for (int c = 0; c < columnCount; c++) {
                // The last row may be partly empty; cells past items.size are skipped.
                if (r * columnCount + c < items.size) {
                    currentItem = (CategoryItem) items.get(r * columnCount + c);
                    // The selected cell gets a 2-pixel orange border behind its icon and sets
                    // selectedId.
                    if (r * columnCount + c == selectedIndex) {
                        g.setColor(0xff9602);
                        g.fillRect(cellX - 2, cellY - 2, cellWidth + 4, cellHeight + 4);
                        selectedId = currentItem.id;
                    }
                    // The clip keeps an oversized icon inside its cell.
                    g.setClip(cellX, cellY, cellWidth, cellHeight);
                    g.drawImage(currentItem.icon, cellX, cellY, 0);
                    g.setClip(0, 0, getContentWidth(), getContentHeight());
                    cellX += cellWidth + cellGap;
                }
            }
            cellY += cellHeight + cellGap;
            // Rows after the first start at cellGap + 2 instead of cellGap.
            cellX = cellGap + 2;
        }
    }

    /**
     * Reads one server response: a status int, then page data and entries when it is 1, or an
     * event message otherwise. Selection, popup index and the image cache are reset first.
     */
    public final void load(InputStream is) {
        loading = true;
        AppContext.getInstance().tickerAnimator.stop();
        AppContext.getInstance().getImageAssets().clearCache();
        selectedIndex = 0;
        menuIndex = 0;
        StreamCodec codec = new StreamCodec();
        try {
            // pageDirection was set by runSelectedMenu before the request. The page number moves
            // only once a response is read.
            if (pageDirection == 1) {
                currentPage++;
            } else if (pageDirection == 0) {
                currentPage--;
            }

            // Status 1 is followed by the entry count, the total item count and the items per
            // page.
            if (codec.readInt(is) == 1) {
                items = null;
                items = new CategoryList();
                items.clear();
                streaming = true;
                int itemCount = codec.readInt(is);
                totalItems = codec.readInt(is);
                itemsPerPage = codec.readInt(is);
                // Rounded up: 23 items at 10 per page give 2, and the remainder raises it to 3. A
                // zero per-page value throws ArithmeticException, which is handled by the catch
                // below.
                pageCount = totalItems / itemsPerPage;

                if (totalItems % itemsPerPage > 0) {
                    pageCount++;
                }

                // Middle pages get three labels, the last page has no Next and the first has no
                // Prev. A single page leaves menuItems unchanged.
                if (pageCount > 1) {
                    if (currentPage > 1 && currentPage != pageCount) {
                        menuItems = new String[]{"Download", "Next Page", "Prev. Page"};
                    } else if (currentPage == pageCount && pageCount > 1) {
                        menuItems = new String[]{"Download", "Prev. Page"};
                    } else if (pageCount > currentPage) {
                        menuItems = new String[]{"Download", "Next Page"};
                    }
                }

                // Mode 1 entries are an id and a label; mode 2 entries add an image.
                switch (viewMode) {
                    case 1:
                        int i = 0;
                        while (i < itemCount) {
                            currentItem = new CategoryItem();
                            currentItem.id = codec.readInt(is);
                            currentItem.label = codec.readString(is);
                            items.add(currentItem);
                            i++;
                        }
                        // Visible rows are the available height divided by the row height: 300 -
                        // 30 - 2 = 268 and 268 / 30 = 8.
                        int availableHeight = getContentHeight() - headerHeight - 2;
                        pageRange = new Paginator(items.size, getContentHeight() - headerHeight - 2, availableHeight / headerHeight);
                        break;

                    case 2:
                        for (int idx = 0; idx < itemCount; idx++) {
                            // When streaming is cleared by cancel or close, the remaining entries
                            // are left unread.
                            if (streaming) {
                                currentItem = new CategoryItem();
                                currentItem.id = codec.readInt(is);
                                currentItem.label = codec.readString(is);
                                currentItem.icon = codec.readImage(is);
                                items.add(currentItem);

                                // Counts are recomputed after each entry so that a partly received
                                // grid can be drawn: 10 items in 4 columns give 3 rows.
                                columnCount = getContentWidth() / (cellWidth + cellGap);
                                if (items.size % columnCount > 0) {
                                    rowCount = items.size / columnCount + 1;
                                } else {
                                    rowCount = items.size / columnCount;
                                }

                                // The first entry shows the screen; after that, each arrival with
                                // a request pending drops pageRange and repaints, so icons appear
                                // as they arrive.
                                if (needsReload) {
                                    needsReload = false;
                                    AppContext.getInstance().canvas.show(AppContext.getInstance().getNotifier(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                                } else if (pendingRequest != null) {
                                    pageRange = null;
                                    needsRedraw = true;
                                    super.display.repaint();
                                }
                            }
                        }
                        // Once any entries exist, streaming ends and a final frame is drawn.
                        if (items.size > 0) {
                            streaming = false;
                            needsRedraw = true;
                            super.display.repaint();
                        }
                        break;
                }

                // Non-grid modes draw only after all entries are read, stop the network timer and
                // show this screen if the request is still marked running.
                if (viewMode != 2) {
                    needsRedraw = true;
                    AppContext.getInstance().getNetwork().stopTimer();
                    if (pendingRequest != null && pendingRequest.running) {
                        AppContext.getInstance().canvas.show(this, 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                    }
                }
            } else {
                // An event carries a type, a title and a message, and the message box shows them;
                // the pending request is then stopped.
                streaming = false;
                int eventType = codec.readInt(is);
                String title = codec.readString(is);
                String message = codec.readString(is);
                // Event type 22 carries one extra string, which is read into the canvas url.
                if (eventType == 22) {
                    AppContext.getInstance().canvas.url = codec.readString(is);
                }
                AppContext.getInstance().getMessageBox().show(eventType, title, message, true);
                if (pendingRequest != null) {
                    pendingRequest.running = false;
                    pendingRequest = null;
                }
                Runtime.getRuntime().gc();
                System.gc();
            }
            loading = false;
        } catch (Exception ex) {
            loading = false;
            needsReload = true;
            AppContext.getInstance().getMessageBox().show(5, "Info", "Selected category is not available. Please retry later.", true);
            AppContext.getInstance().canvas.show(AppContext.getInstance().getCategoryScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            if (pendingRequest != null) {
                pendingRequest.running = false;
                pendingRequest = null;
            }
            ex.printStackTrace();
            Runtime.getRuntime().gc();
            System.gc();
        }
    }

    /**
     * Keeps the request thread so that close and load can clear its running flag.
     */
    public final void handle(ServerRequestThread thread) {
        pendingRequest = thread;
    }

    /**
     * Uses the id from the last render, which is -1 if no entry was drawn selected.
     */
    private void openSelected() {
        Scheduler.openDownloader(selectedId);
    }

    /**
     * List modes page over items, grid modes page over rows; mode 2 measures the available height
     * without the 2-pixel margin the other modes subtract.
     */
    private void computeLayout() {
        switch (viewMode) {
            case 0:
                int availableHeight = getContentHeight() - headerHeight - 2;
                pageRange = new Paginator(items.size, getContentHeight() - headerHeight - 2, availableHeight / headerHeight);
                break;

            case 1:
                availableHeight = getContentHeight() - headerHeight - 2;
                pageRange = new Paginator(items.size, getContentHeight() - headerHeight - 2, availableHeight / headerHeight);
                break;

            case 2:
                columnCount = getContentWidth() / (cellWidth + cellGap);
                if (items.size % columnCount > 0) {
                    rowCount = items.size / columnCount + 1;
                } else {
                    rowCount = items.size / columnCount;
                }
                availableHeight = getContentHeight() - headerHeight;
                pageRange = new Paginator(rowCount, getContentHeight() - headerHeight - 2, availableHeight / (cellHeight + cellGap / 2));
                break;

            case 3:
                columnCount = getContentWidth() / (cellWidth + cellGap);
                if (items.size % columnCount > 0) {
                    rowCount = items.size / columnCount + 1;
                } else {
                    rowCount = items.size / columnCount;
                }
                availableHeight = getContentHeight() - headerHeight - 2;
                pageRange = new Paginator(rowCount, getContentHeight() - headerHeight - 2, availableHeight / (cellHeight + cellGap / 2));
                break;

            case 4:
                availableHeight = getContentHeight() - headerHeight - 2;
                pageRange = new Paginator(items.size, getContentHeight() - headerHeight - 2, availableHeight / headerHeight);
                break;
        }
    }

    /**
     * On the last page the menu is Download and Prev. Page, so index 1 is shifted to 2: on page 3
     * of 3, index 1 requests page 2. Other pages' labels already match the action indices.
     */
    private void runSelectedMenu() {
        AppContext.getInstance().tickerAnimator.stop();
        int action = menuIndex;

        if (pageCount > 1) {
            if (currentPage > 1 && currentPage != pageCount) {
                // no adjustment needed
            } else if (currentPage == pageCount && pageCount > 1) {
                // last page: the menu has no "Next Page", so index 1 means "Prev. Page"
                if (action == 1) {
                    action++;
                }
            } else if (pageCount <= currentPage) {
                // no adjustment needed
            }
        }

        switch (action) {
            case 0:
                openSelected();
                break;

            case 1:
                needsReload = true;
                pageDirection = 1;
                // This screen is passed as the loader, so the response comes back to load, which
                // moves currentPage using pageDirection.
                Scheduler.fetchDownloadCategoryList(this, CategoryScreen.selectedId, currentPage + 1, computeItemsPerPage(CategoryScreen.selectedViewMode));
                break;

            case 2:
                needsReload = true;
                pageDirection = 0;
                Scheduler.fetchDownloadCategoryList(this, CategoryScreen.selectedId, currentPage - 1, computeItemsPerPage(CategoryScreen.selectedViewMode));
                break;
        }
    }

    /**
     * Stores and returns the page size to request. Grid mode fits 55-pixel cells: width 240 gives
     * 4 columns and height 300 minus a 30-pixel header gives 4 rows, so 16. A remainder of exactly
     * 1 removes a row or column, so width 221 gives 3. Other modes use list rows: (300 - 30 - 2) /
     * 30 = 8.
     */
    public final int computeItemsPerPage(int mode) {
        if (mode == 2) {
            int contentHeight = getContentHeight();
            int backgroundHeight = AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight();
            int rows = (contentHeight - backgroundHeight) / 55;
            if ((getContentHeight() - AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight()) % 55 == 1) {
                rows--;
            }
            int columns = getContentWidth() / 55;
            if (getContentWidth() % 55 == 1) {
                columns--;
            }
            itemsPerPage = rows * columns;
        } else {
            itemsPerPage = (getContentHeight() - headerHeight - 2) / headerHeight;
        }
        return itemsPerPage;
    }

    /**
     * Drops the page data and clears AppContext.notifier, detaching this instance from the app.
     */
    private void clearState() {
        items = null;
        currentItem = null;
        pendingRequest = null;
        pageRange = null;
        menuItems = null;
        AppContext.getInstance().notifier = null;
        Runtime.getRuntime().gc();
        System.gc();
    }
}
