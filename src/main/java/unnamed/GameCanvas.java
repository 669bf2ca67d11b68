/*
 * Hosts one active Screen at a time on a single full-screen canvas, routes key events to it and
 * paints every frame. show() installs a screen, marks it for redraw and forces a synchronous
 * repaint through refresh(). paint() then draws the background, the header bar and the image that
 * the screen renders into the shared backBuffer, followed by the footer soft keys, the ticker and
 * the overlays. Soft-key commands registered through setSoftKeys only take effect when drawFooter
 * copies the screen pair or the menu pair into leftSoft/rightSoft, so keyPressed dispatches
 * whatever the last painted footer showed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {

    // Soft key command tracking
    private ScreenCommand leftCommand = null;
    /**
     * Together with leftCommand, this is the pair registered with setSoftKeys(..., true);
     * drawFooter shows it whenever menuOpen is false.
     */
    private ScreenCommand rightCommand = null;
    public Screen currentScreen = null;
    /**
     * Created lazily by getInstance and reused for the life of the application.
     */
    private static GameCanvas instance = null; // Cached instance
    public boolean menuOpen = false;
    /**
     * -1 means not yet computed; getItemHeight fills it on first use.
     */
    private int itemHeight = -1;
    /**
     * Shared origin for both the header image and the footer bar image.
     */
    public static int barX = 0;
    public static int barY = 0;
    /**
     * Left and right codes come from settings entries 4 and 5, and the fire code is set only for
     * matching device models; a code that is never set stays 0.
     */
    public int leftKeyCode, rightKeyCode, fireKeyCode;
    /**
     * Screens render into this image, and paint draws the result at the screen's origin; it is
     * created on the first paint and replaced in sizeChanged.
     */
    public Image backBuffer = null;
    /**
     * Non-null only when the platform does not double buffer itself; paint then draws into it and
     * copies it to the screen in one step.
     */
    private Image offscreen = null;
    private Graphics activeGraphics = null;
    private Graphics backGraphics = null;
    public String url = "";
    /**
     * Cached image for the paused screen; each foreground paint sets it back to null, so it is
     * reloaded the next time the paused screen is painted.
     */
    private Image backgroundImage = null;
    /**
     * Together with rightSoft, this is the command pair shown in the last painted footer;
     * keyPressed dispatches from these, not from the registered pairs.
     */
    private ScreenCommand leftSoft = null;
    private ScreenCommand rightSoft = null;
    private ScreenCommand menuLeft = null;
    private ScreenCommand menuRight = null;

    /**
     * A null or empty setting leaves the current code unchanged, while a non-numeric setting makes
     * Integer.parseInt throw NumberFormatException.
     */
    public final void loadKeyCodes() {
        if (AppContext.getInstance().settings.getEntry(4) != null && !AppContext.getInstance().settings.getEntry(4).equals("")) {
            leftKeyCode = Integer.parseInt(AppContext.getInstance().settings.getEntry(4));
        }
        if (AppContext.getInstance().settings.getEntry(5) != null && !AppContext.getInstance().settings.getEntry(5).equals("")) {
            rightKeyCode = Integer.parseInt(AppContext.getInstance().settings.getEntry(5));
        }
        if (AppContext.getInstance().getDeviceModel().toLowerCase().indexOf("son") >= 0) {
            fireKeyCode = -11;
        }
    }

    private int screenHeight() {
        return getHeight();
    }

    private int screenWidth() {
        return getWidth();
    }

    /**
     * Lazy singleton: the first call builds the canvas and switches it to full screen mode.
     */
    public static GameCanvas getInstance() {
        if (instance == null) {
            instance = new GameCanvas();
            instance.setFullScreenMode(true);
        }
        return instance;
    }

    private GameCanvas() { // Create a full screen game canvas
        setFullScreenMode(true);
        getHeight();
        getWidth();
        // The offscreen image is allocated at the full canvas size only when isDoubleBuffered() is
        // false.
        offscreen = isDoubleBuffered() ? null : Image.createImage(getWidth(), getHeight());
        Runtime.getRuntime().gc();
        System.gc();
    }

    public final void show(Screen screen, int originX, int originY) {
        try {
            // Any exception from stopping the network timer is ignored, so showing a screen never
            // fails at this step.
            AppContext.getInstance().getNetwork().stopTimer();
        } catch (Exception e) {
        }
        AppContext.screenHeight = getHeight();
        AppContext.screenWidth = getWidth();
        // set the origin of the screen, if header and footer is needed
        screen.originX = originX;
        screen.originY = originY;
        // set the display
        screen.display = this;
        // one brand clears the image cache on every screen change except for the network client
        if (AppContext.getInstance().getBrandName() != null && AppContext.getInstance().getBrandName().equals("Coke")){
            // The test asks whether a fresh NetworkClient is an instance of the screen's class, so
            // it matches NetworkClient and its superclasses, and it builds a NetworkClient on
            // every call.
            if (!screen.getClass().isInstance(new NetworkClient())) {
                AppContext.getInstance().getImageAssets().clearCache();
            }
        }
        // activate the screen
        currentScreen = screen;
        currentScreen.needsRedraw = true;
        refresh();
    }

    public final void refresh() {
        // serviceRepaints blocks until the pending paint has finished, so callers return only
        // after the new frame is drawn.
        repaint();
        serviceRepaints();
    }

    public final void keyRepeated(int keyCode) {
        // The game action is resolved through the canvas held by AppContext; only directional
        // repeats reach the screen, and they go to handleKeyReleased.
        int gameAction = AppContext.getInstance().canvas.getGameAction(keyCode);
        switch (gameAction) {
            case Canvas.UP:
            case Canvas.LEFT:
            case Canvas.RIGHT:
            case Canvas.DOWN:
                currentScreen.handleKeyReleased(keyCode);
                break;
            default:
                break;
        }
    }

    /**
     * Only repaints: the soft keys and the fire key trigger a refresh, except that the left key
     * does nothing while AppContext is loading; all other releases are ignored.
     */
    public final void keyReleased(int keyCode) {
        // left soft key
        if (keyCode == leftKeyCode) {
            if (!AppContext.getInstance().isLoading) {
                refresh();
            }
        } // right soft key
        else if (keyCode == rightKeyCode) {
            refresh();
        } // fire key     
        else if (keyCode == fireKeyCode) {
            refresh();
        }
    }

    /**
     * this key is passed to the current screen
     *
     * @param keyCode
     */
    public final void keyPressed(int keyCode) {
        // Nothing is dispatched until a screen is shown. The soft keys send the commands drawn in
        // the last footer, the fire key triggers the right command just like the right soft key,
        // and every other key goes to handleKey.
        if (currentScreen != null) {
            // left soft key
            if (keyCode == leftKeyCode) {
                if (leftSoft != null) {
                    currentScreen.handleCommand(leftSoft);
                }
            } // right soft key
            else if (keyCode == rightKeyCode) {
                if (rightSoft != null) {
                    currentScreen.handleCommand(rightSoft);
                }
            } // fire key     
            else if (keyCode == fireKeyCode) {
                if (rightSoft != null) {
                    currentScreen.handleCommand(rightSoft);
                }
            } // no key events
            else {
                currentScreen.handleKey(keyCode);
            }
        }
    }

    /**
     * Resets the cached screen sizes, recreates offscreen only if one already exists, clears the
     * image cache and gives the current screen a new backBuffer at its content size; every
     * exception is swallowed.
     */
    public final void sizeChanged(int w, int h) {
        try {
            Screen.cachedWidth = -1;
            Screen.cachedHeight = -1;
            if (offscreen != null) {
                offscreen = Image.createImage(w, h);
            }
            AppContext.getInstance().getImageAssets().clearCache();
            if (currentScreen != null) {
                // The new content image is sized after the Screen caches are reset, so
                // getContentWidth and getContentHeight measure the new size.
                Image image = Image.createImage(currentScreen.getContentWidth(), currentScreen.getContentHeight());
                // drop the cached content of the screens, it has to be rebuilt for the new size
                AppContext.getInstance().getLiveMatchesScreen().pager = null;
                if (AppContext.getInstance().mainMenu != null) {
                    AppContext.getInstance().mainMenu.scroller = null;
                }
                AppContext.getInstance().getResultsScreen2().pager = null;
                AppContext.getInstance().getSquadScreen().listView = null;
                AppContext.getInstance().getPageState().pager = null;
                AppContext.getInstance().getTeamList().pager = null;
                AppContext.getInstance().getPlayerList().pager = null;
                AppContext.getInstance().getCategoryScreen().scroller = null;
                AppContext.getInstance().getMatchCalendarScreen().scroller = null;
                backBuffer = image;
                currentScreen.needsRedraw = true;
            }
            // With no current screen, this keeps drawing into the existing backBuffer; if there is
            // none, the resulting exception is caught below.
            backGraphics = backBuffer.getGraphics();
            repaint();
        } catch (Exception e) {
        }
    }

    /**
     * Paint order matters: background, header, screen content, footer, ticker animator overlay,
     * screen overlay, and the menu last so it sits on top of everything.
     */
    public final void paint(Graphics graphics) {
        setFullScreenMode(true);
        // The target is chosen on every paint: the platform graphics directly, or the offscreen
        // image when manual double buffering is active.
        activeGraphics = offscreen == null ? graphics : offscreen.getGraphics();
        AppContext.screenHeight = getHeight();
        AppContext.screenWidth = getWidth();
        // if midlet is paused, paint the midlet paused screen
        if (!AppContext.getInstance().isInBackground) { // show headerbar, content, footerbar
            backgroundImage = null;
            if (currentScreen != null) {
                // paint the background
                activeGraphics.setColor(0xF58220);
                activeGraphics.fillRect(0, 0, AppContext.screenWidth, AppContext.screenHeight);
                // draw the topbar
                drawTopBar(activeGraphics);
                // draw the screen content
                if (backBuffer == null) {
                    // The buffer is created once, at the content size of the first painted screen,
                    // and later screens reuse it until sizeChanged replaces it.
                    backBuffer = Image.createImage(currentScreen.getContentWidth(), currentScreen.getContentHeight());
                    backGraphics = backBuffer.getGraphics();
                }
                activeGraphics.drawImage(currentScreen.render(backGraphics), 0, currentScreen.originY, 0);
                // activate runs after render and before drawFooter, so soft keys registered there
                // appear in the footer of this same frame.
                currentScreen.activate();
                // draw the footer
                drawFooter(activeGraphics);
                // The ticker rests while loading, while the menu is open or while the network is
                // busy; otherwise it scrolls.
                if (AppContext.getInstance().isLoading || menuOpen || AppContext.getInstance().getNetwork().running) {
                    AppContext.getInstance().tickerAnimator.pause();
                } else {
                    AppContext.getInstance().tickerAnimator.resume();
                }
                AppContext.getInstance().tickerAnimator.paint(activeGraphics);
                // The screen's own overlay is drawn after the ticker, and the message box drawn
                // below goes on top of everything.
                currentScreen.paint(activeGraphics);
                // if menu was opened, open up the menu
                if (menuOpen) {
                    AppContext.getInstance().getMessageBox().paint(activeGraphics);
                }
            }
            // flush the off screen image (double buffering) to the screen
            if (offscreen != null) {
                graphics.drawImage(offscreen, 0, 0, 0);
            }
            Runtime.getRuntime().gc();
            System.gc();
        } else { // show midlet paused screen
            try {
                activeGraphics.setColor(0xF58220);
                activeGraphics.fillRect(0, 0, getWidth(), getHeight());
                activeGraphics.setClip(0, 0, getWidth(), getHeight());
                // The background image is drawn three times, anchored to the bottom, the top and
                // the centre, and the centred copy is drawn last; if it fails to load, drawImage
                // throws NullPointerException, which the catch below ignores.
                activeGraphics.drawImage(getBackgroundImage(), getWidth() / 2, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                setFullScreenMode(true);
                activeGraphics.drawImage(getBackgroundImage(), getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
                setFullScreenMode(true);
                activeGraphics.drawImage(getBackgroundImage(), getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
                setFullScreenMode(true);
                activeGraphics.setClip(0, 0, getWidth(), getHeight());
            } catch (Exception e) {
            }
            if (offscreen != null) {
                graphics.drawImage(offscreen, 0, 0, 0);
            }
        }
    }

    /**
     * Loads the image from resourcePath on first use; after a failure it prints the stack trace
     * and returns null, and it tries again on the next call.
     */
    private Image getBackgroundImage() {
        if (backgroundImage == null) {
            try {
                backgroundImage = Image.createImage(AppContext.getInstance().resourcePath + "Largebackground.jpg");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return backgroundImage;
    }

    /**
     *
     * @param g
     * @param x
     * @param y
     * @param w
     * @param h
     * @param color
     * @param selected
     */
    public static void drawBox(Graphics g, int x, int y, int w, int h, int color, boolean selected) {
        // Fills the interior inset by 1 px and draws a black outline with open corners; for x=0,
        // y=0, w=20, h=10 it fills (1,1,14,4) and draws edges at x=0 and x=15 and at y=0 and y=5.
        g.setStrokeStyle(Graphics.SOLID);
        g.setColor(color);
        g.fillRect(x + 1, y + 1, w - 6, h - 6);
        g.setColor(0);

        g.drawLine(x, y + 1, x, y + h - 6);
        g.drawLine(x + 1, y, x + w - 6, y);
        g.drawLine(x + 1, y + h - 5, x + w - 6, y + h - 5);
        g.drawLine(x + w - 5, y + 1, x + w - 5, y + h - 6);
    }

    /**
     * Draws the header image with its top-left corner at (barX, barY).
     */
    private static void drawTopBar(Graphics g) {
        // draw the header image in the topbar region
        g.drawImage(AppContext.getInstance().getImageAssets().getCcHeader(), barX, barY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Chooses the menu pair or the screen pair as the active soft keys, then draws the footer bar
     * flush with the bottom edge and each button with its label centred.
     */
    private void drawFooter(Graphics g) {
        int buttonY;
        // if menu is open, get the menu commands (they will change)
        if (menuOpen) {
            leftSoft = menuLeft;
            rightSoft = menuRight;
        } else {
            leftSoft = leftCommand;
            rightSoft = rightCommand;
        }
        BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
        BitmapFont.activeFont.rowOffset = 0;
        // draw the footer bar
        g.drawImage(AppContext.getInstance().getImageAssets().getBottomBar(),
                barX, getHeight() - AppContext.getInstance().getImageAssets().getBottomBar().getHeight(),
                Graphics.TOP | Graphics.LEFT);

        // if we have a left command, draw the button and the text
        if (leftSoft != null) {
            int x = 0, y = 0, w = 0, h = 0;
            int footerTop = getHeight() - AppContext.getInstance().getImageAssets().getBottomBar().getHeight();
            // A left command labelled "Wagon Wheels" uses the other button variant, drawn 1 px
            // higher; each button is drawn from the getSizedButton(..., true) image but measured
            // with the (..., false) one.
            if (leftSoft.label.equals("Wagon Wheels")) {
                buttonY = screenHeight() - AppContext.getInstance().getImageAssets().getBottomBar().getHeight() - 1;
                g.drawImage(AppContext.getInstance().getImageAssets().getSizedButton(true, true), 1, buttonY, 0);
                w = AppContext.getInstance().getImageAssets().getSizedButton(true, false).getWidth();
                h = AppContext.getInstance().getImageAssets().getSizedButton(true, false).getHeight();
            } else {
                buttonY = screenHeight() - AppContext.getInstance().getImageAssets().getBottomBar().getHeight();
                g.drawImage(AppContext.getInstance().getImageAssets().getSizedButton(false, true), 1, buttonY, 0);
                w = AppContext.getInstance().getImageAssets().getSizedButton(false, false).getWidth();
                h = AppContext.getInstance().getImageAssets().getSizedButton(false, false).getHeight();
            }
            // draw the text
            BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldOrangeFont();
            // Centres the label in the button: with w=60, a label 40 px wide and a line height of
            // 12 in a 20 px button, the text starts at x=11 and y=footerTop+4.
            TextUtil.drawText(leftSoft.label, 1 + (w - BitmapFont.activeFont.stringWidth(leftSoft.label)) / 2, footerTop + (h - BitmapFont.activeFont.lineHeight) / 2, g);
        }
        // draw the right button
        if (rightSoft != null) {
            buttonY = screenHeight() - AppContext.getInstance().getImageAssets().getBottomBar().getHeight();
            // The right button is placed 1 px from the right edge: with a screen 240 px wide and a
            // 60 px button, it is drawn at x=179.
            g.drawImage(AppContext.getInstance().getImageAssets().getSizedButton(false, true),
                    screenWidth() - AppContext.getInstance().getImageAssets().getSizedButton(false, false).getWidth() - 1,
                    screenHeight() - AppContext.getInstance().getImageAssets().getBottomBar().getHeight(),
                    0);
            BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldOrangeFont();
            // draw the text
            TextUtil.drawText(rightSoft.label, (getWidth() - AppContext.getInstance().getImageAssets().getSizedButton(false, false).getWidth()) + (AppContext.getInstance().getImageAssets().getSizedButton(false, false).getWidth() - BitmapFont.activeFont.stringWidth(rightSoft.label)) / 2, buttonY + (AppContext.getInstance().getImageAssets().getSizedButton(false, false).getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
        }
    }

    /**
     * sets the left command and right command on the screen
     *
     * @param left
     * @param right
     */
    public final void setSoftKeys(ScreenCommand left, ScreenCommand right, boolean forScreen) {
        // save the commands
        if (forScreen) {
            leftCommand = left;
            rightCommand = right;
        } else {
            menuLeft = left;
            menuRight = right;
        }
    }

    /**
     * get the height of menu items
     *
     * @return
     */
    public final int getItemHeight() {
        if (itemHeight == -1) {
            // Computed once as a tenth of the width (240 px gives 24) and kept afterwards.
            itemHeight = (screenWidth() / 10);
        }
        return itemHeight;
    }

    /**
     * handles the commands shared by the screens
     *
     * @param command
     */
    public final void handleCommand(ScreenCommand command) {
        // Commands shared by all screens. OK closes the menu and repaints, minimize and cancel set
        // and clear isLoading, no closes the menu, go-to opens url, and yes stops sending.
        if (command == AppContext.getInstance().okCommand) {
            AppContext.getInstance().canvas.menuOpen = false;
            AppContext.getInstance().canvas.refresh();
            // A request waiting on OK sends the user to the registration form and skips the rest of
            // the handling.
            if (AppContext.isRequestPending) {
                AppContext.isRequestPending = false;
                // The registration form's origin is set to the header height, so its content
                // starts just below the header bar.
                AppContext.getInstance().canvas.show(AppContext.getInstance().getRegistrationForm(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
                return;
            }
        } else if (command == AppContext.getInstance().minimizeCommand) {
            // isLoading pauses the ticker in paint and blocks the left soft key's repaint in
            // keyReleased until cancel clears it.
            AppContext.getInstance().isLoading = true;
            currentScreen.needsRedraw = true;
            refresh();
        } else if (command == AppContext.getInstance().cancelCommand) {
            AppContext.getInstance().isLoading = false;
            currentScreen.needsRedraw = true;
            refresh();
        } // exit the menu
        else if (command == AppContext.getInstance().noCommand) {
            // isSending is cleared only if the menu was open, but the menu is closed either way.
            if (AppContext.getInstance().canvas.menuOpen) {
                if (AppContext.isSending)
                {
                    AppContext.isSending = false;
                }
            }
            AppContext.getInstance().canvas.menuOpen = false;
            AppContext.getInstance().canvas.refresh();
        } else if (command == AppContext.getInstance().goToCommand) {
            // The URL is opened only while the menu is open, and the menu is left open.
            if (AppContext.getInstance().canvas.menuOpen) {
                AppContext.getInstance().launchRequest(AppContext.getInstance().canvas.url);
            }
        } else if (command == AppContext.getInstance().yesCommand) {
            // Stops networkClient's timer only while the menu is open and a send is in progress;
            // the menu itself is not closed here.
            if (AppContext.getInstance().canvas.menuOpen) {
                if (AppContext.isSending) {
                    AppContext.isSending = false;
                    if (AppContext.getInstance().networkClient != null) {
                        AppContext.getInstance().networkClient.stopTimer();
                    }
                }
            }
        }
    }
}
