/*
 * Shows a scrollable list of news items, fills it from a server stream or from saved records, and
 * keeps each item in the record store named "1". load reads a count, then all titles and dates,
 * then each item's image flag and image, saving one record per item; readNewsItem rebuilds items
 * from such records. paintList draws the visible rows through a Paginator, highlights
 * selectedIndex and hands its title to the shared ticker. handleKey moves the selection or, when
 * AppContext.isLoading is set, the index in the Open/Update popup. The drawing, loading, cancelled
 * and listener fields are shared between painting, key handling and whatever calls load.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NewsScreen extends Screen implements StreamLoader
{
    /**
     * Items in list order. Null until load or readNewsItem creates it, and set back to null by
     * Back and on a failed load, so paintList needs it to be non-null.
     */
    private Vector<NewsItem> items = null;
    /**
     * Reused as a cursor: paintList leaves it on the last row it drew, and refreshItem points it
     * at the highlighted row.
     */
    private NewsItem selectedItem = null;
    private MenuItem itemView = null;
    private Paginator paginator = null;
    /**
     * Request thread attached through handle. load only repaints while it is set, and stopping it
     * means clearing its running flag and dropping the reference.
     */
    public ServerRequestThread listener = null;
    private String[] menuLabels = {"Open", "Update"};
    /**
     * Highest news id seen so far, or -1 when there is none; Update passes it to
     * Scheduler.fetchNewsItem.
     */
    public static int maxItemId = -1;
    private int drawY = 5;
    private int textX = 0;
    private int textWidth = 0;
    private int selectedIndex = 0;
    private int pageCount = 0;
    private int lastPageGap = -1;
    /**
     * Id of the row highlighted at the last paint, which openSelectedItem passes on for the detail
     * fetch.
     */
    public static int selectedId = 0;
    private int rowStatus = -1;
    private int selectedStatus = -1;
    /**
     * Number of popup entries, 2, which bounds menuIndex in handleKey.
     */
    private int menuCount;
    private int menuIndex;
    private boolean firstLoad;
    /**
     * Set by Cancel and close; while it holds, load skips every remaining record, and handle
     * clears it.
     */
    private boolean cancelled;
    /**
     * True while load is reading records; activate then hides both soft keys and FIRE is ignored.
     */
    private boolean loading;
    /**
     * True while paintList runs, so load does not null the paginator in the middle of a paint.
     */
    public boolean drawing = true;

    public NewsScreen() {
        menuCount = menuLabels.length;
        menuIndex = 0;
        firstLoad = true;
        cancelled = false;
        loading = false;
    }

    /**
     * Picks soft keys by state in priority order: no keys while records load, Select/Cancel while
     * the popup is up, Cancel alone while a network request runs, and otherwise Minimize/Back.
     */
    public void activate() {
        if (loading) {
            AppContext.getInstance().canvas.setSoftKeys(null, null, true);
        } else if (AppContext.getInstance().isLoading) {
            AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().selectCommand, AppContext.getInstance().cancelCommand, true);
        } else if (AppContext.getInstance().getNetwork().running) {
            AppContext.getInstance().canvas.setSoftKeys(null, AppContext.getInstance().cancelCommand, true);
        } else {
            AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().minimizeCommand, AppContext.getInstance().backCommand, true);
        }
    }

    /**
     * Height left for the list between the header and bottom bar images. For example, a 320 pixel
     * canvas with a 40 pixel header and a 30 pixel bar leaves 250.
     */
    public int getContentHeight() {
        return AppContext.getInstance().canvas.getHeight() - AppContext.getInstance().getImageAssets().getCcHeader().getHeight() - AppContext.getInstance().getImageAssets().getBottomBar().getHeight();
    }

    public int getContentWidth() {
        return AppContext.getInstance().canvas.getWidth();
    }

    
    /**
     * Keys are ignored while the canvas menu is open or a network request runs. This relies on
     * paintList having built paginator, which Back, reset and close set to null.
     */
    public void handleKey(int key) {
        if (!AppContext.getInstance().canvas.menuOpen && !AppContext.getInstance().getNetwork().running) {
            switch (display.getGameAction(key)) {
                case Canvas.DOWN:
                    // While the popup is up, DOWN moves menuIndex and stops at the last entry,
                    // index 1 of 2.
                    if (AppContext.getInstance().isLoading) {
                        if (menuIndex < menuCount - 1) {
                            ++menuIndex;
                            display.repaint();
                            return;
                        }
                    } else if (this.selectedIndex < this.paginator.count - 1) {
                        ++this.selectedIndex;
                        // Scrolls only when the list is scrollable and the new selection reaches
                        // paginator.end, the first row below the page.
                        if (this.selectedIndex >= this.paginator.end - 1 && this.paginator.scrollable && this.selectedIndex >= this.paginator.end) {
                            this.paginator.scrollDown();
                        }
                        this.needsRedraw = true;
                        display.repaint();
                        return;
                    }
                    break;
                case Canvas.UP:
                    if (AppContext.getInstance().isLoading) {
                        if (menuIndex > 0) {
                            --menuIndex;
                            display.repaint();
                            break;
                        }
                    } else if (this.selectedIndex > 0) {
                        --this.selectedIndex;
                        // Scrolls up once the selection moves above the first visible row.
                        if (this.selectedIndex < this.paginator.offset) {
                            this.paginator.scrollUp();
                        }
                        this.needsRedraw = true;
                        display.repaint();
                        return;
                    }
                    break;
                // FIRE does nothing while records are loading. With the popup up it closes the
                // popup and runs the chosen entry; otherwise it opens the highlighted item.
                case Canvas.FIRE:
                    if (!this.loading) {
                        if (AppContext.getInstance().isLoading) {
                            this.needsRedraw = true;
                            AppContext.getInstance().isLoading = false;
                            this.runSelectedMenu();
                        } else {
                            this.openSelectedItem();
                        }
                    }
                default:
                    break;
            }
        }
    }

    public void handleKeyReleased(int key) {
    }

    /**
     * The first check stands apart from the chain below, so Minimize shows the popup and then
     * matches none of the later branches.
     */
    public void handleCommand(ScreenCommand command) {
        if (command == AppContext.getInstance().minimizeCommand) {
            this.needsRedraw = true;
            // Setting isLoading is what makes paint draw the Open/Update popup and handleKey steer
            // menuIndex.
            AppContext.getInstance().isLoading = true;
            display.repaint();
        }

        if (command == AppContext.getInstance().selectCommand) {
            this.needsRedraw = true;
            AppContext.getInstance().isLoading = false;
            this.runSelectedMenu();
        } else if (command == AppContext.getInstance().backCommand) {
            this.cancelled = false;
            this.paginator = null;
            this.drawing = true;
            this.firstLoad = true;
            this.selectedIndex = 0;
            AppContext.getInstance().mainMenu.selectedIndex = 0;
            if (this.listener != null) {
                this.listener.running = false;
                this.listener = null;
            }
            AppContext.getInstance().tickerAnimator.stop();
            this.items.removeAllElements();
            this.items = null;
            maxItemId = -1;
            AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu, 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
        } else if (command == AppContext.getInstance().okCommand) {
            AppContext.getInstance().canvas.menuOpen = false;
            this.loading = false;
            this.needsRedraw = true;
            display.repaint();
        } else if (command == AppContext.getInstance().cancelCommand) {
            if (AppContext.getInstance().isLoading) {
                this.needsRedraw = true;
                this.loading = false;
                AppContext.getInstance().isLoading = false;
                display.repaint();
            } else if (AppContext.getInstance().canvas.menuOpen) {
                AppContext.getInstance().canvas.menuOpen = false;
            } else {
                if (AppContext.getInstance().getChannelSettings().loader != null) {
                    AppContext.getInstance().getChannelSettings().loader.running = false;
                    AppContext.getInstance().getChannelSettings().loader = null;
                }
                this.cancelled = true;
                AppContext.getInstance().getNetwork().stopTimer();
            }
        } else if (command == AppContext.getInstance().updateCommand) {
            AppContext.getInstance().canvas.menuOpen = false;
            AppContext.getInstance().sendPlatformRequest();
        }
    }

    /**
     * Repaints the list into the canvas back buffer only when needsRedraw is set; otherwise the
     * buffer is returned as it was.
     */
    public Image render(Graphics g) {
        if (this.needsRedraw) {
            paintList(g);
        }
        return AppContext.getInstance().canvas.backBuffer;
    }

    private void paintList(Graphics g) {
        this.drawing = true;
        int rowY = 0;
        int h = AppContext.getInstance().getImageAssets().getNewsSelected().getHeight();
        BitmapFont normalFont = AppContext.getInstance().getTahomaNormalFont();
        BitmapFont boldFont = AppContext.getInstance().getTahomaBoldFont();
        // Also rebuilt when load added items after a paint built it (or Update added to the list).
        if (this.paginator == null || this.paginator.count != this.items.size()) {
            // The third argument is how many rows of height h plus one pixel fit, e.g. 250 / (40 +
            // 1) = 6.
            this.paginator = new Paginator(this.items.size(), getContentHeight(), getContentHeight() / (h + 1));
        }
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getContentWidth(), getContentHeight());
        this.needsRedraw = false;
        this.drawY = 1;
        rowY = this.drawY;
        // Only rows from paginator.offset up to end are drawn, each h + 2 pixels below the one
        // before.
        for (int index = this.paginator.offset; index < this.paginator.end; ++index) {
            this.selectedItem = this.items.elementAt(index);
            if (selectedItem.icon == null) {
                // Text starts 5 pixels in, or 3 pixels past an icon drawn at x 5.
                textX = 5;
            } else {
                textX = 8 + selectedItem.icon.getWidth();
            }
            rowStatus = selectedItem.status;
            if (index == this.selectedIndex) {
                selectedStatus = rowStatus;
                BitmapFont.activeFont = boldFont;
                // Status 1 rows use the Tahoma normal font, status 0 rows the Tahoma bold font.
                if (rowStatus == 1) {
                    BitmapFont.activeFont = normalFont;
                }
                g.drawImage(AppContext.getInstance().getImageAssets().getNewsSelected(), 0, rowY, 0);
                // Remembered here so that openSelectedItem works on what the user saw.
                selectedId = selectedItem.id;
                if (selectedItem.icon == null) {
                    textWidth = getContentWidth() - 15;
                } else {
                    textWidth = getContentWidth() - selectedItem.icon.getWidth() - 15;
                }
                // The ticker restarts with only the highlighted title. Its y adds the header
                // height because the screen is shown that far down the canvas, and its width
                // leaves 15 pixels at the right, less any icon.
                AppContext.getInstance().tickerAnimator.stop();
                itemView = new MenuItem(selectedItem.title, this.textX, rowY + AppContext.getInstance().getImageAssets().getCcHeader().getHeight() + 4, textWidth, BitmapFont.activeFont.lineHeight + 2, BitmapFont.activeFont, 0, (byte) 0);
                AppContext.getInstance().tickerAnimator.addItem(itemView);
                AppContext.getInstance().tickerAnimator.start();
                BitmapFont.activeFont = normalFont;
                // The date line sits boldFont.lineHeight + 7 below the row top, with its value 65
                // pixels after the label.
                TextUtil.drawText("Posted Date: ", this.textX, rowY + boldFont.lineHeight + 7, g);
                TextUtil.drawText(selectedItem.date, this.textX + 65, rowY + boldFont.lineHeight + 7, g);
            } else {
                BitmapFont.activeFont = boldFont;
                if (rowStatus == 1) {
                    BitmapFont.activeFont = normalFont;
                }
                BitmapFont.activeFont.rowOffset = 0;
                g.drawImage(AppContext.getInstance().getImageAssets().getNewsNormal(), 0, rowY, 0);
                // The clip cuts a long title 10 pixels before the right edge and is widened back
                // to the whole list afterwards.
                g.setClip(textX, rowY + 4, getContentWidth() - 10 - textX, BitmapFont.activeFont.lineHeight + 2);
                TextUtil.drawText(selectedItem.title, textX, rowY + 4, g);
                g.setClip(0, 0, getContentWidth(), getContentHeight());
                BitmapFont.activeFont = normalFont;
                BitmapFont.activeFont.rowOffset = 0;
                TextUtil.drawText("Posted Date: ", this.textX, rowY + boldFont.lineHeight + 7, g);
                TextUtil.drawText(selectedItem.date, this.textX + 65, rowY + boldFont.lineHeight + 7, g);
            }
            if (selectedItem.icon != null) {
                g.drawImage(selectedItem.icon, 5 + (selectedItem.icon.getWidth() - selectedItem.icon.getWidth()) / 2, rowY + (h - selectedItem.icon.getHeight()) / 2, 0);
            }
            rowY += h + 2;
            this.drawY += h + 2;
        }
        if (this.paginator.scrollable) {
            // The scroll bar is drawn 4 pixels from the right, using the paginator's track length,
            // step and thumb position.
            AppContext.getInstance().drawVerticalTiles(g, getContentWidth() - 4, 0, this.paginator.trackLength, this.paginator.step, this.paginator.thumbY);
        }
        this.drawing = false;
    }

    /**
     * Stream layout: an int count, and when it is zero, an int type and two strings for a message
     * box. Otherwise it holds count records of int id, title and date, then count entries of an
     * int image flag, each followed by an image when the flag is 1.
     */
    public void load(InputStream stream) {
        try {
            ByteArrayOutputStream outputBuffer = null;
            int recordCount = 0;
            StreamCodec codec = new StreamCodec();
            // a record count of zero means the server sent a message instead of news
            if ((recordCount = codec.readInt(stream)) == 0) {
                loading = false;
                int messageType = codec.readInt(stream);
                String messageTitle = codec.readString(stream);
                String messageText = codec.readString(stream);
                AppContext.getInstance().getMessageBox().show(messageType, messageTitle, messageText, true);
                if (this.listener != null) {
                    this.listener.running = false;
                    this.listener = null;
                }
                return;
            }

            loading = true;
            // Update adds the newer items after the ones already listed, as the store keeps them.
            if (items == null) {
                items = new Vector();
            }
            // first marks where this batch starts, so Update appends after the items already
            // listed and the second pass finds its own records.
            int first = items.size();
            for (int i = 0; i < recordCount; ++i) {
                if (!cancelled) {
                    NewsItem news = new NewsItem();
                    news.id = codec.readInt(stream);
                    if (maxItemId < news.id) {
                        maxItemId = news.id;
                    }
                    // New items start with status 0; they are drawn in bold and marked read by
                    // refreshItem when opened.
                    news.status = 0;
                    news.title = codec.readString(stream);
                    news.date = codec.readString(stream);
                    items.addElement(news);
                    // Only the first record switches the canvas to the news list; later
                    // records just trigger a repaint, and only when no paint is in progress and a
                    // request thread is attached.
                    if (firstLoad) {
                        firstLoad = false;
                        AppContext.getInstance().canvas.show(AppContext.getInstance().getNewsScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                    } else {
                        if (!drawing && listener != null) {
                            paginator = null;
                            needsRedraw = true;
                            display.repaint();
                        }
                    }
                }
            }
            // This pass must read records in the same order as the first, since it looks each item
            // up by index first + i.
            for (int i = 0; i < recordCount; ++i) {
                if (!cancelled) {
                    int hasImage = codec.readInt(stream);
                    NewsItem news = items.elementAt(first + i);
                    // Each record is saved as id, status, title, date and an image flag, with
                    // codec.writeBuffer's data after a flag of 1. This is the layout that
                    // readNewsItem and refreshItem read back.
                    outputBuffer = new ByteArrayOutputStream();
                    codec.writeInt(outputBuffer, news.id);
                    codec.writeInt(outputBuffer, news.status);
                    codec.writeString(outputBuffer, news.title);
                    codec.writeString(outputBuffer, news.date);
                    if (hasImage == 1) {
                        items.elementAt(first + i).icon = codec.readImage(stream);
                        codec.writeInt(outputBuffer, 1);
                        codec.writeBuffer(outputBuffer);
                    } else {
                        codec.writeInt(outputBuffer, hasImage);
                    }
                    // recordId keeps the store key so that refreshItem can rewrite this record
                    // later.
                    items.elementAt(first + i).recordId = RecordStoreUtil.addRecord(outputBuffer.toByteArray(), "1");
                    if (this.listener != null) {
                        needsRedraw = true;
                        display.repaint();
                    }
                }
            }
            // A final repaint after both passes lets the icons read in the second pass show.
            loading = false;
            if (this.listener != null) {
                needsRedraw = true;
                display.repaint();
            }
        } catch (Exception ex) {
            // Any read or store failure drops the whole list. The ticker is stopped, a message is
            // shown, the main menu returns, store "1" is deleted, maxItemId is reset and the
            // request thread is stopped.
            ex.printStackTrace();
            if (AppContext.getInstance().tickerAnimator != null) {
                AppContext.getInstance().tickerAnimator.stop();
            }
            AppContext.getInstance().getMessageBox().show(5, "Info", "News are not available. Please retry later.", true);
            AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu, 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            RecordStoreUtil.closeStore();
            RecordStoreUtil.deleteStore("1");
            maxItemId = -1;
            if (this.listener != null) {
                this.listener.running = false;
                this.listener = null;
            }
            this.items = null;
        }
    }

    /**
     * Adds one item from a saved record; the first call after items was dropped also resets
     * maxItemId and paging. It must be called while RecordStoreUtil.currentRecordId names the
     * record that bas came from. A record that fails to read is skipped.
     */
    public void readNewsItem(ByteArrayInputStream bas) {
        try {
            if (items == null) {
                maxItemId = -1;
                needsRedraw = true;
                this.paginator = null;
                items = new Vector<NewsItem>();
                items.removeAllElements();
            }
            StreamCodec codec = new StreamCodec();
            NewsItem item = new NewsItem();
            item.recordId = RecordStoreUtil.currentRecordId;
            item.id = codec.readInt(bas);
            if (maxItemId < item.id) {
                maxItemId = item.id;
            }
            item.status = codec.readInt(bas);
            item.title = codec.readString(bas);
            item.date = codec.readString(bas);
            if (codec.readInt(bas) == 1) {
                item.icon = codec.readImage(bas);
            }
            items.addElement(item);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts the rows of newsNormal height that fit, adding one for a partial row, then shows the
     * screen. For example, 250 / 30 = 8 with 10 left gives 9 and a gap of 20, unless 9 equals the
     * item count, which gives 8 and no gap.
     */
    public void recalcPages() {
        this.needsRedraw = true;
        if (getContentHeight() % AppContext.getInstance().getImageAssets().getNewsNormal().getHeight() > 0) {
            this.pageCount = getContentHeight() / AppContext.getInstance().getImageAssets().getNewsNormal().getHeight() + 1;
            if (this.pageCount == this.items.size()) {
                --this.pageCount;
                this.lastPageGap = -1;
            } else {
                this.lastPageGap = AppContext.getInstance().getImageAssets().getNewsNormal().getHeight() - getContentHeight() % AppContext.getInstance().getImageAssets().getNewsNormal().getHeight();
            }
        } else {
            this.pageCount = getContentHeight() / AppContext.getInstance().getImageAssets().getNewsNormal().getHeight();
            this.lastPageGap = -1;
        }
        AppContext.getInstance().canvas.show(AppContext.getInstance().getNewsScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
    }

    /**
     * Attaches the request thread whose records load will read.
     */
    public void handle(ServerRequestThread sender) {
        this.listener = sender;
        // A new request reads its records even if an earlier one was cancelled.
        this.cancelled = false;
    }

    /**
     * selectedStatus is the status of the row highlighted at the last paint, so this follows what
     * the user saw selected.
     */
    private void openSelectedItem() {
        // an unread item is marked as read in the record store before its details are fetched
        if (this.selectedStatus == 0) {
            refreshItem();
        }
        // Fetches the details for selectedId through the channel settings.
        Scheduler.fetchNewsDetail(AppContext.getInstance().getChannelSettings(), selectedId, 37);
    }

    /**
     * Sets the highlighted item's status to 1 in memory and in its record, reading the saved
     * record and writing it back in the same layout. With no saved record, only the in-memory item
     * changes. A failure deletes store "1" and returns to the main menu.
     */
    private void refreshItem() {
        try {
            StreamCodec codec = new StreamCodec();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            selectedItem = items.elementAt(selectedIndex);
            int selectedRecordId = selectedItem.recordId;

            ByteArrayInputStream bis = RecordStoreUtil.getRecordStream("1", selectedRecordId);
            if (bis == null) {
                selectedItem.status = 1;
                items.setElementAt(selectedItem, selectedIndex);
                return;
            }

            selectedItem.id = codec.readInt(bis);
            selectedItem.status = codec.readInt(bis);
            // The stored status is read only to move past it; the item is always written back as
            // 1.
            selectedItem.status = 1;
            selectedItem.title = codec.readString(bis);
            selectedItem.date = codec.readString(bis);
            if (codec.readInt(bis) == 1) {
                selectedItem.icon = codec.readImage(bis);
            }
            codec.writeInt(os, selectedItem.id);
            codec.writeInt(os, selectedItem.status);
            codec.writeString(os, selectedItem.title);
            codec.writeString(os, selectedItem.date);
            if (selectedItem.icon == null) {
                codec.writeInt(os, 0);
            } else {
                codec.writeInt(os, 1);
                codec.writeBuffer(os);
            }
            RecordStoreUtil.updateRecord("1", selectedRecordId, os.toByteArray());

        } catch (Exception ex) {
            ex.printStackTrace();
            RecordStoreUtil.deleteStore("1");
            AppContext.getInstance().getMessageBox().show(5, "Info", "An unknown error occured while updating the news. Please retry later.", true);
            AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu, 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
        }
    }

    /**
     * Entry 0 opens the highlighted item. Entry 1, Update, resets paging and selection and sets
     * firstLoad so the next load shows this screen again, then calls Scheduler.fetchNewsItem with
     * maxItemId.
     */
    private void runSelectedMenu() {
        switch (this.menuIndex) {
            case 0: {
                openSelectedItem();
                break;
            }
            case 1: {
                this.firstLoad = true;
                this.paginator = null;
                this.selectedIndex = 0;
                Scheduler.fetchNewsItem(this, 12, NewsScreen.maxItemId);
            }
        }
    }

    /**
     * Resets the popup and list position and forces a full repaint; items stay.
     */
    public void reset() {
        menuIndex = 0;
        needsRedraw = true;
        paginator = null;
        selectedIndex = 0;
    }

    /**
     * Draws only the popup overlay, at originX, with menuIndex highlighted; the list itself comes
     * from render.
     */
    public void paint(Graphics g) {
        if (AppContext.getInstance().isLoading) {
            AppContext.getInstance().drawMenuPopup(g, this.menuLabels, this.originX, this.menuIndex);
        }
    }

    /**
     * Stops the request thread and sets cancelled so that a load still reading skips its remaining
     * records. Paging is dropped but items stay, and lastUpdateTime goes to 0.
     */
    public void close() {
        if (this.listener != null) {
            this.listener.running = false;
            this.listener = null;
        }
        cancelled = true;
        loading = false;
        paginator = null;
        AppContext.getInstance().lastUpdateTime = 0;
    }
}
