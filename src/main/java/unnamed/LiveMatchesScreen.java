/*
 * Turns a server's live-match list into RecordItems, pages them with a Paginator, and lets the
 * user move a selection and open the chosen match. load parses the stream, rebuilds the pager and
 * prunes stale "ads" record stores. render then calls paintItems, which draws the selected row on
 * the large background, hands its three text lines to the shared ticker animator and records the
 * row's id in the static matchId. Select and Fire read matchId and selectedItem, so a paint must
 * follow each selection change; handleKey enforces this by ignoring keys while needsRedraw is set.
 * Back and every error path return to the main menu.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen listing live matches from a server response; the row at selectedIndex is drawn taller and
 * its text lines scroll through the shared ticker animator.
 */
public final class LiveMatchesScreen extends Screen implements StreamLoader {

    /**
     * Written by paintItems from the selected row's RecordItem index and read by select and Fire
     * as the match to fetch. Being static, it outlives this screen instance.
     */
    public static int matchId = 0;
    public static int selectedSubtype;

    /**
     * Absolute index into items, not into the visible page; load leaves it unchanged.
     */
    private int selectedIndex = 0;
    /**
     * Running y of the next row inside paintItems, starting at 1 with a 1-pixel gap after each
     * row.
     */
    private int drawY = 0;

    private Vector items = null;
    public Paginator pager = null;
    public ServerRequestThread loader = null;

    private RecordItem currentItem = null;
    private RecordItem selectedItem = null;
    /**
     * Maps a match id, as a decimal string, to its RecordItem. load reuses the entry for any id it
     * sees again, then replaces the map with one holding only the ids just received.
     */
    public Hashtable itemsById = new Hashtable();

    public final void handleCommand(ScreenCommand command) {
        if (command == AppContext.getInstance().backCommand) {
            if (AppContext.getInstance().tickerAnimator != null) {
                AppContext.getInstance().tickerAnimator.stop();
            }

            AppContext.hasLoadedData = false;
            // Reset so that the list opens on the first row next time.
            selectedIndex = 0;

            // lastUpdateTime is stamped only when a live loader is stopped here.
            if (loader != null) {
                AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
                loader.running = false;
                loader = null;
            }

            AppContext.getInstance().mainMenu.scroller = null;
            AppContext.getInstance().mainMenu.selectedIndex = 0;
            AppContext.getInstance().canvas.show(
                    AppContext.getInstance().mainMenu, 0,
                    AppContext.getInstance().getImageAssets().getCcHeader().getHeight());

            // Runs after the main menu is shown. itemsById is not cleared, so a later load can
            // still match ids to the existing RecordItems.
            releaseResources();

        } else if (command == AppContext.getInstance().selectCommand) {
            // Stops the list loader first, so its response cannot show this screen again. The
            // selected match, taken from matchId and selectedItem as last painted, is then passed
            // to the live-update fetch with no delay.
            if (loader != null) {
                AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
                loader.running = false;
                loader = null;
            }

            AppContext.hasLoadedData = false;
            AppContext.getInstance().getPageState().pollingEnabled = true;
            AppContext.getInstance().getMatchInfoScreen().previousScreen = this;
            AppContext.getInstance().getTournaments().matchId = matchId;
            AppContext.getInstance().getMatchMenuScreen().homeTeam = selectedItem.team1;
            AppContext.getInstance().getMatchMenuScreen().awayTeam = selectedItem.team2;
            Scheduler.fetchLiveUpdate(AppContext.getInstance().getPageState(), matchId, 0L);

        } else if (command == AppContext.getInstance().okCommand) {
            AppContext.getInstance().canvas.menuOpen = false;
            super.display.repaint();
            AppContext.getInstance().getPageState().pollingEnabled = true;
            // When a request is pending, the registration form is shown and the list loader is
            // stopped, with lastUpdateTime stamped.
            if (AppContext.isRequestPending) {
                AppContext.isRequestPending = false;
                AppContext.getInstance().canvas.show(
                        AppContext.getInstance().getRegistrationForm(), 0,
                        AppContext.getInstance().getImageAssets().getCcHeader().getHeight());

                if (loader != null) {
                    AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
                    loader.running = false;
                    loader = null;
                }
            }
        } else if (command == AppContext.getInstance().cancelCommand) {
            // Cancel first closes an open menu; network activity is stopped only when the menu is
            // already closed.
            if (AppContext.getInstance().canvas.menuOpen) {
                AppContext.getInstance().canvas.menuOpen = false;
                super.display.repaint();
            } else {
                if (loader != null) {
                    // close sets lastUpdateTime to 0, and the next line overwrites it with the
                    // current time.
                    close();
                    AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
                } else {
                    // With no loader attached, a live-matches fetch is scheduled 3000 ms later
                    // instead.
                    Scheduler.fetchLiveMatches(this, 3000L);
                }

                // In both cases, any live-update request on the page state is also stopped, and
                // the network timer is halted.
                if (AppContext.getInstance().getPageState().liveRequest != null) {
                    AppContext.getInstance().getPageState().liveRequest.running = false;
                    AppContext.getInstance().getPageState().liveRequest = null;
                    AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
                }

                AppContext.getInstance().getNetwork().stopTimer();
            }
        } else if (command == AppContext.getInstance().updateCommand) {
            AppContext.getInstance().canvas.menuOpen = false;
            AppContext.getInstance().sendPlatformRequest();
        } else if (command != AppContext.getInstance().idleCommand) {
            // The idle command is ignored on this screen
            if (command == AppContext.getInstance().noCommand) {
                AppContext.getInstance().canvas.menuOpen = false;
                AppContext.getInstance().canvas.show(
                        AppContext.getInstance().mainMenu, 0,
                        AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            } else {
                AppContext.getInstance().canvas.handleCommand(command);
            }
        }

        // Every command, including the ignored idle one, ends with a garbage-collection request.
        System.gc();
        Runtime.getRuntime().gc();
    }

    public final void handleKey(int keyCode) {
        // Keys are ignored while the menu is open, a network request runs or a paint is pending.
        // The last check keeps the selection from moving twice before paintItems updates
        // selectedItem and matchId.
        if (AppContext.getInstance().canvas.menuOpen || AppContext.getInstance().getNetwork().running || needsRedraw) {
            return;
        }

        // Fire sends the same request as selectCommand.
        switch (AppContext.getInstance().canvas.getGameAction(keyCode)) {
        case Canvas.UP:
            if (selectedIndex > 0) {
                selectedIndex--;
                // Scrolls once the selection moves above the first visible row, pager.offset.
                if (selectedIndex < pager.offset) {
                    pager.scrollUp();
                }
                needsRedraw = true;
                super.display.repaint();
            }
            break;
        case Canvas.DOWN:
            if (selectedIndex < pager.count - 1) {
                selectedIndex++;
                // The first test is implied by the third, so this scrolls when the selection
                // reaches pager.end, the first row past the page, and the list is scrollable. With
                // offset 0 and end 5, moving from row 4 to row 5 scrolls.
                if (selectedIndex >= pager.end - 1 && pager.scrollable && selectedIndex >= pager.end) {
                    pager.scrollDown();
                }
                needsRedraw = true;
                super.display.repaint();
            }
            break;
        case Canvas.FIRE:
            if (loader != null) {
                AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
                loader.running = false;
                loader = null;
            }
            AppContext.hasLoadedData = false;
            AppContext.getInstance().getPageState().pollingEnabled = true;
            AppContext.getInstance().getMatchInfoScreen().previousScreen = this;
            AppContext.getInstance().getTournaments().matchId = matchId;
            AppContext.getInstance().getMatchMenuScreen().homeTeam = selectedItem.team1;
            AppContext.getInstance().getMatchMenuScreen().awayTeam = selectedItem.team2;
            Scheduler.fetchLiveUpdate(AppContext.getInstance().getPageState(), matchId, 0L);
            break;
        }
    }

    public final void handleKeyReleased(int keyCode) {
    }

    public final Image render(Graphics graphics) {
        if (needsRedraw) {
            // Builds a pager if load has not. items must already be loaded, because its size is
            // read here.
            if (pager == null) {
                // A page holds one large row plus as many small rows, each with its 1-pixel gap,
                // as fit in the rest. Content height 260, a 60-pixel large background and a
                // 24-pixel small one give (260 - 60) / 25 + 1 = 9 rows.
                pager = new Paginator(items.size(), getContentHeight(),
                        ((getContentHeight() - AppContext.getInstance().getImageAssets().getLiveBigBg().getHeight())
                                / (AppContext.getInstance().getImageAssets().getLiveSmallBg().getHeight() + 1)) + 1);
            }
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, getContentWidth(), getContentHeight());
            paintItems(graphics);
            needsRedraw = false;
        }

        return AppContext.getInstance().canvas.backBuffer;
    }

    /**
     * Draws the rows from pager.offset up to, but not including, pager.end, then the scrollbar.
     * Every paint of the selected row rebuilds the ticker's items.
     */
    private void paintItems(Graphics graphics) {
        drawY = 1;

        BitmapFont font = AppContext.getInstance().getTahomaBoldFont();
        int rowH = AppContext.getInstance().getImageAssets().getLiveSmallBg().getHeight();

        for (int i = pager.offset; i < pager.end; i++) {
            currentItem = null;
            currentItem = (RecordItem) items.elementAt(i);

            BitmapFont.activeFont = font;

            if (i == selectedIndex) {
                // selectedItem is set only here, so select and Fire act on the row from the last
                // paint.
                selectedItem = currentItem;
                AppContext.getInstance().getMatchMenuScreen().homeTeam = currentItem.team1;
                AppContext.getInstance().getMatchMenuScreen().awayTeam = currentItem.team2;
                graphics.drawImage(AppContext.getInstance().getImageAssets().getLiveBigBg(), 0, drawY, 0);

                int rowY = drawY;
                // Splits the large background into three equal bands, one per text line; a
                // 60-pixel background gives bands of 20.
                int partHeight = AppContext.getInstance().getImageAssets().getLiveBigBg().getHeight() / 3;

                // Stopping first empties the animator, so repeated paints do not pile up ticker
                // items, and start never schedules the same task twice.
                AppContext.getInstance().tickerAnimator.stop();

                // The animator paints at canvas coordinates, so each y adds the header height, the
                // same amount passed to show for this screen.
                AppContext.getInstance().tickerAnimator.addItem(new MenuItem(
                        currentItem.path, 5,
                        rowY + 6 + AppContext.getInstance().getImageAssets().getCcHeader().getHeight(),
                        getContentWidth() - 10, font.lineHeight + 2, font, 0, (byte) 0));

                // With rowY 1 and bands of 20, the status line sits at y 26 and the genre line at
                // y 45, before the header height is added.
                int secondLineY = rowY + partHeight + 4;
                BitmapFont.activeFont = font;

                AppContext.getInstance().tickerAnimator.addItem(new MenuItem(
                        currentItem.status, 5,
                        secondLineY + 1 + AppContext.getInstance().getImageAssets().getCcHeader().getHeight(),
                        getContentWidth() - 10,
                        AppContext.getInstance().getTahomaNormalFont().lineHeight + 2,
                        AppContext.getInstance().getTahomaNormalFont(), 0, (byte) 0));

                AppContext.getInstance().tickerAnimator.addItem(new MenuItem(
                        currentItem.genre, 5,
                        secondLineY + partHeight + AppContext.getInstance().getImageAssets().getCcHeader().getHeight(),
                        getContentWidth() - 10,
                        AppContext.getInstance().getTahomaNormalFont().lineHeight + 2,
                        AppContext.getInstance().getTahomaNormalFont(), 0, (byte) 0));

                // matchId and selectedSubtype are refreshed on every paint from the selected row.
                matchId = currentItem.index;
                selectedSubtype = currentItem.matchType;

                drawY = drawY + AppContext.getInstance().getImageAssets().getLiveBigBg().getHeight() + 1;
                // The timer runs only if one of the three lines was too wide; otherwise the lines
                // stay still.
                AppContext.getInstance().tickerAnimator.start();
            } else {
                graphics.drawImage(AppContext.getInstance().getImageAssets().getLiveSmallBg(), 0, drawY, 0);
                BitmapFont.activeFont.rowOffset = 0;
                BitmapFont.activeFont = font;

                // Unselected rows show only the team label, centred vertically. A 24-pixel
                // background and a 14-pixel line height put the text 5 pixels down.
                TextUtil.drawText(currentItem.path, 5,
                        drawY + ((AppContext.getInstance().getImageAssets().getLiveSmallBg().getHeight()
                                - font.lineHeight) / 2),
                        graphics);

                drawY = drawY + rowH + 1;
            }
        }

        // The scrollbar is drawn 4 pixels in from the right edge, and only when the pager is
        // scrollable.
        if (pager.scrollable) {
            AppContext.getInstance().drawVerticalTiles(graphics,
                    getContentWidth() - 4, 0, pager.trackLength, pager.step, pager.thumbY);
        }
    }

    /**
     * Each call replaces the list with the stream's contents. The first int decides the form of
     * the rest: a positive match count, -1 for no live matches, or any other value for an error
     * record.
     */
    public final void load(InputStream stream) {
        try {
            if (AppContext.getInstance().tickerAnimator != null) {
                AppContext.getInstance().tickerAnimator.stop();
            }

            AppContext.getInstance().getImageAssets().clearCache();

            items = null;
            items = new Vector();
            items.removeAllElements();

            AppContext.getInstance().getRecordStoreHelper();
            // Store names are read before parsing, for the pruning pass that follows it.
            String[] storeList = RecordStoreHelper.listStores();

            currentItem = null;
            Hashtable loadedById = null;

            StreamCodec codec = new StreamCodec();
            int count = codec.readInt(stream);

            if (count > 0) {
                // Marks data as present, which switches activate from the cancel key to select and
                // back.
                AppContext.hasLoadedData = true;

                for (int i = 0; i < count; i++) {
                    if (loadedById == null) {
                        loadedById = new Hashtable();
                    }

                    int itemId = codec.readInt(stream);

                    // An id from the previous load keeps its RecordItem object, whose fields are
                    // overwritten below; a new id gets a fresh item.
                    Object existing = itemsById.get(Integer.toString(itemId));
                    if (existing != null) {
                        currentItem = (RecordItem) existing;
                    } else {
                        currentItem = new RecordItem();
                        currentItem.index = itemId;
                    }

                    // After the id, the fields follow in a fixed stream order: match type, venue,
                    // extra, genre, team1, team2, status.
                    currentItem.matchType = codec.readInt(stream);
                    currentItem.venue = codec.readString(stream);
                    currentItem.extra = codec.readString(stream);
                    currentItem.genre = codec.readString(stream);
                    currentItem.team1 = codec.readString(stream);
                    currentItem.team2 = codec.readString(stream);
                    currentItem.status = codec.readString(stream);
                    // Row label is "team1 v team2".
                    currentItem.path = new StringBuffer().append(currentItem.team1).append(" v ").append(currentItem.team2).toString();
                    currentItem.statusLine = currentItem.status;
                    loadedById.put(Integer.toString(itemId), currentItem);
                    items.addElement(currentItem);
                }

                // Ids missing from this load drop out of the map.
                itemsById = loadedById;

                // Delete "ads" record stores that belong to no listed match
                for (int j = 0; j < storeList.length; j++) {
                    boolean matched = false;

                    for (int k = 0; k < count; k++) {
                        // A name that does not start with "ads" is always kept. An "ads" name is
                        // kept only if it equals "ads" plus some item's id, so with ids 17 and 42,
                        // "ads42" stays and "ads7" is deleted.
                        if (storeList[j].startsWith("ads")) {
                            currentItem = (RecordItem) items.elementAt(k);
                            if (storeList[j].equals(new StringBuffer().append("ads").append(currentItem.index).toString())) {
                                matched = true;
                            }
                        } else {
                            matched = true;
                        }
                    }

                    if (!matched) {
                        AppContext.getInstance().getRecordStoreHelper().deleteStore(storeList[j]);
                    }
                }

                // The pager is rebuilt for the new count, so render stops paging the old list.
                pager = null;
                pager = new Paginator(items.size(), getContentHeight(),
                        ((getContentHeight() - AppContext.getInstance().getImageAssets().getLiveBigBg().getHeight())
                                / (AppContext.getInstance().getImageAssets().getLiveSmallBg().getHeight() + 1)) + 1);

                needsRedraw = true;

                Runtime.getRuntime().gc();
                System.gc();

                // The list is shown only while the loader still runs, so a cancelled request
                // leaves the current screen in place.
                if (loader != null && loader.running) {
                    AppContext.getInstance().canvas.show(
                            AppContext.getInstance().getLiveMatchesScreen(), 0,
                            AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                }
            } else if (count == -1) {
                // A count of -1 means no live matches. The rest of the stream goes to the team
                // list, with its notice flag set and its pendingScreen set to the main menu.
                AppContext.getInstance().getTeamList().showNoLiveNotice = true;
                AppContext.getInstance().getTeamList().pendingScreen = AppContext.getInstance().mainMenu;
                AppContext.getInstance().getTeamList().parseMatches(codec, stream);

                if (loader != null) {
                    loader.running = false;
                    loader = null;
                }
            } else {
                // A count of zero, or any negative count other than -1, is followed by an error
                // code, a title and a message.
                int errorCode = codec.readInt(stream);
                String title = codec.readString(stream);
                String message = codec.readString(stream);

                // Error 12 adds a platform request URL, and error 22 adds a canvas URL; other
                // codes carry no fourth string.
                if (errorCode == 12) {
                    AppContext.platformRequestUrl = codec.readString(stream);
                } else if (errorCode == 22) {
                    AppContext.getInstance().canvas.url = codec.readString(stream);
                }

                if (loader != null) {
                    loader.running = false;
                    // Unlike back and select, an error sets lastUpdateTime to 0 instead of
                    // stamping the current time.
                    AppContext.getInstance().lastUpdateTime = 0L;
                    loader = null;
                }

                AppContext.getInstance().getMessageBox().show(errorCode, title, message, true);
                AppContext.getInstance().canvas.show(
                        AppContext.getInstance().mainMenu, 0,
                        AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            }

            // Runs after every branch that parses without an exception. The flag is cleared first,
            // so the hints update starts once each time the flag is set.
            if (AppContext.getInstance().hintShown) {
                AppContext.getInstance().hintShown = false;
                AppContext.getInstance().getHints().startUpdate();
            }
        } catch (Exception e) {
            // A failed parse also clears hasLoadedData, so activate again offers only cancel while
            // the network runs.
            AppContext.hasLoadedData = false;

            if (loader != null) {
                loader.running = false;
                loader = null;
            }

            System.gc();
            Runtime.getRuntime().gc();

            AppContext.getInstance().getMessageBox().show(5, "Info",
                    "Live matches info is not available. Please retry later.", true);
            AppContext.getInstance().canvas.show(
                    AppContext.getInstance().mainMenu, 0,
                    AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            e.printStackTrace();
        }
    }

    public final void activate() {
        // Until data arrives for the running request, only cancel is offered.
        if (AppContext.getInstance().getNetwork().running && !AppContext.hasLoadedData) {
            AppContext.getInstance().canvas.setSoftKeys(null, AppContext.getInstance().cancelCommand, true);
        } else {
            AppContext.getInstance().canvas.setSoftKeys(
                    AppContext.getInstance().selectCommand,
                    AppContext.getInstance().backCommand, true);
        }
    }

    public final void paint(Graphics graphics) {
    }

    public final void handle(ServerRequestThread loader) {
        this.loader = loader;
    }

    /**
     * Also resets lastUpdateTime to 0, whether or not a loader was running.
     */
    public final void close() {
        if (loader != null) {
            loader.running = false;
            loader = null;
        }
        AppContext.getInstance().lastUpdateTime = 0L;
    }

    private void releaseResources() {
        items = null;
        pager = null;
        loader = null;
        currentItem = null;
        System.gc();
        Runtime.getRuntime().gc();
    }
}
