/*
 * Shows a list of graph choices for one match and turns the chosen row into a graph request.
 * setInnings must run first, because it sets the match and builds labels for two or four innings.
 * Up and down move the highlighted row and trigger a synchronous redraw into the canvas's shared
 * backBuffer. Select or fire maps the row to an overs type and asks Scheduler for the graph, or
 * opens team selection for wagon wheels. Back returns to the parent screen, restarts that screen's
 * data fetch and releases the labels.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphMenu extends Screen
{
  public Screen  parentScreen = null;
  private int        matchId = 0;
  // inning type 0 -- two innings, otherwise four innings
  private int        inningsType = 0;
  /**
   * Null until setInnings builds it and again after clearLabels; render and handleKey need it to
   * be set.
   */
  private String     []labels = null;
  private int        selectedIndex = 0;

  public final void setInnings(int matchId, int inningsType) 
  {
    this.inningsType = inningsType;
    this.matchId = matchId;
    if(this.inningsType == 0) 
    {
      // With two innings there is no 3rd or 4th inning row, so selectItem shifts rows 2 and 3 to
      // keep the overs types aligned.
      labels = new String[] {"1st Inning Graph", "2nd Inning Graph", "RunRate Graph", "Wagon Wheels"};
    }
    else
    {
      labels = new String[] {"1st Inning Graph", "2nd Inning Graph", "3rd Inning Graph", "4th Inning Graph", "RunRate Graph", "Wagon Wheels"}; 
    }
  }
  
  /**
   *
   * @param command
   */
  public final void handleCommand(ScreenCommand command){
    if(command == AppContext.getInstance().selectCommand) { this.selectItem(selectedIndex);}
    else if(command == AppContext.getInstance().backCommand) { 
      // Matches when a new PageState is an instance of the parent's class; the parent is reset and
      // refetched before it is shown, and the labels are released afterwards.
      if(parentScreen.getClass().isInstance(new PageState())) {
        AppContext.getInstance().tickerAnimator.stop();
        AppContext.hasLoadedData = false;
        AppContext.getInstance().getPageState().needsRedraw = true;
        AppContext.getInstance().getPageState().pager = null; 
        // This fetch uses LiveMatchesScreen.matchId, not the matchId stored by setInnings.
        Scheduler.fetchLiveUpdate(AppContext.getInstance().getPageState(), LiveMatchesScreen.matchId, 3000L);
        AppContext.getInstance().canvas.show(AppContext.getInstance().getPageState(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
        clearLabels();
      }
      else if(parentScreen.getClass().isInstance(new MatchMenuScreen())) {
        AppContext.getInstance().getMatchMenuScreen().needsRedraw = true; 
        AppContext.getInstance().getMatchMenuScreen().pager = null;
        Scheduler.fetchCommentary(AppContext.getInstance().getMatchMenuScreen(), LiveMatchesScreen.matchId, 3000);
        AppContext.getInstance().canvas.show(AppContext.getInstance().getMatchMenuScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
        clearLabels();
      }
    }
    else { AppContext.getInstance().canvas.handleCommand(command);}
  }

  /**
   *
   * @param g
   * @return
   */
  public final Image render(Graphics g){
	// clear the ticker animator
    AppContext.getInstance().tickerAnimator.stop();
    // Without needsRedraw, the backBuffer is returned unchanged and still holds the last drawn
    // list.
    if(this.needsRedraw){
        int y = 0;
        // clear the screen
        g.setColor(0x00ffffff); g.fillRect(0, 0, this.getContentWidth(), this.getContentHeight());
        // draw the labels
        for(int index = 0; index < labels.length; index++) {
          // draw the selected item
          if(index == selectedIndex) {
            {
              BitmapFont.activeFont = BitmapFont.getTahomaBoldFont();
              g.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardSelected(), 0, y, 0); 
              // Both row types centre their text using the selected image's height, while y
              // advances by each row image's own height plus a 1 px gap.
              TextUtil.drawText(labels[index], 5, y + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2 + 1, g); 
              y += AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() + 1;
            }
          } // draw the unselected item
          else {
            {
              BitmapFont.activeFont = BitmapFont.getTahomaNormalFont(); 
              g.drawImage(AppContext.getInstance().getImageAssets().getFullscoreCardNormal(), 0, y, 0);
              TextUtil.drawText(labels[index], 5, y + (AppContext.getInstance().getImageAssets().getFullscoreCardSelected().getHeight() - BitmapFont.activeFont.lineHeight) / 2 + 1, g); 
              y += AppContext.getInstance().getImageAssets().getFullscoreCardNormal().getHeight() + 1;
            }
          }
        }
	this.needsRedraw = false;
    }
    return AppContext.getInstance().canvas.backBuffer;                      
  }    

  /**
   *
   * @param key
   */
  public final void handleKey(int key){
    // Keys are ignored while the menu is open, the network is busy or a redraw is pending, so the
    // selection cannot move again before the last move has been painted.
    if(!AppContext.getInstance().canvas.menuOpen && !AppContext.getInstance().getNetwork().running && !this.needsRedraw) {
        switch (super.display.getGameAction(key)) {
        case Canvas.UP: 
          // refresh paints synchronously, so needsRedraw is false again by the time the next key
          // arrives.
          if(this.selectedIndex > 0) { this.selectedIndex--; this.needsRedraw = true; super.display.refresh();} 
        break;
        case Canvas.DOWN: 
          if(this.selectedIndex < this.labels.length - 1) { this.selectedIndex++; this.needsRedraw = true; super.display.refresh();} 
        break;
        case Canvas.FIRE: this.selectItem(this.selectedIndex); break;
      }
    }
  }
  
  /**
   *
   * @param key
   */
  public final void handleKeyReleased(int key){
  }

  /**
   *
   * @param g
   */
  public final void paint(Graphics g){
  }

  /**
   * The canvas calls this on every paint, right after render, which keeps select and back on the
   * soft keys.
   */
  public final void activate(){
    AppContext.getInstance().canvas.setSoftKeys(AppContext.getInstance().selectCommand, AppContext.getInstance().backCommand, true);
  }

  /**
   * Rows 0 and 1 give overs types 1 and 2. With two innings, row 2 (RunRate) becomes index 4 and
   * overs type 5, and row 3 (Wagon Wheels) becomes index 5; with four innings, rows 2 to 4 give
   * types 3 to 5 and row 5 is Wagon Wheels.
   */
  private void selectItem(int selectedIndex) {
    int oversType = 0;
    // with two innings the run rate and wagon wheel items sit two places earlier
    if(inningsType == 0 && (selectedIndex == 2 || selectedIndex == 3)) {
      selectedIndex = selectedIndex + 2;
    }
    
    switch(selectedIndex) {
      case 0: oversType = 1; break;
      case 1: oversType = 2; break;
      case 2: oversType = 3; break;
      case 3: oversType = 4; break;
      case 4: oversType = 5; break; 
      // The wagon wheel row leaves oversType at 0, so no graph is fetched; it opens team selection
      // with the home and away teams taken from PageState.
      case 5: AppContext.getInstance().getTeamSelectScreen().forWagonWheels = true; AppContext.getInstance().getTeamSelectScreen().setTeams(AppContext.getInstance().getPageState().homeTeam, AppContext.getInstance().getPageState().awayTeam); AppContext.getInstance().canvas.show(AppContext.getInstance().getTeamSelectScreen(), 0, AppContext.getInstance().getImageAssets().getCcHeader().getHeight());
    }
    // The graph is fetched for the matchId stored by setInnings and delivered to GraphInfoScreen2.
    if(oversType > 0) { Scheduler.fetchOversGraph(AppContext.getInstance().getGraphInfoScreen2(), matchId, oversType);}
  }
  
    /**
     * Releases the labels and AppContext's cricketGraphMenu reference before asking for garbage
     * collection, so setInnings must run again before this menu is reused.
     */
    private void clearLabels() {
        this.labels = null;
        AppContext.getInstance().cricketGraphMenu = null;
        Runtime.getRuntime().gc(); System.gc();
    }
}
