/*
 * Shows one server-supplied graph image centred on a white content area, and handles leaving it.
 * handle attaches the ServerRequestThread before load runs, so load can tell whether the request
 * is still running. load decodes the stream: a status of 1 carries the image, and any other status
 * carries an error record for the message box. Back returns to the squad or player screen and then
 * releases the image and loader.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphInfoScreen extends Screen implements StreamLoader {

    private boolean firstLoad = true;
    /**
     * Set by handle. load shows this screen only while it is non-null and running, and close or a
     * failed load stops it and drops it.
     */
    public ServerRequestThread loader = null;
    private Image graphImage = null;

    public final void handleCommand(ScreenCommand command) {
        if (command == AppContext.getInstance().backCommand) {
            AppContext.getInstance().cricketGraphInfo = null;
            // Returns to the squad list when opened for wagon wheels, otherwise to the player profile.
            if (AppContext.getInstance().getTeamSelectScreen().forWagonWheels) {
                AppContext.getInstance().canvas.show(
                        AppContext.getInstance().getSquadScreen(), 0,
                        AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            } else {
                AppContext.getInstance().canvas.show(
                        AppContext.getInstance().getPlayerScreen(), 0,
                        AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            }
            // Runs after show, so the next screen is already in place when the image and loader
            // references are dropped.
            releaseResources();
        } else if (command == AppContext.getInstance().okCommand) {
            AppContext.getInstance().canvas.menuOpen = false;
            super.display.repaint();
            if (!firstLoad) {
                AppContext.getInstance().getPageState().reset();
            }
            // A request held back for registration is cleared here, and the registration form is
            // shown instead of the graph.
            if (AppContext.isRequestPending) {
                AppContext.isRequestPending = false;
                AppContext.getInstance().canvas.show(
                        AppContext.getInstance().getRegistrationForm(), 0,
                        AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            }
        } else {
            AppContext.getInstance().canvas.handleCommand(command);
        }
    }

    public final Image render(Graphics graphics) {
        // Draws only while needsRedraw is set; otherwise the back buffer from the last draw is
        // returned unchanged.
        if (needsRedraw) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, getContentWidth(), getContentHeight());
            graphics.setClip(0, 0, getContentWidth(), getContentHeight());
            // Centres the image: a 240-pixel-wide area and a 200-pixel image give x = (240 - 200)
            // / 2 = 20, and a larger image gets a negative offset that the clip crops.
            graphics.drawImage(graphImage,
                    (getContentWidth() - graphImage.getWidth()) / 2,
                    (getContentHeight() - graphImage.getHeight()) / 2, 0);
            graphics.setClip(0, 0, getContentWidth(), getContentHeight());
            needsRedraw = false;
        }

        return AppContext.getInstance().canvas.backBuffer;
    }

    public final void handleKey(int keyCode) {
    }

    public final void handleKeyReleased(int keyCode) {
    }

    public final void load(InputStream stream) {
        // Called unguarded, unlike LiveMatchesScreen, so tickerAnimator must be non-null here.
        AppContext.getInstance().tickerAnimator.stop();
        AppContext.getInstance().getImageAssets().clearCache();

        try {
            StreamCodec codec = new StreamCodec();
            // A status of 1 means the stream carries the image. Any other value is followed by an
            // error code, a title and a message, in that order.
            int status = codec.readInt(stream);

            if (status != 1) {
                int errorCode = codec.readInt(stream);
                String title = codec.readString(stream);
                String message = codec.readString(stream);

                // Only error code 22 carries a fourth string, which becomes the canvas URL.
                if (errorCode == 22) {
                    AppContext.getInstance().canvas.url = codec.readString(stream);
                }

                System.gc();
                Runtime.getRuntime().gc();
                AppContext.getInstance().getMessageBox().show(errorCode, title, message, true);
            } else {
                graphImage = codec.readImage(stream);
                // Shows this screen only when the request is still running, so a cancelled request
                // stays on the current screen.
                if (loader != null && loader.running) {
                    AppContext.getInstance().canvas.show(
                            AppContext.getInstance().getGraphInfoScreen(), 0,
                            AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                }
            }
        } catch (Exception e) {
            // Any read failure stops and detaches the loader and shows a fixed message with code
            // 5, whatever the server sent.
            if (loader != null) {
                loader.running = false;
                loader = null;
            }
            System.gc();
            Runtime.getRuntime().gc();
            AppContext.getInstance().getMessageBox().show(5, "Info",
                    "Graph info is not available. Please retry later.", true);
            e.printStackTrace();
        }
    }

    public final void activate() {
        // Only the back soft key is offered; the left key has no command.
        AppContext.getInstance().canvas.setSoftKeys(null,
                AppContext.getInstance().backCommand, true);
    }

    public final void paint(Graphics graphics) {
    }

    public final void handle(ServerRequestThread loader) {
        this.loader = loader;
    }

    public final void close() {
        if (loader != null) {
            loader.running = false;
            loader = null;
        }
        AppContext.getInstance().lastUpdateTime = 0L;
    }

    private void releaseResources() {
        loader = null;
        graphImage = null;
        // Also clears the context's graphInfoScreen2 reference.
        AppContext.getInstance().graphInfoScreen2 = null;
        Runtime.getRuntime().gc();
        System.gc();
    }
}
