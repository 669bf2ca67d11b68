/*
 * Runs a full-screen two-step wizard that learns the left and right soft key codes and stores them
 * as strings in settings entries 4 (menu) and 5 (back), or shows a waiting screen when no learning
 * is needed. The constructor decides wizardMode. When either entry is empty, device models
 * containing "son" or "nok" get -6 and -7 preset, and any other model turns the wizard on.
 * keyPressed fills entry 4, then entry 5, repainting at once so paint picks the next screen from
 * whichever entries are still empty. Once both are set, paint shows a closing hint and clears
 * wizardMode, and a press of the stored back key calls the midlet's drawSplashes.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class KeyWizardCanvas extends Canvas {
    private Image backgroundImage = null;   
    private Image hintImage = null;
    /**
     * Only the value 2 is checked in this class; it adds the hint image to the non-wizard screen.
     */
    public int wizardStep = 0;
    private String step1Text = "Step 1 of 2 \nPress Menu option (Left Key).";
    private String step2Text = "Step 2 of 2 \nNow Press Back option (Right Key).";
    private String introText = "ScoreApp needs to detect the keys on your mobile.";
    private String changeHintText = "If you want to change key mapping, you may do that any time by running the wizard again from Menu>Key Setup.";
    /**
     * True while keys still need learning; ServerRequestThread also reads it and skips its network
     * enter call while the wizard is up.
     */
    public boolean wizardMode = false;
    /**
     * Drawn under the step text when set; each accepted key press clears it first.
     */
    private String errorMessage = null;
    /**
     * Top edge of the bottom bar, computed in the wizard branch of paint before drawSoftKeys reads
     * it.
     */
    private int buttonBarY = 0;
    
    /**
     * Holds -65437 until the first key is stored, then that key's code, so later presses of the
     * same key are ignored and one key cannot become both menu and back.
     */
    public int lastKey = -65437;

    public KeyWizardCanvas() {
        setFullScreenMode(true);
        hintImage = TextUtil.loadImage(AppContext.getInstance().resourcePath + "3_10.gif");
        String deviceModel = AppContext.getInstance().getDeviceModel();
        // For a matching model the preset overwrites both entries, even if only one of them was
        // empty.
        if (AppContext.getInstance().settings.getEntry(4).equals("") || AppContext.getInstance().settings.getEntry(5).equals("")) {
            // check for nokia and sony
            if (deviceModel.toLowerCase().indexOf("son") >= 0 || deviceModel.toLowerCase().indexOf("nok") >= 0) {
                AppContext.getInstance().settings.setEntry("-6", 4);
                AppContext.getInstance().settings.setEntry("-7", 5);
                wizardMode = false;
            } else {
                wizardMode = true;
            }
        } else {
            wizardMode = false;
        }
    }

    public void paint(Graphics g) {
        int rowOffset = 40;
        setFullScreenMode(true);
        if(!wizardMode) {
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            // The background is looked up again on every non-wizard paint, so dropping it in
            // releaseImage only costs this lookup.
            backgroundImage = AppContext.getInstance().getImageAssets().getBackground();
            // Centred on both axes: a 200-wide image on a 240-wide screen starts at x 20.
            g.drawImage(backgroundImage, (getWidth() - backgroundImage.getWidth()) / 2, (getHeight() - backgroundImage.getHeight()) / 2, 0);
            if(wizardStep == 2) {
                // The hint image sits horizontally centred, 7 px above the bottom edge.
                g.drawImage(hintImage, (getWidth() - hintImage.getWidth()) / 2, getHeight() - hintImage.getHeight() - 7, Graphics.TOP | Graphics.LEFT);
            }
            if(AppContext.getInstance().isSplashDone) {
                BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
                BitmapFont.activeFont.rowOffset = 0;
                // x is the free width halved, so the message is centred; y is fixed at 100.
                TextUtil.drawText("Welcome back, Please wait...", (getWidth() - BitmapFont.activeFont.stringWidth("Welcome back, Please wait...")) / 2, 100, g);
            }
            // The waiting screen ends here and never reaches the wizard text below.
            return;
        } else { // keys not configured yet
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            // With a 320-high screen and a 30-high bottom bar, buttonBarY is 290.
            buttonBarY = getHeight() - AppContext.getInstance().getImageAssets().getBottomBar().getHeight();
        }
        
        // Wrapped to the screen width minus 10 px; both step screens reuse these lines.
        String[] introLines = TextUtil.wrapText(introText, AppContext.getInstance().getTahomaNormalFont(), getWidth() - 10);
        
        // The screen follows from the stored entries, not from wizardStep: entry 4 empty gives
        // step 1, only entry 5 empty gives step 2, and both set gives the closing hint.
        if(AppContext.getInstance().settings.getEntry(4).equals("")) { // need to config menu key
            // Draw header
            BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
            // Text blocks read line heights from the shared BitmapFont.activeFont, so it is set
            // before each block.
            TextUtil.drawText("Key Wizard", 5, rowOffset, g);
            // With a 12 px line height, the header is at 40, intro lines start at 67 and step 17
            // px apart, and a further 10 px gap comes before the step text.
            rowOffset += BitmapFont.activeFont.lineHeight + 15;
            BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
            for (int i = 0; i < introLines.length; i++) {
                TextUtil.drawText(introLines[i], 3, rowOffset, g);
                rowOffset += BitmapFont.activeFont.lineHeight + 5;
            }
            rowOffset += 10;
            BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
            
            String[] step1Lines = TextUtil.wrapText(step1Text, AppContext.getInstance().getTahomaBoldFont(), getWidth() - 10);
            for (int i = 0; i < step1Lines.length; i++) {
                TextUtil.drawText(step1Lines[i], 3, rowOffset, g);
                rowOffset += BitmapFont.activeFont.lineHeight + 5;
            }
            
            if(errorMessage != null) {
                // Placed 10 px below the last step line, still in the bold font.
                TextUtil.drawText(errorMessage, 3, rowOffset + 10, g);
            }
            
            // The arrow is drawn at x 10, above the left soft key, 3 px above the bar.
            g.drawImage(AppContext.getInstance().getImageAssets().getArrow(), 10, buttonBarY - AppContext.getInstance().getImageAssets().getArrow().getHeight() - 3, 0);
            drawSoftKeys("Menu", "Back", g);
        } else if(AppContext.getInstance().settings.getEntry(5).equals("")) { // need to config back key
            // Draw header
            BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
            TextUtil.drawText("Key Wizard", 5, rowOffset, g);
            rowOffset += BitmapFont.activeFont.lineHeight + 15;
            BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
            for (int i = 0; i < introLines.length; i++) {
                TextUtil.drawText(introLines[i], 3, rowOffset, g);
                rowOffset += BitmapFont.activeFont.lineHeight + 5;
            }
            rowOffset += 10;
            
            String[] step2Lines = TextUtil.wrapText(step2Text, AppContext.getInstance().getTahomaBoldFont(), getWidth() - 10);
            BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
            for (int i = 0; i < step2Lines.length; i++) {
                TextUtil.drawText(step2Lines[i], 3, rowOffset, g);
                rowOffset += BitmapFont.activeFont.lineHeight + 5;
            }
            
            if(errorMessage != null) {
                TextUtil.drawText(errorMessage, 3, rowOffset + 10, g);
            }
            
            // The arrow moves to 20 px from the right edge, above the back key.
            g.drawImage(AppContext.getInstance().getImageAssets().getArrow(), getWidth() - 20, buttonBarY - AppContext.getInstance().getImageAssets().getArrow().getHeight() - 3, 0);
            drawSoftKeys("Menu", "Back", g);
        } else { // already configured, show confirm message
            // Both keys are known; this screen explains how to rerun the wizard and offers only a
            // right-hand "Ok".
            String[] changeHintLines = TextUtil.wrapText(changeHintText, AppContext.getInstance().getTahomaNormalFont(), getWidth() - 10);
            
            rowOffset = 40;
            BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
            for (int i = 0; i < changeHintLines.length; i++) {
                TextUtil.drawText(changeHintLines[i], 3, rowOffset, g);
                rowOffset += BitmapFont.activeFont.lineHeight + 5;
            }
            
            drawSoftKeys(null, "Ok", g);
            // After this the next paint shows the waiting screen, and the key labelled Ok (entry
            // 5) is what keyPressed turns into drawSplashes.
            this.wizardMode = false;
        }
    }

    
    /**
     * Key codes are stored and compared as decimal strings, so -7 is kept as "-7".
     */
    public void keyPressed(int pressedKey) {
        if(lastKey == pressedKey) return; // ignore a repeated press of the same key
        
        getGameAction(pressedKey);
        // Any earlier error text is cleared before the press is handled.
        errorMessage = null;
        if(lastKey != pressedKey) {
            String keyCode = Integer.toString(pressedKey);
            String secondKey = AppContext.getInstance().settings.getEntry(5);
            String firstKey = AppContext.getInstance().settings.getEntry(4);
            
            if(firstKey.equals("")) {
                // lastKey is recorded with the menu key so that pressing it again cannot fill the
                // back-key entry.
                this.lastKey = pressedKey;
                AppContext.getInstance().settings.setEntry(keyCode, 4);
                repaint();
                // serviceRepaints makes the next step's screen draw before this method returns.
                serviceRepaints();
            } else if(secondKey.equals("")) {
                // lastKey is not updated here, so the menu key stays ignored on the following
                // screens.
                AppContext.getInstance().settings.setEntry(keyCode, 5);
                repaint();
                serviceRepaints();
            } else {
                // With both keys stored, only the back key does anything, and other presses are
                // dropped.
                if(keyCode.equals(secondKey)) {
                    AppContext.getInstance().midlet.drawSplashes();
                }
            }
        } else {
            errorMessage = "Wrong kp .";
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Draws the bottom bar and a button for each non-null label, so a null leaves that side empty.
     * Labels are centred within the width of getSizedButton(false, false) and the height of
     * getSizedButton(false, true). With a 20-high button and a 12-high font, the text sits 4 px
     * below the bar top.
     */
    private void drawSoftKeys(String leftLabel, String rightLabel, Graphics g) {
        BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
        g.drawImage(AppContext.getInstance().getImageAssets().getBottomBar(), 0, buttonBarY, 0);
        if(leftLabel != null) {
            g.drawImage(AppContext.getInstance().getImageAssets().getSizedButton(false, true), 2, buttonBarY, 0);
            BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldOrangeFont();
            TextUtil.drawText(leftLabel, (AppContext.getInstance().getImageAssets().getSizedButton(false, false).getWidth() - BitmapFont.activeFont.stringWidth(leftLabel)) / 2, buttonBarY + (AppContext.getInstance().getImageAssets().getSizedButton(false, true).getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
        }
        if(rightLabel != null) {
            // The right button is 2 px from the right edge: a 60-wide button on a 240-wide screen
            // starts at x 178.
            g.drawImage(AppContext.getInstance().getImageAssets().getSizedButton(false, true), getWidth() - AppContext.getInstance().getImageAssets().getSizedButton(false, false).getWidth() - 2, buttonBarY, 0);
            BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldOrangeFont();
            // The label is centred over a span that starts at width minus button width, without
            // the 2 px margin: with 240, 60 and a 30-wide label, x is 180 + 15 = 195.
            TextUtil.drawText(rightLabel, getWidth() - AppContext.getInstance().getImageAssets().getSizedButton(false, false).getWidth() + (AppContext.getInstance().getImageAssets().getSizedButton(false, false).getWidth() - BitmapFont.activeFont.stringWidth(rightLabel)) / 2, buttonBarY + (AppContext.getInstance().getImageAssets().getSizedButton(false, true).getHeight() - BitmapFont.activeFont.lineHeight) / 2, g);
        }
    }

    /**
     * Drops only the background reference; paint fetches it again when needed.
     */
    public void releaseImage() {
        backgroundImage = null;
    }
}
