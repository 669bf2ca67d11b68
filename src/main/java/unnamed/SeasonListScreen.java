/*
 * Shows a scrollable list of seasons received from the server and requests the leaderboard of the
 * one the user picks. load decodes the server reply into entries and shows this screen; render
 * builds a Paginator on the first redraw and paints only the visible window of rows. Key and
 * command handlers move selectedIndex, scroll the pager and set needsRedraw, and the next render
 * repaints. The selected row's label is given to the shared ticker rather than drawn directly. The
 * request thread passed to handle is kept in callback so an error or close can stop it by clearing
 * its running flag.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SeasonListScreen extends Screen
implements StreamLoader
{  
    
  /**
   * Index into entries, kept between 0 and the entry count minus 1 by the key handler.
   */
  public int selectedIndex = 0;
  public int drawY = 5;
  /**
   * Row step: the selected card image height plus a 1 pixel gap; unselected rows use the same
   * step.
   */
  private int rowHeight = AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() + 1;
  public ServerRequestThread callback = null;
  public Paginator pager = null;
  public Vector entries = null;
  public Entry currentEntry = null;
  public Entry selectedEntry = null;

  public final void activate() {
    AppContext.getInstance().canvas.setSoftKeys(
        AppContext.getInstance().selectCommand, AppContext.getInstance().backCommand, true);    
  }

  public final void paint(Graphics g) {
  }
    
  public final void handleKey(int inputkey) {
    // Presses are dropped while the menu is open, a request is running or a repaint is still
    // pending, so the selection moves at most one row per paint.
    if( AppContext.getInstance().canvas.menuOpen || AppContext.getInstance().getNetwork().running || this.needsRedraw )
      return;
    switch (AppContext.getInstance().canvas.getGameAction(inputkey)) {    
    case Canvas.UP:            
      if ( selectedIndex > 0) {
        selectedIndex--;
        // Scrolls when the selection moves above the first visible row.
        if (selectedIndex < pager.offset)
          pager.scrollUp();
        needsRedraw = true;
        display.repaint();
      }
      break;
    case Canvas.DOWN:                  
      if ( selectedIndex < (pager.count - 1)) {
        selectedIndex++;
        // Scrolls only once the selection reaches pager.end, the index just past the last visible
        // row.
        if (selectedIndex >= ( pager.end - 1) && pager.scrollable ) {
          if( selectedIndex >= pager.end )
            pager.scrollDown();
        } 
        needsRedraw = true;
        display.repaint();
      }
      break;
    case Canvas.FIRE:
        // No season is selected while the list is empty or not yet painted.
        if( selectedEntry == null )
          break;
        int rowh = AppContext.getInstance().getBoldFont().getHeight() + 2;
        int itemh = AppContext.getInstance().getBoldFont().getHeight() + 5 + AppContext.getInstance().getTahomaBoldFont().lineHeight + 3;                
        // Rows that fit below one item; e.g. bold font height 12 and Tahoma line height 13 give
        // rowh 14 and itemh 33, so a 250 pixel content area gives (250 - 33) / 14 = 15.
        int limit = (getContentHeight() - itemh ) / rowh;
        if( limit < 10 )
          limit = 10;
        // Fetch the leaderboard of the selected season
        AppContext.getInstance().getScoreboard().seasonId = selectedEntry.id;
        // The scoreboard gets the season id first, then the request is started with 1, the limit
        // and the same id.
        Scheduler.fetchLeaderBoardBySeries(AppContext.getInstance().getScoreboard(), 1,limit,selectedEntry.id);
      break;
    }
  }

  public final void handleKeyReleased(int inputkey) {
  }

  public final void handleCommand(ScreenCommand command) {
    if (command == AppContext.getInstance().backCommand) {
      if( AppContext.getInstance().tickerAnimator != null)
      AppContext.getInstance().tickerAnimator.stop();
      AppContext.getInstance().canvas.show(AppContext.getInstance().getMainMenuScreen(),
        0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());      
    }else if (command == AppContext.getInstance().selectCommand) { 
      if( selectedEntry == null )
        return;
      int rowh = AppContext.getInstance().getBoldFont().getHeight() + 2;
      int itemh = AppContext.getInstance().getBoldFont().getHeight() + 5 + AppContext.getInstance().getTahomaBoldFont().lineHeight + 3;                
      int limit = (getContentHeight() - itemh ) / rowh;
      if( limit < 10 )
        limit = 10;
      // Fetch the leaderboard of the selected season
      AppContext.getInstance().getScoreboard().seasonId = selectedEntry.id;
      Scheduler.fetchLeaderBoardBySeries(AppContext.getInstance().getScoreboard(), 1,limit,selectedEntry.id);
    } else if ( command == AppContext.getInstance().cancelCommand ) {
      // Cancel first closes an open menu; only with no menu open does it stop the request and the
      // network timer.
      if( AppContext.getInstance().canvas.menuOpen )
        AppContext.getInstance().canvas.menuOpen = false;
      else
      {
        close();
        AppContext.getInstance().getNetwork().stopTimer();
      }
          needsRedraw = true;
          display.repaint();
    } else if ( command == AppContext.getInstance().okCommand ) {
      AppContext.getInstance().canvas.menuOpen = false;
          display.repaint();        
    } else {
      // Commands not handled here go to the canvas.
      AppContext.getInstance().canvas.handleCommand(command);
    }
  }
  
    public final Image render(Graphics g)
    {
 

      // The back buffer is only redrawn when needsRedraw is set; otherwise the previous image is
      // returned.
      if( needsRedraw ) {
                
        try {
          if( pager == null )
          {          
            // Built from the list on the first paint after it is loaded.
            pager = new Paginator(entries.size(),getContentHeight(),getContentHeight() / rowHeight);
          }                     
          g.setColor(0xffffff);
          g.fillRect(0, 0, getContentWidth(), getContentHeight());
          paintEntries(g);
          if( pager.scrollable )
          {
          // Scroll bar tiles drawn 4 pixels from the right edge, using the pager's track length,
          // step and thumb position.
          AppContext.getInstance().drawVerticalTiles( g, getContentWidth() - 4, 
                    0, pager.trackLength, pager.step, pager.thumbY );
        }
        }catch(Exception e){
        
        }
        // Cleared even when painting threw, such as entries still being null before load, so a
        // failed paint is not retried until something sets the flag again.
        needsRedraw = false;
      }
               
      return AppContext.getInstance().canvas.backBuffer;
    }
    
    private void paintEntries( Graphics g )
    {
      try
      {
        // Rows are laid out from y = 1 on every paint.
        drawY = 1;
        // Stopped before the loop so no ticker item from an earlier paint survives when the
        // selected row is off screen.
        AppContext.getInstance().tickerAnimator.stop();
        for( int i=pager.offset; i < pager.end; i++ )
        {            
          currentEntry = (Entry)entries.elementAt(i);        
          // Every row starts with the normal font because the selected row switches activeFont to
          // bold.
          BitmapFont.activeFont = AppContext.getInstance().getTahomaNormalFont();           
          BitmapFont.activeFont.rowOffset = 0;                    
      if( i == selectedIndex )
      {
        // selectedEntry is set only while the selected row is painted, so it is null until the
        // first paint.
        this.selectedEntry = currentEntry;
        BitmapFont.activeFont = AppContext.getInstance().getTahomaBoldFont();
                BitmapFont.activeFont.rowOffset = 0;                        
        g.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(), 0, drawY, 0);                
        // Clears the ticker items queued so far, so only the selected row's label is on the ticker.
        AppContext.getInstance().tickerAnimator.stop();                
        // The ticker item uses screen coordinates: its y adds the header image height, the same
        // offset passed to canvas.show, and its width stops 14 pixels short of the content width.
        MenuItem menuItem = new MenuItem( currentEntry.label, (originX + 5), 
                drawY + 5 + AppContext.getInstance().getImageAssets().getCcHeader().getHeight() , 
                getContentWidth()- 14, AppContext.getInstance().getTahomaBoldFont().lineHeight + 2, 
                BitmapFont.activeFont,0,(byte)0 );
        AppContext.getInstance().tickerAnimator.addItem(menuItem);
        AppContext.getInstance().tickerAnimator.start();          
        drawY += rowHeight;        
      }else
      {
        g.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardNormal(), 0, drawY, 0);
                // Clips the label so it ends 14 pixels before the content's right edge.
                g.setClip(originX, drawY,getContentWidth()- 14, AppContext.getInstance().getImageAssets().getFullscoreCardNormal().getHeight());
                // Centres the text on the card; e.g. card height 20 and line height 12 put it at
                // drawY + 4 + 2.
                TextUtil.drawText(currentEntry.label, (originX + 5), drawY + 
                        ((AppContext.getInstance().getImageAssets().getFullscoreCardNormal().getHeight() - 
                        BitmapFont.activeFont.lineHeight ) /2) + 2, g );
                // Restores a full-content clip for the next row.
                g.setClip(0,0,getContentWidth(),getContentHeight());
                drawY += rowHeight;        
      }
        }
      }catch(Exception e)
      {
        
      }
    }

    public final void load(InputStream istream) {
        // Stopped because the list is about to be replaced or left.
        AppContext.getInstance().tickerAnimator.stop();
        try {
          StreamCodec codec = new StreamCodec();
          int errorCode = 0;
          int status = 0;
          String message = null;
          String title = null;
          
          // Decode the season data; status 0 carries a message instead of a list
          if ( ( status = codec.readInt(istream) ) == 0 ) 
          {
        errorCode = codec.readInt(istream);
        title = codec.readString(istream);
        message = codec.readString(istream);
        AppContext.getInstance().getMessageBox().show(errorCode,title,message, true );
        if( callback != null )
        {
          callback.running = false;
          callback = null;
        }
        AppContext.getInstance().canvas.show(AppContext.getInstance().getMainMenuScreen(),
      0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
        System.gc();
        Runtime.getRuntime().gc();
        return;
      }       
            // After a nonzero status comes the entry count, then an id and a label per entry.
            int size = codec.readInt(istream);
            
            entries = new Vector();
            // A new list is paged and selected afresh.
            pager = null;
            selectedIndex = 0;
            selectedEntry = null;
            for( int i=0; i < size; i++ )
            {
              currentEntry = new Entry();
        currentEntry.id = codec.readInt(istream);
        currentEntry.label = codec.readString(istream);
              entries.addElement(currentEntry);
            }
        // Showing this screen again lets the new list be paged and painted.
        AppContext.getInstance().canvas.show(
          AppContext.getInstance().getSeasonListScreen(), 0, 
          AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
        } catch (Exception e) {
          e.printStackTrace();
      if( callback != null )
      {
        callback.running = false;
        callback = null;
      }
      AppContext.getInstance().getMessageBox().show(5,"Info","Seasons info is not available. Please retry later." , true );
        AppContext.getInstance().canvas.show(AppContext.getInstance().getMainMenuScreen(),
      0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
          // Reset the last refresh time
      AppContext.getInstance().lastUpdateTime = 0;
        }        
    }
    
    public final void close() {      
      if( callback != null )
      {
        callback.running = false;
        callback = null;
      }
      // Cleared here as in load's error path.
      AppContext.getInstance().lastUpdateTime = 0;
    }
    
    public final void handle(ServerRequestThread thread) {      
      // Kept so load and close can end the request by clearing its running flag.
      this.callback = thread;
    }
    
    /**
     * One decoded season: its server id and the label shown in its row.
     */
    static final class Entry
    {        
      public int id = 0;
      public String label = null; 
    }
}
