/*
 * Shows a scrolling list of match information read from a binary stream. load reads a status int
 * and, for status 2, fills lines with a synthetic "Date and Time" heading, the date string and a
 * count of "name=value" records. parseInfo does the same from the date string onward, with a codec
 * the caller has already used. Rows starting with "00" become bold headings and values are wrapped
 * into space-prefixed rows. render lazily builds a Paginator over lines and draws the visible
 * slice, and handleKey moves it. Back returns to previousScreen and restarts that screen's fetch,
 * and the thread given to handle is stopped once data arrives, fails or close runs.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MatchInfoScreen extends Screen implements StreamLoader
{

  /**
   * Stays null until a load succeeds, and render reads its size when it creates the paginator. A
   * "00" prefix marks a heading, which is drawn bold with the prefix removed.
   */
  private Vector lines = null;
  /**
   * Set by handle; each path that ends loading sets its running flag false and drops it.
   */
  private ServerRequestThread loader = null;
  /**
   * Built by the first render after it is null, and cleared by back so the next visit sizes it
   * from the new rows. handleKey dereferences it, so key handling relies on a render having run
   * first.
   */
  private Paginator scroll=null;

  /**
   * returnToPrevious matches this against four screen classes and does nothing when none matches.
   */
  public Screen previousScreen=null;

  public final void activate()
  {
    // Only a right soft key (back) is shown; the left slot is null.
    AppContext.getInstance().canvas.setSoftKeys(null,AppContext.getInstance().backCommand,true);    
    
  }

  public final void paint(Graphics g)
  {
  }

  public final void handleKey(int keycode)
  {
	  // While a popup is open, keys go to the message box instead of scrolling this list.
	  if (AppContext.getInstance().canvas.menuOpen) {

	        AppContext.getInstance().getMessageBox().handleKey(keycode);
	        super.display.refresh();
	      return;
	    }
	  switch(AppContext.getInstance().canvas.getGameAction(keycode))
      {
      case Canvas.UP :
    	  // offset is the first visible row, so up only moves while rows are hidden above.
    	  if(scroll.offset>0)
	      {
	        scroll.scrollUp();
	        needsRedraw=true;
	        super.display.refresh();
	      }
    	  break;
      case Canvas.DOWN :
    	  // end is one past the last visible row and count is the total, so down stops when the
    	  // last row is shown.
    	  if(scroll.end < scroll.count)
	      {
	        scroll.scrollDown();
	        needsRedraw=true;
	        super.display.refresh();
	      }
      }
  }

  public final void handleKeyReleased(int keycode) {}

  public final void handleCommand(ScreenCommand command)
  {
    if(command==AppContext.getInstance().backCommand)
    {
    	// Clearing the paginator before leaving makes render build a new one for whatever rows the
    	// next load produces.
    	scroll = null;
    	returnToPrevious();
      return;
    }
    
    if(command==AppContext.getInstance().okCommand){
    	// Only closes the popup and marks a redraw; no refresh is requested here.
    	AppContext.getInstance().canvas.menuOpen=false;
    	needsRedraw = true;
    	return;
    }
    
    if(command==AppContext.getInstance().replyCommand)
    {
      AppContext.getInstance().isBusy = true;
      // Setting 2 holds the email. If it is empty, a registration prompt is shown
      // instead of continuing the reply flow.
      String email=AppContext.getInstance().settings.getEntry(2);
      AppContext.getInstance().currentPageId=AppContext.getInstance().getMessageBox().messageType;
      if(email==null || (email.equals("")))
      {
        // The popup's answers arrive as yesCommand, which opens the registration form, or
        // noCommand, which just closes it.
        AppContext.getInstance().getMessageBox().show(26,"Registration","You must register yourself with MatchPulse in order to reply. Do you want to register now?",true);
      }
      else
      {
        AppContext.getInstance().sendReply();
      }
    }
    else if(command==AppContext.getInstance().restoreCommand)
    {
      return;
    }
    else if(command==AppContext.getInstance().yesCommand)
    {
      AppContext.getInstance().canvas.menuOpen=false;
      AppContext.getInstance().isBusy=true;
      // This screen is recorded as currentPage before the registration form replaces it.
      AppContext.getInstance().currentPage=this;
      AppContext.getInstance().canvas.show(AppContext.getInstance().getRegistrationForm(),0,AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
    }
    else if(command==AppContext.getInstance().noCommand)
    {
      AppContext.getInstance().canvas.menuOpen=false;
      needsRedraw=true;
      super.display.refresh();
    }
    else if(command==AppContext.getInstance().cancelCommand)
    {
      // Cancel is handled in order: a pending load is abandoned first, else with no popup the
      // network timer is stopped, else the open popup is closed. A refresh follows in every case.
      if(AppContext.getInstance().isLoading)
      {
        AppContext.getInstance().isLoading = false;
        needsRedraw = true;
      }
      else if(!AppContext.getInstance().canvas.menuOpen)
      {
        AppContext.getInstance().getNetwork().stopTimer();
      }
      else if(AppContext.getInstance().canvas.menuOpen){
    	  AppContext.getInstance().canvas.menuOpen = false;
    	  needsRedraw=true;
    	  
      }

      super.display.refresh();
    }
  }

  public final Image render(Graphics g)
  {
    if(needsRedraw)
    {
      g.setColor(0xFFFFFF);
      int contentWidth = getContentWidth();
      g.fillRect(0,0,contentWidth,getContentHeight());

      // Draw the title from the bitmap and center it.
      int dy=0;
      int topOffset = AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight();
   // Fetch the default fonts.
      Font font=AppContext.getInstance().getPlainFont();
      Font bFont=AppContext.getInstance().getBoldFont();

      //Create a paginator if necessary.
      if(scroll==null)
      {
        // Rows per page are the space below the header divided by font height plus 3. For a 200 px
        // content area, a 20 px header and a 14 px font, that is 180 / 17 = 10 rows.
        scroll=new Paginator(lines.size(), getContentHeight()-topOffset,(getContentHeight()-topOffset)/(AppContext.getInstance().getPlainFont().getHeight()+3));
      }
      g.setColor(0x000000);
      g.setFont(AppContext.getInstance().getBoldFont());
      g.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(),0,1,0);
      // The title is centred horizontally using a width measured with BitmapFont.activeFont, and
      // centred vertically within the header height.
      g.drawString("Match Info.",(contentWidth-BitmapFont.activeFont.stringWidth("Match Info."))/2,(topOffset-g.getFont().getHeight())/2+2,0);

      dy+=2+topOffset+2;
      for(int i = scroll.offset;i<scroll.end;i++)
      {
        String line=(String)lines.elementAt(i);
        // An extra 5 px gap goes above every heading except when it is row 0 of the whole list.
        if((i!=0)&&(line.startsWith("00")))
          dy+=5;
        if(line.startsWith("00"))
        {
          // Strips the two-character "00" marker.
          String s=line.substring(2,line.length());
          g.setColor(0x000000);
          g.setFont(bFont);
          g.drawString(s,5,dy,0);
          dy=dy+font.getHeight()+1;        
        }
        else
        {
          g.setColor(0x000000);
          g.setFont(font);
          g.drawString(line,5,dy,0);
          dy=dy+font.getHeight()+1;
        }              
      }
      if(scroll.scrollable){
        // The scroll bar is drawn 4 px from the right edge, starting just below the header, from
        // the paginator's track, step and thumb values.
        AppContext.getInstance().drawVerticalTiles(g,getContentWidth()-4,topOffset+1,scroll.trackLength,scroll.step,scroll.thumbY);
      }
    }
    return(AppContext.getInstance().canvas.backBuffer);
  }

  public final void load(InputStream in)
  {
    StreamCodec sc=new StreamCodec();
    try
    {
      
      // Only status 2 carries data; any other value shows the unavailable message.
      int status=sc.readInt(in);
      
      if(status==2){
    	  lines=new Vector();
          // The first heading is synthetic; the stream supplies only the date text that follows
          // it.
          String line="00Date and Time";
          lines.addElement(line);
          line=sc.readString(in);
          lines.addElement(line);
          int count=sc.readInt(in);
          
          for(int i=0;i<count;i++)
          {
            line=sc.readString(in);
            // Each record splits at the first "=". For "Toss=Home won", the rows are "00Toss" and
            // " Home won". A record without "=" gives -1, so substring throws and the catch below
            // runs.
            int idx=line.indexOf("=");
            String heading="00"+line.substring(0,idx);
            String value=line.substring(idx+1);
            lines.addElement(heading);
            addWrappedLine(value);
          }
         
          // The network timer, the loader and any live request on the page state are all stopped,
          // so no further polling follows this result.
          AppContext.getInstance().getNetwork().stopTimer();
          if(loader!=null)
          {
            loader.running=false;
            loader=null;
          }


          if(AppContext.getInstance().getPageState().liveRequest!=null)
          {
            AppContext.getInstance().getPageState().liveRequest.running=false;
            AppContext.getInstance().getPageState().liveRequest = null;
          }

          Runtime.getRuntime().gc();
          System.gc();
          AppContext.getInstance().canvas.show(AppContext.getInstance().getMatchInfoScreen(),0,AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
      
          
      }else{
    	  // On failure the screen is not switched; the user stays where they were with the message
    	  // box over it.
    	  AppContext.getInstance().selectedIndex=0;
          AppContext.getInstance().getMessageBox().show(5,"Info","Match Info is not available. Please retry later.",true);
          AppContext.hasLoadedData=false;
          if(loader!=null)
          {
            loader.running=false;
            loader=null;
          }
      }
     
      
    }
    catch(Exception e)
    {
      // Any read or split exception ends here. Unlike the non-2 status path, hasLoadedData is left
      // unchanged.
      AppContext.getInstance().selectedIndex=0;
      AppContext.getInstance().getMessageBox().show(5,"Info","Match Info is not available. Please retry later.",true);
      if(loader!=null)
      {
        loader.running=false;
        loader=null;
      }
       e.printStackTrace();
       System.gc();
       Runtime.getRuntime().gc();
    }
  }


  /**
   * Reads the same layout as load, minus the status int. On success it stops the timer and live
   * request but leaves loader untouched.
   */
  public final void parseInfo(StreamCodec sc ,InputStream in)
  {
    
    try
    {
      lines=new Vector();
      String line;
      line="00Date and Time";
      lines.addElement(line);
      line=sc.readString(in);
      lines.addElement(line);
      int count=sc.readInt(in);
      for(int i=0;i<count;i++)
      {
        line=sc.readString(in);
        int idx=line.indexOf("=");
        String heading="00"+line.substring(0,idx);
        String value=line.substring(idx+1);
        lines.addElement(heading);
        addWrappedLine(value);
      }
   
     AppContext.getInstance().getNetwork().stopTimer();
      if(AppContext.getInstance().getPageState().liveRequest!=null)
      {
        AppContext.getInstance().getPageState().liveRequest.running=false;
        AppContext.getInstance().getPageState().liveRequest = null;
      }

      System.gc();
      Runtime.getRuntime().gc();
      AppContext.getInstance().canvas.show(AppContext.getInstance().getMatchInfoScreen(),0,AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
    }
    catch(Exception e)
    {
      AppContext.getInstance().getMessageBox().show(5,"Info","Match Info is not available. Please retry later.",true);
      // On a read failure or a record without "=" this method also goes back to the previous
      // screen, which load does not do.
      returnToPrevious();
      if(loader!=null)
      {
        loader.running=false;
        loader=null;
      }
      System.gc();
      Runtime.getRuntime().gc();
    }
  }

  public final void close()
  {
   // The shared selection is reset and any running request thread is stopped when the screen
   // closes.
   AppContext.getInstance().selectedIndex=0;

    if(loader!=null)
    {
      loader.running=false;
      loader=null;
    }
    System.gc();
    Runtime.getRuntime().gc();
  }

  public final void handle(ServerRequestThread loader)
  {
    // Keeps the thread so load, parseInfo and close can set its running flag false.
    this.loader = loader;
  }

  private void returnToPrevious()
  {
    // Each test builds a throwaway instance and checks whether it belongs to previousScreen's
    // runtime class. The matching branch restarts that screen's scheduled fetch with a 3000
    // argument before showing it.
    if(previousScreen.getClass().isInstance(new LiveMatchesScreen()))
    {
      Scheduler.fetchLiveMatches(AppContext.getInstance().getLiveMatchesScreen(),3000);
      AppContext.getInstance().canvas.show(AppContext.getInstance().getLiveMatchesScreen(),0,AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
    }
    else if(previousScreen.getClass().isInstance(new PageState()))
    {
      AppContext.getInstance().selectedIndex=0;
      AppContext.getInstance().getPageState().needsRedraw = true;
      AppContext.getInstance().getPageState().pager = null;
      Scheduler.fetchLiveUpdate(AppContext.getInstance().getPageState(),LiveMatchesScreen.matchId,3000);
      AppContext.getInstance().canvas.show(AppContext.getInstance().getPageState(),0,AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
    }
    else if(previousScreen.getClass().isInstance(new MatchMenuScreen()))
    {
      AppContext.getInstance().selectedIndex=0;
      AppContext.getInstance().getMatchMenuScreen().needsRedraw=true;
      Scheduler.fetchCommentary(AppContext.getInstance().getMatchMenuScreen(),LiveMatchesScreen.matchId,3000);
      AppContext.getInstance().canvas.show(AppContext.getInstance().getMatchMenuScreen(),0,AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
    }
    else if(previousScreen.getClass().isInstance(new ScorecardScreen()))
    {
    	// The scorecard branch only redraws and shows the screen; no fetch is scheduled.
    	AppContext.getInstance().selectedIndex=0;
        AppContext.getInstance().getScorecardScreen().needsRedraw=true;
        AppContext.getInstance().canvas.show(AppContext.getInstance().getScorecardScreen(),0,AppContext.getInstance().getImageAssets().getCcHeader().getHeight());	
    }
      
  }

  private void addWrappedLine(String line){
	    Font font = AppContext.getInstance().getPlainFont();

	    // Wraps to the content width minus 13. The leading space added below indents values and
	    // means a wrapped value can never be taken for a "00" heading.
	    String[] items = TextUtil.wrapText(line,font,getContentWidth() - 13);
	    
	    for(int i=0;i<items.length;i++){
	      lines.addElement(" "+items[i]);
	    }	  
	  
  }
}
