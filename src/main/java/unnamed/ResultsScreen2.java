package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paged series list: each row is one RecordItem read from a stream. Selecting a row either fetches
 * series data or opens the series types view (ResultsScreen) with the row's status entries.
 */
public final class ResultsScreen2 extends Screen implements StreamLoader {
    // index of the currently highlighted item
    public int selectedIndex = 0;
    // current row offset for paginated rendering
    public int rowY = 5;
    // pixel height of each list row
    private int rowHeight = AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() + 1;
    // series id of the last selected row (stored for follow-on player/innings requests)
    public static int selectedSeriesId = 0;
    // type code of the last selected row (stored for follow-on player/innings requests)
    public static int selectedTypeCode = 0;
    /**
     * Request thread for this list; close(), clearData() and the error paths drop it.
     */
    public ServerRequestThread owner = null;
    // Paginator for scrolling through series list
    public Paginator pager = null;
    private CategoryList items = null;
    private RecordItem currentItem = null;
    private RecordItem selectedItem = null;

    public final void handleCommand(ScreenCommand command) {
        if (command == AppContext.getInstance().backCommand) {
            // Back: clear the ticker animator, reset the selections and leave this screen.
            if (AppContext.getInstance().tickerAnimator != null) {
                AppContext.getInstance().tickerAnimator.stop();
            }

            this.selectedIndex = 0;
            AppContext.getInstance().mainMenu.selectedIndex = 0;
            AppContext.getInstance().showSelectExitMenu();
            this.clearData();
        } else if (command == AppContext.getInstance().selectCommand) {
            // Select: fetch player data for the selected series or show the series types view.
            if (this.selectedItem.hasTypeCode) {
                AppContext.getInstance().getPlayerList().fromSeriesList = true;
                // Rows with hasTypeCode carry their own typeCode; both values sent are those of the
                // selected record.
                Scheduler.fetchRecentSeriesData(AppContext.getInstance().getPlayerList(), selectedSeriesId, selectedTypeCode);
                return;
            }

            // Rows without a type code show their StatusInfo list, which can be null if the stream gave 0
            // entries.
            AppContext.getInstance().getResultsScreen().setResults(this.selectedItem.types, selectedSeriesId, selectedTypeCode);
            AppContext.getInstance().getPlayerList().fromSeriesList = false;
            Scheduler.fetchSeriesTypes(AppContext.getInstance().getResultsScreen(), selectedSeriesId);
        } else if (command == AppContext.getInstance().cancelCommand) {
            if (AppContext.getInstance().canvas.menuOpen) {
                AppContext.getInstance().canvas.menuOpen = false;
            } else {
                // close() stops the owner and resets lastUpdateTime before the network request is
                // cancelled.
                this.close();
                AppContext.getInstance().getNetwork().stopTimer();
            }

            this.needsRedraw = true;
            this.display.repaint();
        } else if (command == AppContext.getInstance().updateCommand) {
            AppContext.getInstance().canvas.menuOpen = false;
            AppContext.getInstance().sendPlatformRequest();
        } else if (command == AppContext.getInstance().okCommand) {
            AppContext.getInstance().getPageState().pollingEnabled = true;
            AppContext.getInstance().canvas.menuOpen = false;
            this.display.repaint();
            // The registration form is shown only once per pending request, because the flag is
            // cleared first.
            if (AppContext.isRequestPending) {
                AppContext.isRequestPending = false;
                AppContext.getInstance().canvas.show(AppContext.getInstance().getRegistrationForm(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                if (this.owner != null) {
                    AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
                    this.owner.running = false;
                    this.owner = null;
                }
            }
        } else {
            // Commands not handled here go to the canvas.
            AppContext.getInstance().canvas.handleCommand(command);
        }
    }

    /**
     * Intercepts up/down arrow key presses to move the list selection and
     * Select to trigger a player or innings data fetch. Ignores input when
     * a menu is open, a request is active or a redraw is pending.
     * @param keyCode the hardware key code received from the device
     */
    public final void handleKey(int keyCode) {
        // Ignore input when a request is in progress or a menu is being displayed.
        if (!AppContext.getInstance().canvas.menuOpen && !AppContext.getInstance().getNetwork().running && !this.needsRedraw) {
            // Map raw key code to a game action and handle list navigation.
            switch (AppContext.getInstance().canvas.getGameAction(keyCode)) {
                case Canvas.UP:
                    if (this.selectedIndex > 0) {
                        --this.selectedIndex;
                        // Scrolls up one page step when the selection moves above the first
                        // visible row.
                        if (this.selectedIndex < this.pager.offset) {
                            this.pager.scrollUp();
                        }

                        this.needsRedraw = true;
                        this.display.repaint();
                        return;
                    }
                    break;
                case Canvas.DOWN:
                    if (this.selectedIndex < this.pager.count - 1) {
                        ++this.selectedIndex;
                        // Only the last condition matters: scrolling happens once the selection
                        // reaches pager.end.
                        if (this.selectedIndex >= this.pager.end - 1 && this.pager.scrollable && this.selectedIndex >= this.pager.end) {
                            this.pager.scrollDown();
                        }

                        this.needsRedraw = true;
                        this.display.repaint();
                        return;
                    }
                    break;
                case Canvas.FIRE:
                    if (this.selectedItem.hasTypeCode) {
                        AppContext.getInstance().getPlayerList().fromSeriesList = true;
                        Scheduler.fetchRecentSeriesData(AppContext.getInstance().getPlayerList(), selectedSeriesId, selectedTypeCode);
                        return;
                    }

                    // Fire on a row without a type code fetches series types without opening the series types view
                    // the Select command opens.
                    AppContext.getInstance().getPlayerList().fromSeriesList = false;
                    Scheduler.fetchSeriesTypes(AppContext.getInstance().getResultsScreen(), selectedSeriesId);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * fills a white background, draws the list rows through paintItems and the scroll bar when needed.
     *
     * @param graphics graphics device
     * @return back buffer image
     */
    public final Image render(Graphics graphics) {
        if (this.needsRedraw) {
            try {
                if (this.pager == null) {
                    // Rows per page is content height / rowHeight; for example, 200 / 25 = 8 rows.
                    this.pager = new Paginator(this.items.size, this.getContentHeight(), this.getContentHeight() / this.rowHeight);
                }

                graphics.setColor(0x00FFFFFF);
                graphics.fillRect(0, 0, this.getContentWidth(), this.getContentHeight());
                this.paintItems(graphics);
                if (this.pager.scrollable) {
                    AppContext.getInstance().drawVerticalTiles(graphics, this.getContentWidth() - 4, 0, this.pager.trackLength, this.pager.step, this.pager.thumbY);
                }
            } catch (Exception ex) {
                // drawing errors are ignored
            }
            // Cleared here, so later renders only return the back buffer until something sets
            // needsRedraw again.
            this.needsRedraw = false;
        }

        return AppContext.getInstance().canvas.backBuffer;
    }

    /**
     * draws the visible rows; the selected row is highlighted and its text is queued as a MenuItem.
     *
     * @param graphics graphics device
     */
    private void paintItems(Graphics graphics) {
        try {
            // Drawing starts at y = 1, regardless of the field's initial value of 5.
            this.rowY = 1;
            int index = this.pager.offset;
            while (index < this.pager.end) {
                this.currentItem = (RecordItem) this.items.get(index);
                BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
                BitmapFont.activeFont.rowOffset = 0;
                // The selected row is drawn through the ticker animator as a MenuItem instead of by
                // drawText. The animator is cleared first so only one such item exists.
                if (index == this.selectedIndex) {
                    this.selectedItem = this.currentItem;
                    BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
                    BitmapFont.activeFont.rowOffset = 0;
                    graphics.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(), 0, this.rowY, 0);
                    // The selected row's fields are kept in the statics used by follow-on
                    // requests, so they follow whatever row was last drawn as selected.
                    selectedSeriesId = this.currentItem.seriesId;
                    selectedTypeCode = this.currentItem.typeCode;
                    AppContext.getInstance().tickerAnimator.stop();
                    MenuItem item = new MenuItem(this.currentItem.extra, this.originX + 5, this.rowY + 5 + AppContext.getInstance().getImageAssets().getCcHeader().getHeight(),
                            this.getContentWidth() - 14, AppContext.getInstance().getTahomaBoldFont().lineHeight + 2, BitmapFont.activeFont, 0, (byte) 0);

                    AppContext.getInstance().tickerAnimator.addItem(item);
                    AppContext.getInstance().tickerAnimator.start();
                    this.rowY += this.rowHeight;
                } else {
                    graphics.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardNormal(), 0, this.rowY, 0);
                    // Clips the text so long names do not run into the scroll bar, 14px from the
                    // right. The clip is reset afterwards.
                    graphics.setClip(this.originX, this.rowY, this.getContentWidth() - 14, AppContext.getInstance().getImageAssets().getFullscoreCardNormal().getHeight());
                    // Centres the text vertically in the row image, then moves it 2px down.
                    TextUtil.drawText(this.currentItem.extra, this.originX + 5, this.rowY + (AppContext.getInstance().getImageAssets().getFullscoreCardNormal().getHeight() - BitmapFont.activeFont.lineHeight) / 2 + 2, graphics);
                    graphics.setClip(0, 0, this.getContentWidth(), this.getContentHeight());
                    this.rowY += this.rowHeight;
                }
                ++index;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stream layout: count, then per row seriesId, text and a flag. Flag 1 is followed by typeCode;
     * otherwise a count of code/label/value triples follows. A count of 0 is followed by code,
     * title and text for a dialog.
     */
    public final void load(InputStream inputStream) {
        try {
            AppContext.getInstance().tickerAnimator.stop();
            // ImageAssets is reloaded before parsing, since rows are drawn with its images.
            AppContext.getInstance().getImageAssets().clearCache();
            StreamCodec codec = new StreamCodec();
            int count = codec.readInt(inputStream);
            if (count != 0) {
                this.items = null;
                this.items = new CategoryList();
                this.items.clear();
                int i = 0;
                while (i < count) {
                    this.currentItem = new RecordItem();
                    this.currentItem.seriesId = codec.readInt(inputStream);
                    this.currentItem.extra = codec.readString(inputStream);
                    int flag = codec.readInt(inputStream);
                    if (flag == 1) {
                        this.currentItem.hasTypeCode = true;
                        this.currentItem.typeCode = codec.readInt(inputStream);
                    } else {
                        int statusCount = codec.readInt(inputStream);
                        for (int j = 0; j < statusCount; ++j) {
                            StatusInfo item = new StatusInfo();
                            item.code = codec.readInt(inputStream);
                            item.label = codec.readString(inputStream);
                            item.value = codec.readString(inputStream);
                            if (this.currentItem.types == null) {
                                this.currentItem.types = new CategoryList();
                            }

                            this.currentItem.types.add(item);
                        }
                    }

                    this.items.add(this.currentItem);
                    ++i;
                }

                this.selectedIndex = 0;
                this.needsRedraw = true;
                // The pager is built here as well as in render, so key handling works before the
                // first draw.
                this.pager = new Paginator(this.items.size, this.getContentHeight(), this.getContentHeight() / this.rowHeight);
                System.gc();
                Runtime.getRuntime().gc();
                // The series screen is shown only while the owner thread is still running; a
                // cancelled request does not switch screens.
                if (this.owner != null && this.owner.running) {
                    AppContext.getInstance().canvas.show(AppContext.getInstance().getResultsScreen2(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                }
            } else {
                int code = codec.readInt(inputStream);
                String title = codec.readString(inputStream);
                String text = codec.readString(inputStream);
                // Codes 12 and 22 carry one extra string; other codes carry none.
                if (code == 12) {
                    AppContext.platformRequestUrl = codec.readString(inputStream);
                } else if (code == 22) {
                    AppContext.getInstance().canvas.url = codec.readString(inputStream);
                }

                AppContext.getInstance().getMessageBox().show(code, title, text, true);
                AppContext.getInstance().resultsScreen2 = null;
                if (this.owner != null) {
                    this.owner.running = false;
                    this.owner = null;
                }

                AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu, 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                System.gc();
                Runtime.getRuntime().gc();
            }

            // Hints are refreshed once, on the first load after startup, whether it succeeded or
            // showed a dialog.
            if (AppContext.getInstance().hintShown) {
                AppContext.getInstance().hintShown = false;
                AppContext.getInstance().getHints().startUpdate();
            }
        } catch (Exception e) {
            AppContext.getInstance().getMessageBox().show(5, "Info", "Results info is not available. Please retry later.", true);
            AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu, 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            AppContext.getInstance().resultsScreen2 = null;
            if (this.owner != null) {
                this.owner.running = false;
                this.owner = null;
            }

            System.gc();
            Runtime.getRuntime().gc();
            e.printStackTrace();
        }
    }

    public final void handle(ServerRequestThread owner) {
        this.owner = owner;
    }

    public final void handleKeyReleased(final int keyCode) {
    }

    /**
     * sets the soft keys by whether a network request is active: only cancel while it is, otherwise select
     * and back.
     */
    public final void activate() {
        if (AppContext.getInstance().getNetwork().running) {
            AppContext.getInstance().canvas.setSoftKeys(null, AppContext.getInstance().cancelCommand, true);
        } else {
            AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().selectCommand, AppContext.getInstance().backCommand, true);
        }
    }

    public final void paint(Graphics graphics) {
    }

    public final void close() {
        if (this.owner != null) {
            this.owner.running = false;
            this.owner = null;
        }

        // Resetting to 0 clears the refresh time that other screens set when they stop a thread.
        AppContext.getInstance().lastUpdateTime = 0L;
    }

    /**
     * Clears all cached series data and list state objects, then hints the garbage collector to reclaim memory.
     */
    private void clearData() {
        this.owner = null;
        this.pager = null;
        this.items = null;
        this.currentItem = null;
        AppContext.getInstance().resultsScreen2 = null;
        System.gc();
        Runtime.getRuntime().gc();
    }
}
