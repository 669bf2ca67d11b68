/*
 * Shows a suggestion form with a subject field and a message field. Both are edited in native
 * TextBoxes and drawn on the canvas by render. handleKey moves focus between the two fields or
 * opens the focused one, and commandAction returns to the canvas after editing. Send requires a
 * non-empty registration entry and both texts before calling Scheduler.sendSuggestion. load reads
 * the server reply, stores a returned user key, reports success and resets the form; on a read
 * failure it shows the form again with its text.
 */
package unnamed;

import com.rennevan.autumn.main.MainMidlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class SuggestionScreen extends Screen implements StreamLoader,CommandListener
{
	/**
	 * Vertical drawing position, restarted at 8 on every render.
	 */
	public int cursorY=0;
	public int leftMargin=10;

	/**
	 * 0 focuses the subject field, 1 the message field; UP and DOWN keep it within that range.
	 */
	public int focusIndex= 0;

	public TextBox messageField = null;
	public TextBox subjectField = null;

	public ServerRequestThread callback=null;

	/**
	 * Set when the user agrees to register from the send prompt.
	 */
	public boolean awaitingRegistration=false;


	public SuggestionScreen()
	{
		// Message editor holds up to 300 characters, the subject editor up to 50. Both send
		// their OK command back to commandAction on this screen.
		messageField=new TextBox("Enter Text*","",300,TextField.ANY);
		messageField.addCommand(new Command("OK",Command.OK,1));
		messageField.setCommandListener(this);
		subjectField=new TextBox("Enter Subject*","",50,TextField.ANY);
		subjectField.addCommand(new Command("OK",Command.OK,1));
		subjectField.setCommandListener(this);
	}

	public final void handleKey(int keyCode)
	{
		// Any game action other than UP or DOWN, FIRE included, opens the focused field's TextBox.
		// A redraw follows every key.
		int gameAction = AppContext.getInstance().canvas.getGameAction(keyCode);

		switch (gameAction)
		{
			case Canvas.UP:
				if(focusIndex > 0)
					focusIndex--;
				break;
			case Canvas.DOWN:
				if(focusIndex < 1)
					focusIndex++;
				break;
			default:
				showActiveField();
				break;
		}
		needsRedraw=true;
		display.refresh();
	}


	private void showActiveField()
	{
		if(focusIndex == 0)
			AppContext.getInstance().display.setCurrent(subjectField);
		else
			AppContext.getInstance().display.setCurrent(messageField);
	}


	public final void handleCommand(ScreenCommand cmd)
	{
		if(cmd==AppContext.getInstance().backCommand)
		{
			// Drops the app's reference to this screen before returning to the main menu.
			AppContext.getInstance().cricketSuggestionScreen=null;
			AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu,0,AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
		}
		else if(cmd==AppContext.getInstance().sendCommand)
		{
			// An empty settings entry 2 blocks sending and asks the user to register; the answer
			// arrives as the yes or no command below.
			String email = AppContext.getInstance().settings.getEntry(2);
			AppContext.getInstance().currentPageId=AppContext.getInstance().getMessageBox().messageType;
			if(email==null || email.equals(""))
			{
				AppContext.getInstance().getMessageBox().show(26,"Registration","Dear user, you must register yourself with ScoreDesk in order to continue. Do you want to register now?",true);
				return;
			}
			
			// Both fields must be non-empty.
			if(messageField.getString().equals("")||subjectField.getString().equals(""))
			{
				AppContext.getInstance().getMessageBox().show(5,"Error","All fields are mandatory.",true);
				return;
			}

			Scheduler.sendSuggestion(this,subjectField.getString(),messageField.getString());
		}
		else if(cmd==AppContext.getInstance().okCommand)
		{
			if(AppContext.getInstance().canvas.menuOpen)
			{
				AppContext.getInstance().canvas.menuOpen=false;
				needsRedraw=true;
				display.refresh();
			}
		}
		else if(cmd==AppContext.getInstance().yesCommand)
		{
			// Yes marks the screen as waiting for registration and opens the registration form.
			AppContext.getInstance().canvas.menuOpen=false;
			awaitingRegistration=true;
			AppContext.getInstance().canvas.show(AppContext.getInstance().getRegistrationForm(),0,AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
		}
		else if(cmd==AppContext.getInstance().noCommand)
		{
			AppContext.getInstance().canvas.menuOpen=false;
			// No closes the prompt and clears isQuiting.
			AppContext.getInstance().isQuiting=false;
			needsRedraw=true;
			display.refresh();
		}
	}

	public final Image render(Graphics g)
	{
		cursorY=8;

		if(needsRedraw)
		{
			g.setColor(0x00FFFFFF);
			g.fillRect(0,0,getContentWidth(),getContentHeight());

			BitmapFont.activeFont=AppContext.getInstance().getTahomaBoldFont();

			// The focused field's label is drawn in orange with the Tahoma bold orange font, and
			// the other label in black with the Tahoma bold font.
			if(focusIndex ==0){
				g.setColor(0x00FF9602);
				BitmapFont.activeFont=AppContext.getInstance().getTahomaBoldOrangeFont();
			}else{
				g.setColor(0x00000000);
				BitmapFont.activeFont=AppContext.getInstance().getTahomaBoldFont();
			}

			TextUtil.drawText("Enter Subject*:",leftMargin,cursorY,g);
			cursorY+=AppContext.getInstance().getTahomaBoldFont().lineHeight+3;
			// The subject box is 17 pixels tall and holds one clipped line.
			g.drawRect(leftMargin,cursorY,getContentWidth()-20,17);
			BitmapFont.activeFont=AppContext.getInstance().getTahomaNormalFont();
			drawWrappedText(g,leftMargin+2,cursorY+1,subjectField.getString());

			// The message label sits 30 pixels below the top of the subject box.
			cursorY+=(10+20);
			BitmapFont.activeFont=AppContext.getInstance().getTahomaBoldFont();

			if(focusIndex ==1){
				g.setColor(0x00FF9602);
				BitmapFont.activeFont=AppContext.getInstance().getTahomaBoldOrangeFont();
			}else{
				g.setColor(0x00000000);
				BitmapFont.activeFont=AppContext.getInstance().getTahomaBoldFont();
			}
			TextUtil.drawText("Enter your text here*:",leftMargin,cursorY,g);
			cursorY+=AppContext.getInstance().getTahomaBoldFont().lineHeight+3;
			// The message box stretches down to 10 pixels above the bottom of the content area.
			g.drawRect(leftMargin,cursorY,getContentWidth()-20,(getContentHeight()-cursorY-10));
			BitmapFont.activeFont=AppContext.getInstance().getTahomaNormalFont();
			// Wraps to the content width minus 24 pixels, the same width drawWrappedText clips to.
			// For example, a width of 240 wraps at 216.
			String[] msgText=TextUtil.wrapText(messageField.getString(),BitmapFont.activeFont,(getContentWidth() - (leftMargin + 14)));

			BitmapFont.activeFont=AppContext.getInstance().getTahomaNormalFont();

			if(msgText != null)
			{
				for (int i=0;i<msgText.length;i++)
				{
					drawWrappedText(g,leftMargin+2,cursorY,msgText[i]);
					// Lines are placed one normal line height plus 2 pixels apart.
					cursorY+=(AppContext.getInstance().getTahomaNormalFont().lineHeight+2);
				}
			}
		}

		needsRedraw=false;
		return AppContext.getInstance().canvas.backBuffer;
	}


	private void drawWrappedText(Graphics g,int x,int y,String text)
	{
		AppContext.getInstance().getImageAssets().getTxtFieldLeft().getWidth();

		// Clips each line to one Tahoma normal line height plus 5 pixels, so text cannot spill outside
		// its box. The full-canvas clip is restored afterwards.
		g.setClip(x,y,(getContentWidth() - (leftMargin + 14)),(AppContext.getInstance().getTahomaNormalFont().lineHeight+5));
		TextUtil.drawText(text,x+3,y+3,g);
		g.setClip(0,0,AppContext.getInstance().canvas.getWidth(),AppContext.getInstance().canvas.getHeight());
	}

	public final void activate()
	{
		AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().sendCommand,AppContext.getInstance().backCommand,true);
	}

	public final void paint(Graphics g)
	{
	}

	public final void handleKeyReleased(int key)
	{
	}

	/**
	 * Empties both fields, focuses the subject and drops the app's reference to this screen.
	 */
	private void resetForm()
	{
		messageField.setString("");
		subjectField.setString("");
		focusIndex=0;
		AppContext.getInstance().cricketSuggestionScreen=null;

	}

	public final void load(InputStream in)
	{
		StreamCodec codec = new StreamCodec();
		try
		{
			// The reply is one string; a non-empty value is stored as settings entry 0 and sets
			// statusMessage to "Y".
			String userKey=codec.readString(in);
			System.out.println("userkey in suggestion screen arrived");
			if(userKey!=null && !userKey.equals(""))
			{
				AppContext.statusMessage="Y";
				AppContext.getInstance().settings.setEntry(userKey,0);
			}


			if(callback!=null)
			{
				callback.running=false;
				callback=null;
			}

			AppContext.getInstance().getMessageBox().show(5,"Success","Suggestion submitted successfully. Thank you for your feedback.",true);

			AppContext.getInstance().canvas.show(AppContext.getInstance().mainMenu,0,AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
			resetForm();

		}
		catch(IOException e)
		{
			// The request thread is stopped and the form is shown again with its text, so it can be
			// sent again.
			if(callback!=null)
			{
				callback.running=false;
				callback=null;
			}
			AppContext.getInstance().getMessageBox().show(5,"Info","Suggestion could not be submitted. Please retry later.",true);
			AppContext.getInstance().canvas.show(this,0,AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
			return;
		}

		// Reached only when the reply was read.
		MainMidlet.isRegistered=true;
	}

	public final void close()
	{
	}

	public final void handle(ServerRequestThread callback)
	{
		this.callback = callback;
	}

	/**
	 * OK on either TextBox returns the display to the canvas and marks a redraw, so the edited
	 * text is shown.
	 */
	public final void commandAction(Command command,Displayable displayable)
	{
		AppContext.getInstance().display.setCurrent(AppContext.getInstance().canvas);
		needsRedraw=true;
	}

}
