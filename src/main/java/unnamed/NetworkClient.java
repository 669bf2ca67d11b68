/*
 * Shows a loading overlay while a request runs: a title bar with an animated loader icon, an ad
 * image, and a block of wrapped text that scrolls up by itself. enter takes the loader that owns
 * the request and picks either a served ad or the built-in text. It then remembers the screen to
 * go back to, shows itself and starts a timer. Every 35 ms the timer advances the icon frame,
 * marquees a long title, scrolls the text and asks the canvas to repaint, while render draws
 * whatever those fields hold and paint does nothing. Cancel stops the timer, closes the loader and
 * returns to the remembered screen; Go to and Fire open the ad's target, with a confirmation box
 * first when the ad is an SMS ad.
 */
package unnamed;

import com.rennevan.autumn.main.MainMidlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class NetworkClient extends Screen {
    /**
     * Loader whose request this overlay covers; proceed calls its close on Cancel.
     */
    private StreamLoader parentScreen;
    private Image loaderImage;
    private Image adImage;
    /**
     * Index of the 21 px frame of loaderImage drawn at iconX; the timer cycles it through 0, 1, 2.
     */
    private int loaderFrame;
    /**
     * Set by enter and cleared by stopTimer; the timer task only asks the canvas to repaint while
     * it is true.
     */
    public boolean running;
    private Timer timer;
    private TimerTask scrollTask;
    /**
     * Left edge of the loader icon, 25 px in from the right edge of the canvas; the title is
     * clipped and marqueed in the space left of it.
     */
    private int iconX;
    private int iconY;
    /**
     * Number of timer runs since enter; loaderFrame is taken from it modulo 3.
     */
    public int tick;
    /**
     * Running y used while render lays out the ad image and then the text area; reset to 23, just
     * below the title bar, on each render.
     */
    private int adTop;
    private String[] wrappedLines;
    private boolean scrollable;
    private int visibleLines;
    private int lineHeight;
    /**
     * Offset of the text block from the top of the text area, lowered by 1 px per tick and wrapped
     * round when the last line has scrolled up.
     */
    private int scrollPos;
    private int textY;
    public Screen nextScreen;
    private SaveRecord adData;
    private String title;
    /**
     * Recomputed on each render from the content height and the ad image height.
     */
    private int textAreaHeight;
    /**
     * X of the title; it stays at 5 when the title fits and moves left 1 px per tick when it does
     * not.
     */
    private int titleX;
    private int titleWidth;

    public NetworkClient() {
        this.parentScreen = null;
        this.loaderImage = null;
        this.adImage = null;
        this.loaderFrame = 0;
        this.running = false;
        this.timer = null;
        this.scrollTask = null;
        this.iconX = 0;
        this.iconY = 0;
        this.tick = 0;
        this.adTop = 0;
        this.wrappedLines = null;
        this.scrollable = false;
        this.visibleLines = 2;
        // Line pitch is the font's line height plus 5 px; it sets both the spacing of drawn lines
        // and the scroll limits in the timer.
        this.lineHeight = AppContext.getInstance().getTahomaNormalFont().lineHeight + 5;
        this.scrollPos = 0;
        this.textY = 0;
        this.nextScreen = null;
        this.adData = null;
        this.title = "CrickZenga";
        this.textAreaHeight = 41;
        this.titleX = 5;
        this.titleWidth = 0;
        this.loaderImage = TextUtil.loadImage((new StringBuffer()).append(AppContext.getInstance().resourcePath).append("loader_connnector.png").toString());
        this.adImage = TextUtil.loadImage((new StringBuffer()).append(AppContext.getInstance().resourcePath).append("ad_1.gif").toString());
        // The icon needs 21 px for one frame; 25 leaves a 4 px margin on the right.
        this.iconX = AppContext.getInstance().canvas.getWidth() - 25;
    }

    public final void enter(StreamLoader host) {
        this.scrollPos = 0;
        this.parentScreen = host;
        // An ad is only requested when settings entry 0 is a non-empty value; otherwise adData
        // keeps what it held before, which is null for a new instance.
        if(AppContext.getInstance().settings.getEntry(0) != null && !AppContext.getInstance().settings.getEntry(0).equals("")) {
            this.adData = AdManager.getInstance().nextDisplayAd();
        }

        if(this.adData != null) {
            try {
                // Any failure while decoding the ad bytes or wrapping its detail lands in the
                // catch. The catch shows the bundled image and text, but adData stays set, so Go
                // to still acts on the ad.
                this.adImage = Image.createImage(this.adData.data, 0, this.adData.data.length);
                this.wrappedLines = TextUtil.wrapText(this.adData.detail, AppContext.getInstance().getTahomaNormalFont(), this.getContentWidth() - 10);
                // At most two lines are meant to be visible. Scrolling is switched on when the
                // text wraps to two or more lines, and with 0 or 1 line the text stays still; 5
                // wrapped lines, for example, keep visibleLines at 2 and set scrollable.
                this.visibleLines = 2;
                if(this.visibleLines > this.wrappedLines.length) {
                    this.visibleLines = this.wrappedLines.length;
                    this.scrollable = false;
                } else {
                    this.scrollable = true;
                }

                this.title = this.adData.label;
            } catch (Exception e) {
                this.adImage = TextUtil.loadImage((new StringBuffer()).append(AppContext.getInstance().resourcePath).append("ad_1.gif").toString());
                this.wrappedLines = TextUtil.wrapText("CrickZenga is a free mobile application for java enabled mobile phones. It not only provides live ball by ball coverage of all international cricket matches but also provides on demand statistics with a rich user experience.", AppContext.getInstance().getTahomaNormalFont(), this.getContentWidth() - 10);
                this.title = "CrickZenga";
                this.visibleLines = 2;
                if(this.visibleLines > this.wrappedLines.length) {
                    this.visibleLines = this.wrappedLines.length;
                    this.scrollable = false;
                } else {
                    this.scrollable = true;
                }
            }
        } else {
            this.wrappedLines = TextUtil.wrapText("CrickZenga is a free mobile application for java enabled mobile phones. It not only provides live ball by ball coverage of all international cricket matches but also provides on demand statistics with a rich user experience.", AppContext.getInstance().getTahomaNormalFont(), this.getContentWidth() - 10);
            this.visibleLines = 2;
            if(this.visibleLines > this.wrappedLines.length) {
                this.visibleLines = this.wrappedLines.length;
                this.scrollable = false;
            } else {
                this.scrollable = true;
            }
        }

        // Measured once here so the timer can decide on every tick whether the title has to
        // marquee.
        this.titleWidth = AppContext.getInstance().getTahomaBoldFont().stringWidth(this.title);

        // A null current screen makes getClass throw; the empty catch then leaves nextScreen with
        // its earlier value.
        try {
            Screen current;
            // Remember the screen to return to, unless it is another instance of this screen
            if(!(current = AppContext.getInstance().canvas.currentScreen).getClass().isInstance(new NetworkClient())) {
                this.nextScreen = current;
            }
        } catch (Exception e) {
        }

        // Stops the shared ticker animation before this screen takes over the canvas.
        AppContext.getInstance().tickerAnimator.stop();
        AppContext.getInstance().canvas.show(this, 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
        this.tick = 0;
        this.running = true;
        // A new Timer is made on each entry and only stopTimer cancels it, so each enter needs a
        // matching stopTimer or the earlier timer keeps firing.
        this.timer = new Timer();
        this.scrollTask = new TimerTask() {
            public final void run() {
                // loaderFrame cycles 0, 1, 2 and picks the loader frame.
                NetworkClient.this.loaderFrame = NetworkClient.this.tick++ % 3;
                // Marquee the title when it is wider than the space left of the loader icon
                if(NetworkClient.this.titleWidth > NetworkClient.this.iconX - 5 - 5) {
                    // Example: a 240 px canvas puts iconX at 215, which leaves 205 px. A 250 px
                    // title slides left from 5 until titleX reaches -245, where its right end is
                    // at x 5, and then restarts at 205 to come in again from the icon edge.
                    if(NetworkClient.this.titleX > 5 - NetworkClient.this.titleWidth) {
                        --NetworkClient.this.titleX;
                    } else {
                        NetworkClient.this.titleX = NetworkClient.this.iconX - 5 - 5;
                    }
                } else {
                    NetworkClient.this.titleX = 5;
                }

                if(NetworkClient.this.scrollable) {
                    // Example with lineHeight 15 and 4 lines: scrollPos falls from 0 to -45, where
                    // the last line sits at the top of the area, and then jumps to 30, two lines'
                    // height, so the text comes back in from below.
                    if(NetworkClient.this.scrollPos > -(NetworkClient.this.lineHeight * (NetworkClient.this.wrappedLines.length - 1))) {
                        --NetworkClient.this.scrollPos;
                    } else {
                        NetworkClient.this.scrollPos = NetworkClient.this.lineHeight * NetworkClient.this.visibleLines;
                    }
                }

                if(NetworkClient.this.running) {
                    AppContext.getInstance().canvas.refresh();
                }

            }
        };
        // First run after 100 ms, then every 35 ms. All the fields changed above are written on
        // the timer thread and read by render on the paint side.
        this.timer.schedule(this.scrollTask, 100L, 35L);
    }

    /**
     * Clears running before cancelling, so a task run that checks the flag after this point makes
     * no repaint request. A second call finds timer null and only nulls scrollTask.
     */
    public final void stopTimer() {
        try {
            this.running = false;
            if(this.timer != null) {
                this.scrollTask.cancel();
                this.timer.cancel();
                this.timer = null;
            }
        } catch (Exception e) {
        }

        this.scrollTask = null;
    }

    /**
     * Go to is only offered when an ad was chosen; Cancel is always there.
     */
    public final void activate() {
        if(this.adData != null) {
            AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().goToCommand, AppContext.getInstance().cancelCommand, true);
        } else {
            AppContext.getInstance().canvas.setSoftKeys((ScreenCommand)null, AppContext.getInstance().cancelCommand, true);
        }

    }

    /**
     * Empty; the overlay is drawn by render into the canvas back buffer instead.
     */
    public final void paint(Graphics g) {
    }

    /**
     * Game action 8 is Canvas.FIRE. It does the same as the Go to command and does nothing when
     * there is no ad.
     */
    public final void handleKey(int keyCode) {
        switch(AppContext.getInstance().canvas.getGameAction(keyCode)) {
            case 8:
                if(this.adData == null) {
                    return;
                }

                try {
                    // Type 2 ads only raise confirmation box 6 here and send nothing. Every other
                    // type passes note to the platform request.
                    if(this.adData.type == 2) {
                        AppContext.getInstance().isQuiting = true;
                        AppContext.getInstance().getMessageBox().show(6, "Info", "Application wants to send an SMS. Do you want to continue?", true);
                        AppContext.getInstance().canvas.refresh();
                        return;
                    }

                    MainMidlet.performPlateformRequest(this.adData.note);
                    return;
                } catch (Exception e) {
                    // A failing platform request only repaints the current screen; the switch then
                    // ends through default.
                    AppContext.getInstance().midlet.repaintScreen();
                }
            default:
        }
    }

    public final void handleKeyReleased(int keyCode) {
    }

    public final void handleCommand(ScreenCommand command) {
        if(command == AppContext.getInstance().cancelCommand) {
            // Cancel leaves the overlay and goes back through proceed.
            this.proceed();
        } else if(command == AppContext.getInstance().okCommand) {
            // Ok unlocks the canvas and returns to the saved screen, or to the registration form when
            // a request is pending.
            AppContext.getInstance().canvas.menuOpen = false;
            AppContext.getInstance().canvas.show(this.nextScreen, 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            if(AppContext.isRequestPending) {
                AppContext.isRequestPending = false;
                AppContext.getInstance().canvas.show(AppContext.getInstance().getRegistrationForm(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            }
        } else {
            // Go to does the same as Fire in handleKey, and also prints the ad's note.
            if(command == AppContext.getInstance().goToCommand) {
                if(this.adData == null) {
                    return;
                }

                System.out.println(this.adData.note);

                try {
                    if(this.adData.type == 2) {
                        AppContext.getInstance().isQuiting = true;
                        AppContext.getInstance().getMessageBox().show(6, "Info", "Application wants to send an SMS. Do you want to continue?", true);
                        AppContext.getInstance().canvas.refresh();
                        return;
                    }

                    MainMidlet.performPlateformRequest(this.adData.note);
                    return;
                } catch (Exception e) {
                    AppContext.getInstance().midlet.repaintScreen();
                    return;
                }
            }

            // Update closes the menu and hands over to AppContext.sendPlatformRequest.
            if(command == AppContext.getInstance().updateCommand) {
                AppContext.getInstance().canvas.menuOpen = false;
                AppContext.getInstance().sendPlatformRequest();
            }
        }

    }

    /**
     * Lays the frame out top to bottom: the title bar from y 2 to 21, the ad image centred from y
     * 23, then the text area 5 px below the image, and last the loader frame. Returns the canvas
     * back buffer.
     */
    public final Image render(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, this.getContentWidth(), this.getContentHeight());
        this.adTop = 23;
        g.setColor(0xffffff);
        g.fillRect(3, 2, this.getContentWidth() - 6, 19);
        // The clip keeps the marqueeing title between x 5 and the loader icon.
        g.setClip(5, 2, this.iconX - 6, 21);
        AppContext.getInstance().getTahomaBoldFont().drawString(this.title, this.titleX, 3, g);
        g.setClip(0, 0, this.getContentWidth(), this.getContentHeight());
        if(this.adImage != null) {
            g.drawImage(this.adImage, (this.getContentWidth() - this.adImage.getWidth()) / 2, this.adTop, 0);
            this.adTop += this.adImage.getHeight() + 5;
            // The text area gets the content height that the image does not use, less 8 px; with
            // no image it is the content height minus 15.
            this.textAreaHeight = this.getContentHeight() - this.adImage.getHeight() - 8;
        } else {
            this.textAreaHeight = this.getContentHeight() - 15;
        }

        g.setColor(0xffffff);
        g.fillRect(3, this.adTop, this.getContentWidth() - 6, this.textAreaHeight);
        this.adTop += 2;
        g.setClip(3, this.adTop, this.getContentWidth() - 6, this.textAreaHeight);
        // scrollPos shifts every line by the same amount; lines outside the area are still drawn
        // but cut off by the clip.
        this.textY = this.adTop + this.scrollPos;
        if(this.wrappedLines != null) {
            for(int i = 0; i < this.wrappedLines.length; ++i) {
                AppContext.getInstance().getTahomaNormalFont().drawString(this.wrappedLines[i], 5, this.textY, g);
                this.textY += this.lineHeight;
            }
        }

        g.setClip(0, 0, this.getContentWidth(), this.getContentHeight());
        this.iconY = 3;
        // Loader icon is a strip of 21px-wide frames
        g.setClip(this.iconX, this.iconY, 21, this.loaderImage.getHeight());
        // Shifting the strip left by frame × 21 places the wanted frame under the 21 px clip;
        // frame 2, for instance, draws the strip at iconX - 42.
        g.drawImage(this.loaderImage, this.iconX - this.loaderFrame * 21, this.iconY, 0);
        g.setClip(0, 0, AppContext.getInstance().canvas.getWidth(), AppContext.getInstance().canvas.getHeight());
        return AppContext.getInstance().canvas.backBuffer;
    }

    /**
     * Runs on Cancel. It stops the animation, closes the loader and, for a live match page or the
     * live matches list, asks Scheduler to fetch again with a 3000 ms argument, then shows the
     * saved screen. With no saved screen only the timer stops, and an exception at any step skips
     * the remaining steps.
     */
    private void proceed() {
        try {
            this.stopTimer();
            if(this.nextScreen != null) {
                ((Screen)this.nextScreen).needsRedraw = true;
                this.parentScreen.close();
                if(this.nextScreen instanceof PageState) {
                    Scheduler.fetchLiveUpdate(AppContext.getInstance().getPageState(), LiveMatchesScreen.matchId, 3000L);
                } else if(this.nextScreen instanceof LiveMatchesScreen) {
                    Scheduler.fetchLiveMatches(AppContext.getInstance().getLiveMatchesScreen(), 3000L);
                }

                AppContext.getInstance().canvas.menuOpen = false;
                AppContext.getInstance().canvas.show(this.nextScreen, 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
            }
        } catch (Exception e) {
        }

    }

    /**
     * Sends adData.extraText to the address in adData.note on a new thread, so the caller does not
     * wait on the message connection. Errors are printed, and the connection is closed when it was
     * opened; adData must be non-null when this is called.
     */
    public final void sendSms() {
        // Copied into final locals so the thread uses the values read at the time of the call.
        final String address = this.adData.note;
        final String text = this.adData.extraText;
        (new Thread() {
            public final void run() {
                MessageConnection connection = null;

                try {
                    // note serves both as the connection string passed to Connector.open and as
                    // the message's address.
                    TextMessage message = (TextMessage)(connection = (MessageConnection)Connector.open(address)).newMessage("text");
                    message.setAddress(address);
                    message.setPayloadText(text);
                    connection.send(message);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if(connection != null) {
                    try {
                        connection.close();
                        return;
                    } catch (Exception e) {
                    }
                }

            }
        }).start();
    }
}
