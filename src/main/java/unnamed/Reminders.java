/*
 * Screen for sending the text in message by SMS to a number the user enters. FIRE switches the
 * display to a native phone-number TextBox, and its OK command returns to the canvas, where render
 * draws the typed number inside an input box image under a logo. The send command checks that the
 * number is not empty, then sends on a new thread through the wireless messaging API and reports
 * success or failure in the message box. Other code must set message before sending, and the back
 * command returns to the page state screen.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class Reminders extends Screen implements CommandListener {
	private int layoutY = 10;
	/**
	 * Text to send, set from outside this class. While it is null, the send thread sends nothing.
	 */
	public String message = null;
	private TextBox numberBox;
	
	public Reminders() {
		// Holds up to 150 characters.
		numberBox = new TextBox("Enter Number", "", 150, TextField.PHONENUMBER);
		numberBox.addCommand(new Command("OK", Command.OK, 1));
		numberBox.setCommandListener(this);
	}
	
	public final void handleCommand(ScreenCommand command) {
		// Back clears the typed number and the ticker animator, and marks the page state dirty. It
		// then restarts live fetching for LiveMatchesScreen.matchId and returns to the page state.
		// Nulling the reference lets this screen be collected, and a new one is needed next time.
		if (command == AppContext.getInstance().backCommand) {
			numberBox.setString("");
			AppContext.getInstance().tickerAnimator.stop();
			AppContext.hasLoadedData = false;
			AppContext.getInstance().getPageState().needsRedraw = true;
			Scheduler.fetchLiveUpdate(AppContext.getInstance().getPageState(), 
			    		LiveMatchesScreen.matchId, 3000L);
			AppContext.getInstance().canvas.show(AppContext.getInstance().getPageState(), 0, 
					AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
			AppContext.getInstance().cricketReminders = null;
			System.gc();
		}
		if (command == AppContext.getInstance().sendCommand) {
		    // An empty number shows a prompt instead of starting a send.
		    if ((numberBox.getString()).equals("")) {
				AppContext.getInstance().getMessageBox().show(6, "Info",
						"Please Enter The Correct Number.", true);
				return;
			}
			(new Thread() {
				private final Reminders reminders;
				
				{
					reminders = Reminders.this;
				}
				
				// The send runs on its own thread, apart from the one handling the command.
				public final void run() {
					// Nothing is sent while message is null, but the box is cleared either
					// way.
					if (getMessage(reminders) != null)
						sendSms(getNumberBox(reminders).getString(),
							getMessage(reminders));
					getNumberBox(reminders).setString("");
				}
			}).start();
			return;
		}
		if (command == AppContext.getInstance().okCommand) {
		    AppContext.getInstance().canvas.menuOpen = false;
		    super.display.refresh();
		}
	}
	
	public final void handleKeyReleased(int keyCode) {}
	
	/**
	 * UP and DOWN do nothing. FIRE opens the native number box.
	 */
	public final void handleKey(int keyCode) {
	    switch (AppContext.getInstance().canvas.getGameAction(keyCode)) {
	    	case Canvas.UP:
	    	    return;
	    	case Canvas.DOWN:
	    	    return;
	    	
	    	case Canvas.FIRE:
	    		showNumberBox();
				break;
	    }
	}
	
	public final Image render(Graphics graphics) {
	    graphics.setColor(0xffffff);
	    graphics.fillRect(0, 0, getContentWidth(), getContentHeight());
		BitmapFont.activeFont = AppContext.getInstance().getNokiaFont();
		BitmapFont.activeFont.rowOffset = 0;
		// layoutY is reset on each render. With a 40-pixel logo and a 30-pixel input box it ends
		// at 10 + 30 + 10 + 40 = 90, where the icon bar is drawn.
		layoutY = 10;
		
		//drawing the logo image
		graphics.drawImage(AppContext.getInstance().getImageAssets().getShare(), 
		    (getContentWidth() - AppContext.getInstance().getImageAssets().getShare().getWidth()) / 2,
		    layoutY, 0);
		
		//drawing the inputbox image
		graphics.drawImage(AppContext.getInstance().getImageAssets().getHelpShareIcon(), 
		    (getContentWidth() - AppContext.getInstance().getImageAssets().getHelpShareIcon().getWidth()) / 2,
		    layoutY + AppContext.getInstance().getImageAssets().getShare().getHeight(), 0);
		
		int fieldX = (getContentWidth() - AppContext.getInstance().getImageAssets().getHelpShareIcon().getWidth()) / 2;
		layoutY = layoutY + AppContext.getInstance().getImageAssets().getHelpShareIcon().getHeight() + 10 + 
		    AppContext.getInstance().getImageAssets().getShare().getHeight();
		
		//drawing the iconBar
		AppContext.getInstance().drawIconBar(graphics, AppContext.getInstance().getImageAssets().getHelpShareIcon().getWidth(), 
				fieldX, layoutY);
		// The number is drawn 5 pixels inside the box, unmasked, with a trailing cursor.
		drawField(graphics, 
				fieldX + 5,
				layoutY + 3, 
			    numberBox.getString(), true, false);
		return AppContext.getInstance().canvas.backBuffer;
	}

	public final void activate() {
		AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().sendCommand, 
				AppContext.getInstance().backCommand, true);
	}

	public final void paint(Graphics graphics) {}

	/**
	 * The TextBox has only the OK command, so this just returns to the canvas. The typed number
	 * stays in numberBox for render and for sending.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		AppContext.getInstance().display.setCurrent(AppContext.getInstance().canvas);
	}
	
	private void showNumberBox() {
		AppContext.getInstance().display.setCurrent(numberBox);
	}
	
	private static void drawField(Graphics graphics, int x, int y, String value, 
			boolean cursor, boolean masked) {
		// When masked, each character is shown as a star, so the length is kept.
		if (masked) {
			StringBuffer stars = new StringBuffer();
			for (int i = 0; i < value.length(); i++)
				stars.append("*");
			value = stars.toString();
		}
	
		// The cursor bar is added only when there is text, so an empty field shows nothing.
		if (cursor && !value.equals(""))
			value = new StringBuffer().append(value).append("|").toString();
		// Clipped to the input box width and to the impact font's line height plus 5, so long
		// numbers are cut off. The clip is then reset.
		graphics.setClip(x, y, AppContext.getInstance().getImageAssets().getHelpShareIcon().getWidth(),
		    AppContext.getInstance().getImpactFont().lineHeight + 5);
		TextUtil.drawText(value, x + 3, y + 3, graphics);
		graphics.setClip(0, 0, AppContext.getInstance().canvas.getWidth(), AppContext.getInstance().canvas.getHeight());
	}
	
	public static void sendSms(String number, String message) {
		String url = new StringBuffer().append("sms://").append(number).toString();
		MessageConnection conn = null;
		try {
			conn = (MessageConnection) Connector.open(url);
			TextMessage msg = (TextMessage) conn.newMessage("text");
			msg.setPayloadText(message);
			conn.send(msg);
			// Success and failure are both reported in the message box with code 6.
			conn.close();
			AppContext.getInstance().getMessageBox().show(6, "Info",
					"Message Sent Successfully.", true);
			return;
		} catch (Exception e) {
			AppContext.getInstance().getMessageBox().show(6, "Info",
					"Could Not Send Message.", true);
			e.printStackTrace();
		}
	}
	
	/**
	 * Static accessors used by the send thread.
	 */
	public static String getMessage(Reminders reminders) {
		return reminders.message;
	}
	
	public static TextBox getNumberBox(Reminders reminders) {
		return reminders.numberBox;
	}
}
