/*
 * Lists result entries, each with a label, a value and a code, and requests detail data for the
 * highlighted one. A request thread registers through handle, load parses its stream, and the
 * screen is made current only if that thread is still marked running; back, close and every error
 * path stop and release it. render draws plain rows as clipped bitmap text, but the highlighted
 * row's text is handed to the ticker as two MenuItem entries, and its code is stored in typeCode.
 * FIRE and select both fetch series data for seriesId and typeCode into the player list.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Result list screen filled by load() from a stream, or directly by setResults. Rows are drawn
 * with bitmap fonts, and the selected row's text is sent to the ticker animator.
 */
public final class ResultsScreen extends Screen implements StreamLoader {
    /**
     * Thread registered by handle; each exit path releases it by clearing its running flag and
     * dropping the reference.
     */
    private ServerRequestThread pendingRequest;
    /**
     * Highlighted row; the arrow keys keep it between 0 and resultCount - 1.
     */
    private int selectedIndex;
    /**
     * Number of rows render walks, read from the stream in load or taken from types.size in
     * setResults.
     */
    private int resultCount;
    private CategoryList resultList;
    /**
     * seriesId is sent as the first argument of the data request. typeCode is updated to the selected
     * row's code during render, so select uses the row drawn last.
     */
    private int seriesId;
    private int typeCode;

    public ResultsScreen() {
        pendingRequest = null;
        selectedIndex = 0;
        resultCount = 0;
        resultList = null;
        seriesId = 0;
        typeCode = 0;
    }

    public final void activate() {
        AppContext.getInstance().canvas.setSoftKeys(
                AppContext.getInstance().selectCommand,
                AppContext.getInstance().backCommand, true);
    }

    public final void paint(Graphics g) {
    }

    public final void handleKey(int keyCode) {
        switch (AppContext.getInstance().canvas.getGameAction(keyCode)) {
            case Canvas.UP:
                if (selectedIndex > 0) {
                    selectedIndex--;
                    needsRedraw = true;
                    super.display.refresh();
                }
                return;
            case Canvas.DOWN:
                if (selectedIndex < resultCount - 1) {
                    selectedIndex++;
                    needsRedraw = true;
                    super.display.refresh();
                }
                return;
            case Canvas.FIRE:
                Scheduler.fetchRecentSeriesData(AppContext.getInstance().getPlayerList(), seriesId, typeCode);
                return;
            default:
                return;
        }
    }

    public final void handleKeyReleased(int keyCode) {
    }

    public final void handleCommand(ScreenCommand cmd) {
        // Back stops the ticker, releases the pending request, and resets the second results
        // screen's pager, redraw flag and selection before showing it.
        if (cmd == AppContext.getInstance().backCommand) {
            if (AppContext.getInstance().tickerAnimator != null) {
                AppContext.getInstance().tickerAnimator.stop();
            }
            selectedIndex = 0;
            AppContext.getInstance().getResultsScreen2().needsRedraw = true;
            if (pendingRequest != null) {
                pendingRequest.running = false;
                pendingRequest = null;
            }
            AppContext.getInstance().getResultsScreen2().pager = null;
            AppContext.getInstance().getResultsScreen2().needsRedraw = true;
            AppContext.getInstance().getResultsScreen2().selectedIndex = 0;
            AppContext.getInstance().canvas.show(AppContext.getInstance().getResultsScreen2(),
                    0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            return;
        }
        // Unlike FIRE, select also stops the ticker and moves the highlight back to the first row
        // before requesting data.
        if (cmd == AppContext.getInstance().selectCommand) {
            if (AppContext.getInstance().tickerAnimator != null) {
                AppContext.getInstance().tickerAnimator.stop();
            }
            selectedIndex = 0;
            Scheduler.fetchRecentSeriesData(AppContext.getInstance().getPlayerList(), seriesId, typeCode);
        }
    }

    /**
     * Rows are drawn only when needsRedraw is set; an exception stops drawing of the remaining
     * rows, and needsRedraw is cleared afterwards either way.
     */
    public final Image render(Graphics g) {
        if (needsRedraw) {
            try {
                // yPos starts at 1 and grows by background height + 2 per row; with a 20 pixel
                // small background and nothing selected, rows start at 1, 23 and 45.
                int yPos = 1;
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, getContentWidth(), getContentHeight());

                for (int i = 0; i < resultCount; i++) {
                    int rowStart = yPos;
                    StatusInfo result = (StatusInfo) resultList.get(i);
                    // Each row starts from the normal font; every later switch of activeFont also
                    // resets its rowOffset to 0.
                    BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
                    BitmapFont.activeFont.rowOffset = 0;

                    if (i == selectedIndex) {
                        typeCode = result.code;
                        BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
                        BitmapFont.activeFont.rowOffset = 0;
                        g.drawImage(AppContext.getInstance().getImageAssets().getLiveBigBg(),
                                0, yPos, 0);
                        // The ticker is stopped and refilled each time the selected row is drawn;
                        // MenuItem y positions add the header height to the row's content y.
                        AppContext.getInstance().tickerAnimator.stop();
                        MenuItem titleEvent = new MenuItem(result.label,
                                super.originX + 5, rowStart + 2 + AppContext.getInstance().getImageAssets().getCcHeader().getHeight(),
                                getContentWidth() - 10, AppContext.getInstance().getTahomaBoldFont().lineHeight + 2,
                                BitmapFont.activeFont, 0, (byte) 0);
                        AppContext.getInstance().tickerAnimator.addItem(titleEvent);
                        // The value line sits below the title at row top + bold line height + 3; a
                        // 12 pixel line at row top 40 puts it at 55.
                        int subY = rowStart + BitmapFont.activeFont.lineHeight + 1 + 2;
                        BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
                        BitmapFont.activeFont.rowOffset = 0;
                        MenuItem subEvent = new MenuItem(result.value,
                                super.originX + 5, subY + AppContext.getInstance().getImageAssets().getCcHeader().getHeight(),
                                getContentWidth() - 10, AppContext.getInstance().getTahomaBoldFont().lineHeight + 2,
                                BitmapFont.activeFont, 0, (byte) 0);
                        // A selected row advances by the selected background height. Other rows
                        // advance by the row background height used for drawing.
                        yPos += AppContext.getInstance().getImageAssets().getLiveBigBg().getHeight() + 2;
                        AppContext.getInstance().tickerAnimator.addItem(subEvent);
                        AppContext.getInstance().tickerAnimator.start();
                    } else {
                        BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
                        BitmapFont.activeFont.rowOffset = 0;
                        g.drawImage(AppContext.getInstance().getImageAssets().getLiveSmallBg(),
                                0, yPos, 0);
                        // Clips the label to the row height and the content width minus 10,
                        // centers it in the small background, then restores the full content clip.
                        g.setClip(super.originX, yPos,
                                getContentWidth() - 10,
                                AppContext.getInstance().getImageAssets().getLiveSmallBg().getHeight());
                        TextUtil.drawText(result.label, super.originX + 5,
                                yPos + (AppContext.getInstance().getImageAssets().getLiveSmallBg().getHeight() - BitmapFont.activeFont.lineHeight) / 2,
                                g);
                        g.setClip(0, 0, getContentWidth(), getContentHeight());
                        yPos += AppContext.getInstance().getImageAssets().getLiveSmallBg().getHeight() + 2;
                    }
                }
            } catch (Exception ex) {
            }
            needsRedraw = false;
        }
        return AppContext.getInstance().canvas.backBuffer;
    }

    /**
     * Stream layout: count, seriesId, then either an error (code, title, body) when count <= 0, or
     * count records of label, value and code.
     */
    public final void load(InputStream data) {
        try {
            AppContext.getInstance().tickerAnimator.stop();
            AppContext.getInstance().getImageAssets().clearCache();
            StreamCodec reader = new StreamCodec();
            resultCount = reader.readInt(data);
            seriesId = reader.readInt(data);

            // A zero or negative count is treated as a server error message. The screen returns to
            // the menu and drops this screen from AppContext.
            if (resultCount <= 0) {
                int errorCode = reader.readInt(data);
                String errorTitle = reader.readString(data);
                String errorBody = reader.readString(data);
                AppContext.getInstance().getMessageBox().show(errorCode, errorTitle, errorBody, true);
                AppContext.getInstance().cricketResultsScreen = null;
                if (pendingRequest != null) {
                    pendingRequest.running = false;
                    pendingRequest = null;
                }
                AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu,
                        0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                System.gc();
                Runtime.getRuntime().gc();
                return;
            }

            // A new list replaces any earlier one, and each record is read as label, value, code,
            // in that order.
            resultList = new CategoryList();
            for (int i = 0; i < resultCount; i++) {
                StatusInfo item = new StatusInfo();
                item.label = reader.readString(data);
                item.value = reader.readString(data);
                item.code = reader.readInt(data);
                resultList.add(item);
            }

            // This screen is shown only while the owning request is still marked running.
            // Results that arrive after a cancel are parsed but not shown.
            if (pendingRequest != null && pendingRequest.running) {
                AppContext.getInstance().canvas.show(AppContext.getInstance().getResultsScreen(),
                        0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                // After the screen is shown, the request is marked finished and released, so a
                // later load is not shown unless a new thread registers through handle.
                if (pendingRequest != null) {
                    pendingRequest.running = false;
                    pendingRequest = null;
                }
            }
        } catch (Exception ex) {
            AppContext.getInstance().getMessageBox().show(5, "Info",
                    "Results info is not available. Please retry later.", true);
            AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu,
                    0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            AppContext.getInstance().cricketResultsScreen = null;
            if (pendingRequest != null) {
                pendingRequest.running = false;
                pendingRequest = null;
            }
            System.gc();
            Runtime.getRuntime().gc();
            ex.printStackTrace();
        }
    }

    /**
     * Releases the pending request and stamps lastUpdateTime; does nothing when no request is
     * pending.
     */
    public final void close() {
        if (pendingRequest != null) {
            AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
            pendingRequest.running = false;
            pendingRequest = null;
        }
    }

    /**
     * Registers the thread whose running flag load checks before showing results.
     */
    public final void handle(ServerRequestThread thread) {
        pendingRequest = thread;
    }

    /**
     * Sets the list without parsing. resultCount comes from types.size, and seriesId and typeCode
     * are replaced.
     */
    public final void setResults(CategoryList types, int seriesId, int typeCode) {
        resultList = types;
        resultCount = types.size;
        this.seriesId = seriesId;
        this.typeCode = typeCode;
    }
}
