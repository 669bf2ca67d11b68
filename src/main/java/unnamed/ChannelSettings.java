/*
 * Shows one news article fetched from the server: load parses the reply into a title, date,
 * author, wrapped body lines and an optional image, then brings this screen up while its request
 * thread is still running. drawArticle lays these out from top to bottom. It hands the title to
 * the shared ticker animator and draws the body a page at a time through a Paginator, which is
 * kept between redraws and rebuilt only after scroller is set to null. Key presses page the text
 * or toggle the image. The cancel command stops the pending request by clearing the running flag
 * that load checks before and after parsing.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChannelSettings extends Screen implements StreamLoader {
    private Image image = null;
    /**
     * The request thread whose reply load parses. load does nothing unless this is set and still
     * running, and it is cleared once the screen is shown, on cancel, on failure and in close.
     */
    public ServerRequestThread loader = null;
    private Paginator scroller = null;
    private boolean showImage = true;
    private String title = null;
    private String author = null;
    private String date = null;
    private String body = null;
    private String[] lines = null;
    /**
     * Static, so every instance shares it. load reads the image flag and image from the stream
     * only when this equals 37, so it must match the request before the reply arrives.
     */
    public static int requestCode = 0;
    /**
     * Running y position while drawArticle lays out the page, reset to 0 at the start of each
     * draw.
     */
    private int contentY = 0;
    private int scrollHeight = 0;
    private MenuItem textBlock = null;

    public final void activate() {
        AppContext.getInstance().canvas.setSoftKeys(null, AppContext.getInstance().backCommand, true);
    }

    /**
     * Space left between the header bar and the bottom bar, for example 320 - 40 - 30 = 250 on a
     * 320-pixel canvas with a 40-pixel header and a 30-pixel bottom bar.
     */
    public final int getContentHeight() {
        return AppContext.getInstance().canvas.getHeight() - AppContext.getInstance().getImageAssets().getCcHeader().getHeight() -
                AppContext.getInstance().getImageAssets().getBottomBar().getHeight();
    }

    public final int getContentWidth() {
        return AppContext.getInstance().canvas.getWidth();
    }

    public final void handleKey(int keyCode) {
        // Keys are ignored while a menu is open or a network request is running.
        if (!AppContext.getInstance().canvas.menuOpen && !AppContext.getInstance().getNetwork().running)
            switch (AppContext.getInstance().canvas.getGameAction(keyCode)) {
                case Canvas.UP:
                    // UP first pages the text back, and only on the first page does it bring the
                    // image back.
                    if (scroller.offset > 0) {
                        scroller.scrollUp();
                        needsRedraw = true;
                        super.display.refresh();
                        return;
                    }
                    if (image != null) {
                        showImage = true;
                        // Dropping the paginator makes the next draw build a new one from the
                        // space left under the image, starting again at the first page.
                        scroller = null;
                        needsRedraw = true;
                        super.display.refresh();
                        return;
                    }
                    break;
                case Canvas.DOWN:
                    // DOWN first hides the image so the text gets its space, and only then pages
                    // forward while lines remain past scroller.end.
                    if (showImage && image != null) {
                        showImage = false;
                        scroller = null;
                        needsRedraw = true;
                        super.display.refresh();
                        return;
                    } else if (scroller.end < scroller.count) {
                        scroller.scrollDown();
                        needsRedraw = true;
                        super.display.refresh();
                    }
                    break;
            }
    }

    public final void handleKeyReleased(int keyCode) {
        // Releasing a key runs the same handling as pressing it.
        handleKey(keyCode);
    }

    public final void handleCommand(ScreenCommand command) {
        if (command == AppContext.getInstance().backCommand) {
            AppContext.getInstance().tickerAnimator.stop();
            // Back drops the context's reference to this screen and marks the news list for a
            // repaint with recalculated pages. showImage and scroller are reset so a later article
            // starts at the top with its image.
            AppContext.getInstance().cricketChannelSettings = null;
            needsRedraw = true;
            refreshNewsList();
            showImage = true;
            scroller = null;
            return;
        }
        if (command == AppContext.getInstance().okCommand) {
            AppContext.getInstance().canvas.menuOpen = false;
            needsRedraw = true;
            super.display.refresh();
            return;
        }

        if (command == AppContext.getInstance().cancelCommand) {
            if (AppContext.getInstance().canvas.menuOpen) {
                AppContext.getInstance().canvas.menuOpen = false;
            } else {
                // Cancel with no menu open abandons the request, and load then drops the reply
                // because running is false.
                if (loader != null) {
                    loader.running = false;
                    loader = null;
                }
                AppContext.getInstance().getNetwork().stopTimer();
            }
            needsRedraw = true;
            super.display.refresh();
            return;
        }
        if (command == AppContext.getInstance().updateCommand) {
            AppContext.getInstance().canvas.menuOpen = false;
            AppContext.getInstance().sendPlatformRequest();
        }
    }

    public final Image render(Graphics graphics) {
        // Draws only when flagged. Otherwise the back buffer from the last draw is returned
        // unchanged.
        if (needsRedraw) {
            needsRedraw = false;
            drawArticle(graphics);
        }
        return AppContext.getInstance().canvas.backBuffer;
    }

    private void drawArticle(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, getContentWidth(), getContentHeight());
        contentY = 0;

        int headerHeight = AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight();
        Font plain = AppContext.getInstance().getPlainFont();
        Font bold = AppContext.getInstance().getBoldFont();

        // The clip shows only the top half of the header bar image, plus five pixels, as the
        // article's title strip.
        graphics.setClip(0, 2, getContentWidth(), headerHeight / 2 + 5);
        graphics.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(), 0, 2, 0);
        graphics.setClip(0, 0, getContentWidth(), getContentHeight());

        graphics.setFont(plain);
        graphics.setColor(0);

        // The animator is stopped before the new title item is added, then restarted.
        AppContext.getInstance().tickerAnimator.stop();
        // The title is placed as a MenuItem in the ticker animator below the header bar, vertically
        // centred in a bar height.
        textBlock = new MenuItem(
                title,
                5,
                contentY + AppContext.getInstance().getImageAssets().getCcHeader().getHeight() +
                        (headerHeight - AppContext.getInstance().getTahomaBoldFont().lineHeight) / 2 + 1,
                getContentWidth() - 10,
                AppContext.getInstance().getTahomaBoldFont().lineHeight + 2,
                AppContext.getInstance().getTahomaBoldFont(),
                0,
                (byte) 0
        );
        AppContext.getInstance().tickerAnimator.addItem(textBlock);
        AppContext.getInstance().tickerAnimator.start();

        // The body starts below the half-height strip. With a 30-pixel bar, contentY becomes 15 +
        // 4 + 5 = 24.
        contentY += headerHeight / 2 + 4 + 5;
        if (showImage && image != null) {
            graphics.drawImage(image, (getContentWidth() - image.getWidth()) / 2, contentY, 0);
            contentY += image.getHeight() + 3;
        }

        graphics.setFont(bold);
        graphics.setColor(0);
        graphics.drawString("Posted on: " + date, 5, contentY, 0);
        contentY += graphics.getFont().getHeight() + 3;

        // The author line is drawn one line below where contentY points, leaving a gap after the
        // date, and contentY skips both lines. An empty author draws nothing and moves nothing.
        if (!author.equals("")) {
            graphics.drawString("Posted by: " + author, 5, contentY + graphics.getFont().getHeight() + 3, 0);
            contentY += graphics.getFont().getHeight() * 2 + 6;
        }

        // scrollHeight is the height left for the body. Lines per page divide it by the font
        // height plus 2, for example 200 / (14 + 2) = 12 lines.
        scrollHeight = getContentHeight() - contentY + 5;
        // Built only when null, so the current page survives ordinary redraws.
        if (scroller == null)
            scroller = new Paginator(
                    lines.length,
                    scrollHeight,
                    scrollHeight / (AppContext.getInstance().getPlainFont().getHeight() + 2)
            );

        for (int i = scroller.offset; i < scroller.end; i++) {
            graphics.setFont(plain);
            graphics.setColor(0);
            graphics.drawString(lines[i], 5, contentY, 0);
            contentY += graphics.getFont().getHeight() + 1;
        }

        // The scroll bar is drawn at the right edge from where the body area begins, and only when
        // the paginator reports more lines than fit.
        if (scroller.scrollable)
            AppContext.getInstance().drawVerticalTiles(
                    graphics,
                    getContentWidth() - 4,
                    getContentHeight() - scrollHeight,
                    scroller.trackLength,
                    scroller.step,
                    scroller.thumbY
            );
    }

    public final void load(InputStream inputStream) {
        // The ticker is stopped and showImage reset before parsing, whatever the reply turns out
        // to be.
        AppContext.getInstance().tickerAnimator.stop();
        showImage = true;
        try {
            // A reply that arrives after the request was cancelled or closed is dropped unread.
            if (loader == null || !loader.running)
                return;
            StreamCodec codec = new StreamCodec();
            // The reply starts with a status int. A status of 0 means an error code, a title and a
            // message follow, and they are shown in the message box.
            if (codec.readInt(inputStream) == 0) {
                AppContext.getInstance().getNetwork().stopTimer();
                int errorCode = codec.readInt(inputStream);
                String errorTitle = codec.readString(inputStream);
                String errorMsg = codec.readString(inputStream);
                AppContext.getInstance().getMessageBox().show(errorCode, errorTitle, errorMsg, true);
            } else {
                // Fields are read in the stream's order: title, date, author, body.
                title = codec.readString(inputStream);
                date = codec.readString(inputStream);
                author = codec.readString(inputStream);

                body = codec.readString(inputStream);
                body = body.replace('=', ':');

                // Wrapped to the width minus the 5-pixel margin on each side that drawArticle
                // uses.
                lines = TextUtil.wrapText(body, AppContext.getInstance().getPlainFont(), getContentWidth() - 10);
                // Only with requestCode 37 does an int flag follow, and a flag of 1 means an
                // image comes next.
                if (requestCode == 37)
                    if (codec.readInt(inputStream) == 1) {
                        image = codec.readImage(inputStream);
                    } else {
                        image = null;
                    }
                else
                    image = null;

                needsRedraw = true;

                AppContext.getInstance().getNewsScreen().reset();
                AppContext.getInstance().getNetwork().stopTimer();
                // This screen opens only if the load was not cancelled meanwhile, and then
                // the loader is released.
                if (loader != null && loader.running) {
                    // The running check is repeated after the screen is shown, and the loader is
                    // then released.
                    AppContext.getInstance().canvas.show(AppContext.getInstance().getChannelSettings(),
                            0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                    if (loader == null)
                        return;
                    loader.running = false;
                    loader = null;
                    return;
                } else {
                    AppContext.getInstance().getNetwork().stopTimer();
                    return;
                }
            }
        } catch (Exception e) {
            // Any failure stops the loader, shows a retry message and returns to the news
            // list.
            if (loader != null) {
                loader.running = false;
                loader = null;
            }
            e.printStackTrace();
            AppContext.getInstance().getMessageBox().show(
                    5,
                    "Info",
                    "News details are not available. Please retry later.",
                    true
            );
            AppContext.getInstance().canvas.show(AppContext.getInstance().getNewsScreen(),
                    0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
        }
    }

    public final void handle(ServerRequestThread serverRequestThread) {
        // Receives the request thread before its reply is loaded. load accepts the reply only
        // while this thread is set and running.
        loader = serverRequestThread;
    }

    private static void refreshNewsList() {
        AppContext.getInstance().getNewsScreen().needsRedraw = true;
        AppContext.getInstance().getNewsScreen().recalcPages();
    }

    public final void paint(Graphics graphics) {
    }

    /**
     * Stops a running loader and zeroes lastUpdateTime.
     */
    public final void close() {
        if (loader != null) {
            loader.running = false;
            loader = null;
        }
        AppContext.getInstance().lastUpdateTime = 0L;
        // Both calls only ask the runtime for a garbage collection pass.
        Runtime.getRuntime().gc();
        System.gc();
    }
}
