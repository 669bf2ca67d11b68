/*
 * Shows a server-sent popup message and, for some message types, a single-choice list inside it.
 * load decodes the message from a stream and hands it to show. show sets the soft keys, may pick
 * an ad image as the icon, plays alert feedback and asks the canvas to refresh. paint redraws the
 * frame, title and the body for the current messageType, using boxY as a running vertical cursor
 * that it resets on each call. handleKey moves the list highlight and commits it, and close
 * releases the request thread registered through handle.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MessageBox implements StreamLoader
{
	/**
	 * Nine tenths of the canvas width, divided first: a 245 px canvas gives 245 / 10 * 9 = 216,
	 * not 220. paint recomputes it.
	 */
	public int boxWidth = GameCanvas.getInstance().getWidth() / 10 * 9;
	/**
	 * Eight tenths of the canvas height less 15. A 320 px canvas gives 32 * 8 - 15 = 241.
	 */
	private int boxHeight = GameCanvas.getInstance().getHeight() / 10 * 8 - 15;
	/**
	 * Centres the box horizontally. With a 240 px canvas and a 216 px box this is (240 - 216) / 2
	 * = 12.
	 */
	private int boxX = (GameCanvas.getInstance().getWidth() - boxWidth) / 2;
	/**
	 * Starts the box under the header image. paint resets it from here and then uses it as the row
	 * cursor, so between paints it holds the bottom of the last drawn row.
	 */
	private int boxY = AppContext.getInstance().getImageAssets().getCcHeader().getHeight();
	/**
	 * Only a list message in load sets this, so a plain message keeps the previous id.
	 */
	private int messageId = 0;
	private String title = "";
	private int mode = 0;
	private String text = "";
	/**
	 * Set by handle and cleared by close.
	 */
	private ServerRequestThread owner = null;
	public int messageType = -1;
	/**
	 * Read from the stream for list messages. A plain message leaves the old count in place.
	 */
	public int itemCount = 0;
	/**
	 * Created only when a list message has at least one item, so an empty list leaves it null.
	 */
	public Vector items = null;
	public MenuItem2 currentItem = null;
	/**
	 * Row drawn in bold. It differs from each item's selected flag (the check mark) until FIRE
	 * runs syncSelection.
	 */
	public int selectedIndex = 0;
	public int lineHeight = 0;
	/**
	 * One tenth of the canvas width, used to place the score columns at 0, 3 and 6 tenths.
	 */
	public int columnWidth = 0;
	/**
	 * Both ids are copied from messageId during paint, not during load.
	 */
	public int savedAlertId = 0;
	public int savedQuizId = 0;
	public Player player = null;
	private Image icon = null;
	/**
	 * These six reply-page codes get Reply/Cancel keys in show. handleKey treats them as lists
	 * together with types 7 and 27.
	 */
	public static final int ALERT_REPLY_PAGE = 8;
	public static final int EXPIRED_ALERT_REPLY_PAGE = 9;
	public static final int ALERT_REPLY_MENU_PAGE = 17;
	public static final int QUIZ_REPLY_PAGE = 15;
	public static final int EXPIRED_QUIZ_REPLY_PAGE = 11;
	public static final int QUIZ_REPLY_MENU_PAGE = 16;
	
	public MessageBox()
	{
		// Each row advances by the Tahoma normal font's line height plus 3 pixels of spacing.
		this.lineHeight = AppContext.getInstance().getTahomaNormalFont().lineHeight + 3;
		// Taken once here, while the box geometry is recomputed on every paint. A canvas that
		// changes width after construction keeps the old columns.
		this.columnWidth = GameCanvas.getInstance().getWidth() / 10;
	}
	
	/**
	 * Stores the message, picks soft keys by type, chooses an icon and refreshes the canvas.
	 * Feedback runs last, only for types 1 to 4.
	 */
	public final void show(int messageType, String title, String text, boolean menuOpen)
	{
		this.messageType = messageType;		
		this.title = title;
		this.text = text;
		
		if(this.messageType == EXPIRED_ALERT_REPLY_PAGE || this.messageType == EXPIRED_QUIZ_REPLY_PAGE || this.messageType == ALERT_REPLY_PAGE || this.messageType == QUIZ_REPLY_PAGE || this.messageType == QUIZ_REPLY_MENU_PAGE || this.messageType == ALERT_REPLY_MENU_PAGE)
		{
			// Reply pages never consult isQuiting; they always get Reply and Cancel.
			AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().replyCommand, AppContext.getInstance().cancelCommand, false);		
		}
		else
		{
			// While a confirmation is pending, every type outside the reply group gets Yes/No, as
			// does type 26 at any time.
			if(AppContext.getInstance().isQuiting || this.messageType == 26)
			{	
				AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().yesCommand, AppContext.getInstance().noCommand, false);			
			}
			else
			{			
				if(this.messageType == 12)
				{
					AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().updateCommand, AppContext.getInstance().cancelCommand, false);
				}
				else if(this.messageType == 22)
				{			
					// Showing type 22 raises the global sending flag; this class never lowers it.
					AppContext.isSending = true;
					AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().goToCommand, AppContext.getInstance().cancelCommand, false);
				}
				else if(this.messageType == 25)
				{
					AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().yesCommand, AppContext.getInstance().noCommand, false);
				}
				else if(this.messageType == 27)
				{
					AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().restoreCommand, AppContext.getInstance().cancelCommand, false);
				}
				else if(this.messageType == 28)
				{
					// Type 28 has no soft keys at all, so only code outside this class can dismiss
					// it.
					AppContext.getInstance().canvas.setSoftKeys(null, null, false);
				}
				else
				{
					// Default: a single OK on the second soft-key slot.
					AppContext.getInstance().canvas.setSoftKeys(null, AppContext.getInstance().okCommand, false);
				}
			}
		}
		
		// Cleared first so an icon from the previous message is never reused. paint fills it with
		// a fallback when it stays null.
		this.icon = null;
		
		if(	this.messageType == 1 || 
			this.messageType == 2 || 
			this.messageType == 3 || 
			this.messageType == 4 ||
			this.messageType == 25 ||
			this.messageType == 5)
		{	
			// Any failure fetching or decoding the ad image is swallowed and leaves icon null, so
			// paint uses its built-in icon.
			try
			{
				SaveRecord record = null;
			
				if((record = AdManager.getInstance().nextAlertAd()) != null)
				{
					this.icon = Image.createImage(record.data, 0, record.data.length);			
				}
			}
			catch(Exception e)
			{
				
			}
		}
		
		AppContext.getInstance().canvas.menuOpen = menuOpen;
		AppContext.getInstance().canvas.refresh();
		
		if(	this.messageType == 1 || 
			this.messageType == 2 || 
			this.messageType == 3 ||
			this.messageType == 4)
		{
			playFeedback();
		}
	}
	
	/**
	 * Redraws everything from scratch; each body case advances boxY by lineHeight per row, so the
	 * rows stack downward from the title.
	 */
	public final void paint(Graphics graphics)
	{
		// Geometry is recomputed here so the box follows the current canvas size.
		this.boxWidth = GameCanvas.getInstance().getWidth() / 10 * 9;
		this.boxHeight = GameCanvas.getInstance().getHeight() / 10 * 8 - 15;
		this.boxX = (GameCanvas.getInstance().getWidth() - this.boxWidth) / 2;
		this.boxY = AppContext.getInstance().getImageAssets().getCcHeader().getHeight();		
		// boxY = header height + 5; the outline below then sits 1 px left and 4 px above the white
		// fill.
		this.boxY += 5;
		graphics.setColor(0);
		graphics.drawRect(this.boxX - 1, this.boxY - 4, this. boxWidth + 1, this.boxHeight + 5);
		graphics.setColor(16777215);
		graphics.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
		// Frame image is drawn 3 px above the fill and also serves as the title bar.
		graphics.drawImage(AppContext.getInstance().getImageAssets().getPopUpFrame(), this.boxX, this.boxY - 3, 0);
		// BitmapFont.activeFont is shared static state; each block below sets it before drawing.
		BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
		BitmapFont.activeFont.rowOffset = 0;
		// Centres the title: a 216 px box and an 80 px title give boxX + 68.
		int xPos = this.boxX + (this.boxWidth - BitmapFont.activeFont.stringWidth(this.title)) / 2;
		// Centres the title vertically inside the frame image's height, starting 2 px above boxY.
		int yPos = (this.boxY - 2) + (AppContext.getInstance().getImageAssets().getPopUpFrame().getHeight() - BitmapFont.activeFont.lineHeight) / 2;
		TextUtil.drawText(this.title, xPos, yPos, graphics);
		
		BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
		
		BitmapFont.activeFont.rowOffset = 1;
		// Moves the cursor below the title bar, plus 5 px of spacing.
		this.boxY += AppContext.getInstance().getImageAssets().getPopUpFrame().getHeight(); 
		this.boxY += 5;
		
		switch(this.messageType)
		{
			case 1:		
				// Layout for type 1: text must hold at least seven %-separated fields. Row one is
				// field 0 plus "1 (2)" at six columns, row two field 3, row three the 4's, 6's and
				// SR counts.
				CategoryList messageList = TextUtil.splitToList(this.text, "%", false);
				BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
				BitmapFont.activeFont.rowOffset = 0;
				TextUtil.drawText(messageList.get(0).toString(),(this.boxX + 5), (this.boxY + 1), graphics);
				TextUtil.drawText(messageList.get(1).toString() + " (" + messageList.get(2).toString() + ")",(this.boxX + (this.columnWidth * 6)),(this.boxY + 1), graphics);
				this.boxY += this.lineHeight;
				TextUtil.drawText(messageList.get(3).toString(),(this.boxX + 5), (this.boxY + 1), graphics);
				this.boxY += this.lineHeight;
				TextUtil.drawText("4's: " + messageList.get(4).toString(),(this.boxX + 5), (this.boxY + 1), graphics);
				TextUtil.drawText("6's: " + messageList.get(5).toString(),(this.boxX + (this.columnWidth * 3)), (this.boxY + 1), graphics);
				TextUtil.drawText("SR: " + messageList.get(6).toString(),(this.boxX + (this.columnWidth * 6)), (this.boxY + 1), graphics);
				this.boxY += this.lineHeight;
				if(this.icon == null)
				{
					// Fallback icon depends only on the title prefix, and it is kept only when no
					// ad image was loaded in show.
					if(this.title.startsWith("Retir"))
					{
						this.icon = AppContext.getInstance().getImageAssets().getAttention();
					}
					else
					{
						this.icon = AppContext.getInstance().getImageAssets().getOut();
					}
				}
			break;
			case 2:
				BitmapFont.activeFont.rowOffset = 0;
				// Types 2 to 4 share one layout that needs six %-separated fields, with no middle
				// row. Only the fallback icon differs.
				messageList = TextUtil.splitToList(this.text, "%", false);
				TextUtil.drawText(messageList.get(0).toString(),(this.boxX + 5), (this.boxY + 1), graphics);
				TextUtil.drawText(messageList.get(1).toString() + " (" + messageList.get(2).toString() + ")",(this.boxX + (this.columnWidth * 6)),(this.boxY + 1), graphics);
				this.boxY += this.lineHeight;				
				TextUtil.drawText("4's: " + messageList.get(3).toString(),(this.boxX + 5), (this.boxY + 1), graphics);
				TextUtil.drawText("6's: " + messageList.get(4).toString(),(this.boxX + (this.columnWidth * 3)), (this.boxY + 1), graphics);
				TextUtil.drawText("SR: " + messageList.get(5).toString(),(this.boxX + (this.columnWidth * 6)), (this.boxY + 1), graphics);
				this.boxY += this.lineHeight;
				if(this.icon == null)
				{
					this.icon = AppContext.getInstance().getImageAssets().getFour();				
				}
			break;
			case 3:		
				messageList = TextUtil.splitToList(this.text, "%", false);
				BitmapFont.activeFont.rowOffset = 0;
				TextUtil.drawText(messageList.get(0).toString(),(this.boxX + 5), (this.boxY + 1), graphics);
				TextUtil.drawText(messageList.get(1).toString() + " (" + messageList.get(2).toString() + ")",(this.boxX + (this.columnWidth * 6)),(this.boxY + 1), graphics);
				this.boxY += this.lineHeight;
				TextUtil.drawText("4's: " + messageList.get(3).toString(),(this.boxX + 5), (this.boxY + 1), graphics);
				TextUtil.drawText("6's: " + messageList.get(4).toString(),(this.boxX + (this.columnWidth * 3)), (this.boxY + 1), graphics);
				TextUtil.drawText("SR: " + messageList.get(5).toString(),(this.boxX + (this.columnWidth * 6)), (this.boxY + 1), graphics);
				this.boxY += this.lineHeight;
				if(this.icon == null)
				{
					this.icon = AppContext.getInstance().getImageAssets().getSix();
				}
			break;
			case 4:			
				messageList = TextUtil.splitToList(this.text, "%", false);
				BitmapFont.activeFont.rowOffset = 0;
				TextUtil.drawText(messageList.get(0).toString(),(this.boxX + 5), (this.boxY + 1), graphics);
				TextUtil.drawText(messageList.get(1).toString() + " (" + messageList.get(2).toString() + ")",(this.boxX + (this.columnWidth * 6)),(this.boxY + 1), graphics);
				this.boxY += this.lineHeight;
				TextUtil.drawText("4's: " + messageList.get(3).toString(),(this.boxX + 5), (this.boxY + 1), graphics);
				TextUtil.drawText("6's: " + messageList.get(4).toString(),(this.boxX + (this.columnWidth * 3)), (this.boxY + 1), graphics);
				TextUtil.drawText("SR: " + messageList.get(5).toString(),(this.boxX + (this.columnWidth * 6)), (this.boxY + 1), graphics);
				this.boxY += this.lineHeight;
				if(this.icon == null)
				{
					this.icon = AppContext.getInstance().getImageAssets().getCongratulations();
				}
			break;
			case 5:
			case 22:
			case 25:
			case 28:
			case 23:
				// Type 23 raises the pending flag on every repaint as well as in load.
				if(this.messageType == 23)
				{
					AppContext.isRequestPending = true;
				}				
				BitmapFont.activeFont.rowOffset = 0;				
				// Free text is wrapped 8 px narrower than the box and drawn 5 px in, 1 px lower
				// than the list layouts.
				String[] textLines = TextUtil.wrapText(this.text, AppContext.getInstance().getTahomaNormalFont(), boxWidth - 8);
				
				for(int i = 0; i < textLines.length; i++)
				{
					TextUtil.drawText(textLines[i], this.boxX + 5, this.boxY + 1, graphics);
					this.boxY += this.lineHeight;
				}
				
				// Type 22 gets no default icon; of this group only type 5 reaches the icon drawing
				// after the switch.
				if(this.icon == null && this.messageType != 22)
				{
					this.icon = AppContext.getInstance().getImageAssets().getAttention();
				}				
			break;
			case 6:
			case 26:
				BitmapFont.activeFont.rowOffset = 0;								
				textLines = TextUtil.wrapText(this.text, AppContext.getInstance().getTahomaNormalFont(), boxWidth - 8);
				
				for(int i = 0; i < textLines.length; i++)
				{
					TextUtil.drawText(textLines[i], this.boxX + 5, this.boxY + 1, graphics);
					this.boxY += this.lineHeight;
				}								
			break;
			case 7:
			case ALERT_REPLY_PAGE:
			case QUIZ_REPLY_PAGE:
			case QUIZ_REPLY_MENU_PAGE:
			case ALERT_REPLY_MENU_PAGE:
				BitmapFont.activeFont.rowOffset = 0;				
				// List layouts wrap 4 px narrower than the box and draw text 2 px in with no
				// vertical nudge.
				textLines = TextUtil.wrapText(this.text, AppContext.getInstance().getTahomaNormalFont(), boxWidth - 4);
				
				// These stores run on every repaint, not once per show. Slot 1 takes the id for
				// type 8, slot 2 for types 15 to 17, and slot 3 for type 7.
				if(this.messageType == 8)
				{
					this.savedAlertId = this.messageId;
					AppContext.getInstance().getAdStorage().saveAd(Integer.toString(this.messageId).getBytes(), LiveMatchesScreen.matchId, 1);
				}
				else if(this.messageType == 15 || this.messageType == 16 || this.messageType == 17)
				{
					this.savedQuizId = this.messageId;
					AppContext.getInstance().getAdStorage().saveAd(Integer.toString(this.messageId).getBytes(), LiveMatchesScreen.matchId, 2);
				}
				else if(this.messageType == 7)
				{
					AppContext.getInstance().getAdStorage().saveAd(Integer.toString(this.messageId).getBytes(), LiveMatchesScreen.matchId, 3);
				}
				
				for(int i = 0; i < textLines.length; i++)
				{
					TextUtil.drawText(textLines[i], this.boxX + 2, this.boxY, graphics);
					this.boxY += this.lineHeight;
				}
				
				this.boxY += 2;
				
				for(int i = 0; i < this.itemCount; i++)
				{
					// Requires items to be non-null whenever itemCount is positive, which holds
					// after a list message from load.
					this.currentItem = (MenuItem2)this.items.elementAt(i);
					
					if(i == this.selectedIndex)
					{
						// The bold font marks the highlighted row and stays active for that row's
						// label.
						BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
					}
					else
					{
						BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
					}
					
					boolean isSelected = this.currentItem.selected;				
					
					if(isSelected)
					{
						// The clip is 12 px wide, so only one 12 px slice of the checkbox strip
						// shows. A selected item shows the strip's first slice.
						graphics.setClip(this.boxX + 5, this.boxY, 12, AppContext.getInstance().getImageAssets().getCheckBox().getHeight() + 2);			
						graphics.drawImage(AppContext.getInstance().getImageAssets().getCheckBox(), boxX + 5, boxY, 0);			
						// Clip is restored to the full canvas so later text is not cut off.
						graphics.setClip(0, 0, AppContext.getInstance().canvas.getWidth(), AppContext.getInstance().canvas.getHeight());
					}
					else
					{
						graphics.setClip(this.boxX + 5, this.boxY, 12, AppContext.getInstance().getImageAssets().getCheckBox().getHeight() + 2);
						// Shifting the image 12 px left puts the strip's second slice into the
						// same clip, for an unchecked box.
						graphics.drawImage(AppContext.getInstance().getImageAssets().getCheckBox(), (boxX - 12) + 5, boxY, 0);
						graphics.setClip(0, 0, AppContext.getInstance().canvas.getWidth(), AppContext.getInstance().canvas.getHeight());
					}
					
					// Label starts after half the checkbox image width plus 10 px. A 24 px strip
					// puts it at boxX + 22.
					TextUtil.drawText(this.currentItem.accountName, this.boxX + 5 + (AppContext.getInstance().getImageAssets().getCheckBox().getWidth() / 2) + 5, this.boxY, graphics);
					this.boxY += this.lineHeight;
				}
				
				// The id is also written to setting 6 on every repaint of these types.
				AppContext.getInstance().settings.setEntry(Integer.toString(this.messageId), 6);
			break;			
			case EXPIRED_ALERT_REPLY_PAGE:			
				BitmapFont.activeFont.rowOffset = 0;				
				textLines = TextUtil.wrapText(this.text, AppContext.getInstance().getTahomaNormalFont(), boxWidth - 4);
				// Expired alerts store to slot 1 like type 8, on every repaint, but do not write
				// setting 6.
				this.savedAlertId = this.messageId;
				AppContext.getInstance().getAdStorage().saveAd(Integer.toString(this.messageId).getBytes(), LiveMatchesScreen.matchId, 1);
				
				for(int i = 0; i < textLines.length; i++)
				{
					TextUtil.drawText(textLines[i], this.boxX + 2, this.boxY, graphics);
					this.boxY += this.lineHeight;
				}
				
				this.boxY += 2;				
				
				for(int i = 0; i < this.itemCount; i++)
				{
					this.currentItem = (MenuItem2)this.items.elementAt(i);				
					
					if(i == this.selectedIndex)
					{
						BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
					}
					else
					{
						BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
					}
					
					boolean isSelected = this.currentItem.selected;				
					
					if(isSelected)
					{
						graphics.setClip(this.boxX + 5, this.boxY, 12, AppContext.getInstance().getImageAssets().getCheckBox().getHeight() + 2);			
						graphics.drawImage(AppContext.getInstance().getImageAssets().getCheckBox(), boxX + 5, boxY, 0);			
						graphics.setClip(0, 0, AppContext.getInstance().canvas.getWidth(), AppContext.getInstance().canvas.getHeight());
					}
					else
					{
						graphics.setClip(this.boxX + 5, this.boxY, 12, AppContext.getInstance().getImageAssets().getCheckBox().getHeight() + 2);
						graphics.drawImage(AppContext.getInstance().getImageAssets().getCheckBox(), (boxX - 12) + 5, boxY, 0);
						graphics.setClip(0, 0, AppContext.getInstance().canvas.getWidth(), AppContext.getInstance().canvas.getHeight());
					}
					
					TextUtil.drawText(this.currentItem.accountName, this.boxX + 5 + (AppContext.getInstance().getImageAssets().getCheckBox().getWidth() / 2) + 5, this.boxY, graphics);
					this.boxY += this.lineHeight;
				}
			break;
			case EXPIRED_QUIZ_REPLY_PAGE:
				BitmapFont.activeFont.rowOffset = 0;				
				textLines = TextUtil.wrapText(this.text, AppContext.getInstance().getTahomaNormalFont(), boxWidth - 4);
				// Expired quizzes store to slot 2 and likewise skip setting 6.
				this.savedQuizId = this.messageId;
				AppContext.getInstance().getAdStorage().saveAd(Integer.toString(this.messageId).getBytes(), LiveMatchesScreen.matchId, 2);
				
				for(int i = 0; i < textLines.length; i++)
				{
					TextUtil.drawText(textLines[i], this.boxX + 2, this.boxY, graphics);
					this.boxY += this.lineHeight;
				}
				
				this.boxY += 2;
				
				for(int i = 0; i < this.itemCount; i++)
				{
					this.currentItem = (MenuItem2)this.items.elementAt(i);				
					
					if(i == this.selectedIndex)
					{
						BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
					}
					else
					{
						BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
					}
					
					boolean isSelected = this.currentItem.selected;				
					
					if(isSelected)
					{
						graphics.setClip(this.boxX + 5, this.boxY, 12, AppContext.getInstance().getImageAssets().getCheckBox().getHeight() + 2);			
						graphics.drawImage(AppContext.getInstance().getImageAssets().getCheckBox(), boxX + 5, boxY, 0);			
						graphics.setClip(0, 0, AppContext.getInstance().canvas.getWidth(), AppContext.getInstance().canvas.getHeight());
					}
					else
					{
						graphics.setClip(this.boxX + 5, this.boxY, 12, AppContext.getInstance().getImageAssets().getCheckBox().getHeight() + 2);
						graphics.drawImage(AppContext.getInstance().getImageAssets().getCheckBox(), (boxX - 12) + 5, boxY, 0);
						graphics.setClip(0, 0, AppContext.getInstance().canvas.getWidth(), AppContext.getInstance().canvas.getHeight());
					}
					
					TextUtil.drawText(this.currentItem.accountName, this.boxX + 5 + (AppContext.getInstance().getImageAssets().getCheckBox().getWidth() / 2) + 5, this.boxY, graphics);
					this.boxY += this.lineHeight;
				}
			break;
			case 10:
				BitmapFont.activeFont.rowOffset = 0;				
				textLines = TextUtil.wrapText(this.text, AppContext.getInstance().getTahomaNormalFont(), boxWidth - 4);
				for(int i = 0; i < textLines.length; i++)
				{
					if(this.mode == 0)
					{
						TextUtil.drawText(textLines[i], this.boxX + 2, this.boxY, graphics);
					}
					else
					{
						TextUtil.drawText(textLines[i] + "%", this.boxX + 2, this.boxY, graphics);
					}
					
					this.boxY += this.lineHeight;
				}				
				
				// Only mode 1 stores the id, and only that mode adds "%" to each line.
				if(this.mode == 1)
				{
					AppContext.getInstance().getAdStorage().saveAd(Integer.toString(this.messageId).getBytes(), LiveMatchesScreen.matchId, 1);
				}
			break;
			case 12:
				BitmapFont.activeFont.rowOffset = 0;
				// Type 12 uses its own margins: wrapped 7 px narrower and drawn 3 px in.
				textLines = TextUtil.wrapText(this.text, AppContext.getInstance().getTahomaNormalFont(), boxWidth - 7);
				for(int i = 0; i < textLines.length; i++)
				{				
					TextUtil.drawText(textLines[i], this.boxX + 3, this.boxY, graphics);				
					this.boxY += this.lineHeight;
				}
			break;
			case 13:
				BitmapFont.activeFont.rowOffset = 0;
				textLines = TextUtil.wrapText(this.text, AppContext.getInstance().getTahomaNormalFont(), boxWidth - 4);
				// Type 13 stores the id in slot 3 on every repaint, whatever the mode.
				AppContext.getInstance().getAdStorage().saveAd(Integer.toString(this.messageId).getBytes(), LiveMatchesScreen.matchId, 3);
				for(int i = 0; i < textLines.length; i++)
				{				
					TextUtil.drawText(textLines[i], this.boxX + 2, this.boxY, graphics);				
					this.boxY += this.lineHeight;
				}
			break;
			case 14:
				BitmapFont.activeFont.rowOffset = 0;
				textLines = TextUtil.wrapText(this.text, AppContext.getInstance().getTahomaNormalFont(), boxWidth - 4);
				
				for(int i = 0; i < textLines.length; i++)
				{		
					TextUtil.drawText(textLines[i], this.boxX + 2, this.boxY, graphics);
					this.boxY += this.lineHeight;
				}
				
				// Type 14 stores to slot 2, and only in mode 1.
				if(this.mode == 1)
				{
					AppContext.getInstance().getAdStorage().saveAd(Integer.toString(this.messageId).getBytes(), LiveMatchesScreen.matchId, 2);
				}
			break;
			case 18:
			case 19:
			case 20:
			case 21:
				BitmapFont.activeFont.rowOffset = 0;				
				textLines = TextUtil.wrapText(this.text, AppContext.getInstance().getTahomaNormalFont(), boxWidth - 4);
				
				for(int i = 0; i < textLines.length; i++)
				{
					// Within this group only type 21 in mode 1 appends "%"; types 18 to 20 print
					// the wrapped lines as they are.
					if((this.messageType == 21) && this.mode == 1)
					{
						TextUtil.drawText(textLines[i] + "%", this.boxX + 2, this.boxY, graphics);
					}
					else
					{
						TextUtil.drawText(textLines[i], this.boxX + 2, this.boxY, graphics);
					}
					
					this.boxY += this.lineHeight;
				}
			break;
			case 27:
				BitmapFont.activeFont.rowOffset = 0;				
				textLines = TextUtil.wrapText(this.text, AppContext.getInstance().getTahomaNormalFont(), boxWidth - 4);
				
				for(int i = 0; i < textLines.length; i++)
				{
					TextUtil.drawText(textLines[i], this.boxX + 2, this.boxY, graphics);
					this.boxY += this.lineHeight;
				}
				
				this.boxY += 2;				
				
				// Type 27 draws the same checkbox list as the reply pages but stores nothing.
				for(int i = 0; i < this.itemCount; i++)
				{
					this.currentItem = (MenuItem2)this.items.elementAt(i);				
					
					if(i == this.selectedIndex)
					{
						BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
					}
					else
					{
						BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();
					}
					
					boolean isSelected = this.currentItem.selected;				
					
					if(isSelected)
					{
						graphics.setClip(this.boxX + 5, this.boxY, 12, AppContext.getInstance().getImageAssets().getCheckBox().getHeight() + 2);			
						graphics.drawImage(AppContext.getInstance().getImageAssets().getCheckBox(), boxX + 5, boxY, 0);			
						graphics.setClip(0, 0, AppContext.getInstance().canvas.getWidth(), AppContext.getInstance().canvas.getHeight());
					}
					else
					{
						graphics.setClip(this.boxX + 5, this.boxY, 12, AppContext.getInstance().getImageAssets().getCheckBox().getHeight() + 2);
						graphics.drawImage(AppContext.getInstance().getImageAssets().getCheckBox(), (boxX - 12) + 5, boxY, 0);
						graphics.setClip(0, 0, AppContext.getInstance().canvas.getWidth(), AppContext.getInstance().canvas.getHeight());
					}
					
					TextUtil.drawText(this.currentItem.accountName, this.boxX + 5 + (AppContext.getInstance().getImageAssets().getCheckBox().getWidth() / 2) + 5, this.boxY, graphics);
					this.boxY += this.lineHeight;
				}
			break;
		}
		
		if(	this.messageType == 1 ||
			this.messageType == 2 ||
			this.messageType == 3 ||
			this.messageType == 4 ||
			this.messageType == 5)
		{
			// The icon is centred in the space from the last text row down to boxHeight + header
			// height.
			int imageY = this.boxY;				
			
			// When isLoggedIn is true this paint skips the icon and clears the flag, so the next
			// paint draws it.
			if(!AppContext.getInstance().isLoggedIn)
			{
				// A ad-less type 5 message reaches this point with a null icon in the case above
				// only when its own fallback did not run, so the attention icon is used again
				// here.
				if(this.icon == null)
				{
					this.icon = AppContext.getInstance().getImageAssets().getAttention();
				}
				
				graphics.setClip(this.boxX + ((this.boxWidth - this.icon.getWidth()) / 2), imageY, this.boxWidth, this.boxHeight - imageY - 1 + AppContext.getInstance().getImageAssets().getCcHeader().getHeight() + 1);
				// Vertical example: header 20, boxHeight 241, imageY 150 leaves 111 px; a 40 px
				// icon lands at 150 + 35 = 185.
				graphics.drawImage(this.icon, this.boxX + ((this.boxWidth - this.icon.getWidth()) / 2), imageY + ((this.boxHeight - imageY + AppContext.getInstance().getImageAssets().getCcHeader().getHeight() - this.icon.getHeight()) / 2), 0);			
				graphics.setClip(0, 0, AppContext.getInstance().canvas.getWidth(), AppContext.getInstance().canvas.getHeight());
			}
			else
			{
				AppContext.getInstance().isLoggedIn = false;			
			}
		}
	}
	
	/**
	 * Entry point for incoming data. It picks the screen the popup belongs to, discards stale
	 * state, decodes the message and calls show.
	 */
	public final void load(InputStream stream) 
	{
		try 
		{			
			Screen targetScreen = null;
			
			// A running network task with a queued nextScreen wins: its timer stops and that
			// screen is shown under the header before the message is decoded.
			if(AppContext.getInstance().getNetwork().running)
			{
				targetScreen = AppContext.getInstance().getNetwork().nextScreen;
			}
			
			if(targetScreen != null)
			{
				AppContext.getInstance().getNetwork().stopTimer();
				AppContext.getInstance().canvas.show(targetScreen, 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
			}
			else
			{
				targetScreen = AppContext.getInstance().canvas.currentScreen;
			}
			
			// Screens of any other type drop the message without reading the stream.
			if(!(targetScreen instanceof PageState) && !(targetScreen instanceof MatchMenuScreen) && !(targetScreen instanceof MatchInfoScreen) && !(targetScreen instanceof MainMenuScreen))
			{
				return;
			}
			
			// Items from an earlier list message are discarded first, so a plain message leaves
			// items null and itemCount unchanged; the highlight goes back to the first row.
			this.items = null;
			this.selectedIndex = 0;
			// Cache clearing and timer stop happen only once the message will be shown.
			AppContext.getInstance().getImageAssets().clearCache();			
			AppContext.getInstance().getNetwork().stopTimer();
			
			StreamCodec reader = new StreamCodec();
			
			// A leading 0 means a plain message: type, title, text. Any other value means a list
			// message: type, id, title, text, item count, then an id and label pair for each
			// item.
			if(reader.readInt(stream) == 0)
			{		
				this.messageType = reader.readInt(stream);
				
				if(this.messageType == 23)
				{
					AppContext.isRequestPending = true;
				}
				
				this.title = reader.readString(stream);
				this.text = reader.readString(stream);
				
				show(this.messageType, this.title, this.text, true);
			}
			else	
			{			
				this.messageType = reader.readInt(stream);
				this.messageId = reader.readInt(stream);
				this.title = reader.readString(stream);
				this.text = reader.readString(stream);
				this.itemCount = reader.readInt(stream);
				
				for(int i = 0; i < this.itemCount; i++)
				{
					this.currentItem = new MenuItem2();
					this.currentItem.accountId = reader.readInt(stream);
					this.currentItem.accountName = reader.readString(stream);
					
					if(this.items == null)
					{
						this.items = new Vector();
					}
					
					// The first item starts checked, matching selectedIndex 0, so a list always
					// opens with one choice made.
					if(i == 0)
					{
						this.currentItem.selected = true;
					}
					
					this.items.addElement(this.currentItem);
				}
				
				show(this.messageType, this.title, this.text, true);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	public final void handle(ServerRequestThread callback)
	{
		// Keeps the request thread so close can stop it.
		this.owner = callback;
	}	

	private void selectPrevious()
	{
		// Clamped at the first row; UP on row 0 does nothing.
		if(this.selectedIndex > 0) 
		{
			this.selectedIndex--;
		}
	}
	
	private void selectNext()
	{
		// Clamped at the last row. With itemCount 0 the test is 0 < -1, so nothing moves.
		if(this.selectedIndex < this.itemCount - 1) 
		{
			this.selectedIndex++;
		}
	}
	
	/**
	 * Commits the highlight as the only checked item. With 3 items and selectedIndex 2 the flags
	 * become false, false, true.
	 */
	private void syncSelection()
	{	
		for(int i = 0; i < this.itemCount; i++)
		{
			MenuItem2 item = (MenuItem2)this.items.elementAt(i);
			
			if(i == this.selectedIndex)
			{
				if(!item.selected)
				{
					item.selected = true;
				}
			}
			else
			{
				item.selected = false;
			}
			
			// Writes the same object back; the flag change above already lives in that object.
			this.items.setElementAt(item, i);
		}
	}
	
	/**
	 * Needs a loaded list and a valid selectedIndex, otherwise the Vector lookup throws.
	 */
	public final MenuItem2 getSelectedItem()
	{
		return ((MenuItem2)this.items.elementAt(this.selectedIndex));
	}
	
	/**
	 * Only the list types 7, 8, 9, 11, 15, 16, 17 and 27 react to keys: UP and DOWN move the
	 * highlight, and FIRE commits it.
	 */
	public final void handleKey(int key) 
	{
		if(this.messageType == ALERT_REPLY_PAGE || this.messageType == QUIZ_REPLY_PAGE || this.messageType == EXPIRED_ALERT_REPLY_PAGE || this.messageType == EXPIRED_QUIZ_REPLY_PAGE || this.messageType == 27 || this.messageType == QUIZ_REPLY_MENU_PAGE || this.messageType == ALERT_REPLY_MENU_PAGE || this.messageType == 7)
		{
			switch (AppContext.getInstance().canvas.getGameAction(key)) 
			{
			case Canvas.UP:
				selectPrevious();
				break;
			case Canvas.DOWN:
				selectNext();
				break;
			case Canvas.FIRE:
				syncSelection();
				break;
			}
		}
	}
	
	/**
	 * Clears the thread's running flag and drops the reference, so a second call does nothing.
	 */
	public final void close()
	{
		if(this.owner != null)
		{
			this.owner.running = false;
			this.owner = null;
		}
	}   
   
    /**
     * Settings 21, 22 and 23 each enable a feedback kind when equal to "1", independently of each
     * other.
     */
    private void playFeedback() 
    {
    	String playSound = AppContext.getInstance().settings.getEntry(21);
    	String doVibrate = AppContext.getInstance().settings.getEntry(22);
    	String useFlash = AppContext.getInstance().settings.getEntry(23);    	
    	   	
    	if(playSound.equals("1"))
    	{
    		try 
    		{     
    			// The previous player is closed before a new one replaces it, so only one is held.
    			if(this.player != null)
    			{
    				this.player.close();
    			}
    			this.player = Manager.createPlayer(getClass().getResourceAsStream(AppContext.getInstance().resourcePath + "Out_01_cut.wav"), "audio/x-wav");
    			this.player.start();
    		} 
    		catch (Exception e) 
    		{     
    			// Any failure loading or starting the clip falls back to the platform's info alert
    			// sound.
    			AlertType.INFO.playSound(AppContext.getInstance().display);  
    		}
    	}
    	
    	if(doVibrate.equals("1"))
    	{
	   		// Display.vibrate and flashBacklight take durations in milliseconds: 0.8 s of
	   		// vibration and 3 s of backlight flash.
	   		AppContext.getInstance().display.vibrate(800);
    	}
    	    
    	if(useFlash.equals("1"))    	
    	{    		
    		AppContext.getInstance().display.flashBacklight(3000);
    	}   		
    }    
}// end of class MessageBox
