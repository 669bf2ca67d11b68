/*
 * Lazily loads the application's interface images and keeps each one in a public field, so repeat
 * calls return the same Image without reading storage again. Most getters test their field for
 * null. They then either decode an image from a record store named by AppContext's themeName (or
 * the fixed name "Brand") through StreamCodec.readImage, or load a bundled file under AppContext's
 * resourcePath with TextUtil.loadImage. Many bars and backgrounds are then widened to the screen
 * or box width by drawing the source at the left and copying its last pixel column into every
 * remaining x. Getters that take a width fix it at the first build, getBackground reloads on every
 * call, and clearCache drops a subset of the fields so their getters rebuild them on demand.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Has no constructor logic: every field starts null and is filled by its getter on first use, so
 * the first call to each getter pays for decoding and any compositing.
 */
public final class ImageCache {

	/**
	 * Null means the image has not been built yet or was released by clearCache; the getters rely
	 * on that null test, so code that assigns these public fields directly changes what later
	 * getter calls return.
	 */
	public Image bottomBar = null;
	public Image ccHeader = null;
	public Image background = null;
	public Image checkBox = null;
	public Image fullscoreCardSelected = null;
	public Image flags = null;
	public Image batIcon = null;
	public Image ballIcon = null;
	public Image poweredBy = null;
	public Image wball = null;
	public Image circles = null;
	public Image welcome = null;
	public Image popUpFrame = null;
	public Image attention = null;
	public Image out = null;
	public Image four = null;
	public Image six = null;
	public Image congratulations = null;
	public Image buttonSlice = null;
	public Image buttonMiddle = null;
	public Image liveSmallBg = null;
	public Image liveBigBg = null;
	public Image fullscoreCardNormal = null;
	public Image mainMenuNormal = null;
	public Image mainMenuSelected = null;
	public Image scrollButton = null;
	public Image scrollTrack = null;
	public Image liveSmallBgHalf = null;
	public Image fullscoreCardHalf = null;
	public Image helpShareIcon = null;
	public Image share = null;
	public Image txtFieldRepeat = null;
	public Image txtFieldLeft = null;
	public Image arrow = null;
	public Image newTxtFieldLeftRepeat = null;
	public Image newTxtFieldLeftSelected = null;
	public Image newTxtFieldLeft = null;
	public Image newTxtFieldSelectedRepeat = null;
	public Image leftArrow = null;
	public Image rightArrow = null;
	public Image sizedButton = null;
	public Image newsSelected = null;
	public Image newsNormal = null;
	/**
	 * Has room for three entries, but getHeaderLogo fills only indexes 0 and 1 and only ever reads
	 * those two.
	 */
	public Image[] headerLogos = null;

	/**
	 * Static, so one frame counter is shared by every ImageCache instance and is left untouched by
	 * clearCache; getHeaderLogo advances it by one per call.
	 */
	private static int headerLogoIndex = 0;
	
	/**
	 * If the load yields null, the field stays null and the next call loads again; the same holds
	 * for every plain loader in this class.
	 */
	public final Image getArrow(){
		if(arrow == null){
			arrow = TextUtil.loadImage(AppContext.getInstance().resourcePath+"arrow.png");
		}
		return arrow;
	}
	
	public final Image getCircles(){
		if(circles == null){
			circles = TextUtil.loadImage(AppContext.getInstance().resourcePath+"circles.jpg");
		}
		return circles;
	}
	public final Image getWelcome(){
		if(welcome ==  null){
			welcome =TextUtil.loadImage(AppContext.getInstance().resourcePath+"welcome.png");
		}
		return welcome;
	}
	
	
	/**
	 * Decodes the entry at index 1 of the theme store's id list, so that store must list at least
	 * two ids. An IOException is swallowed and leaves share null, so a later call retries the
	 * read.
	 */
	public final Image getShare(){
		if(share == null){
			
			// a stored theme takes precedence over the bundled resource
			RecordStoreHelper store;
	        if (!(store = new RecordStoreHelper()).isEmpty(AppContext.getInstance().themeName)) {
	            int[] ids = store.listRecordIds(AppContext.getInstance().themeName);
	            // Wraps the raw record bytes in a stream because StreamCodec decodes from a stream
	            // rather than from an array.
	            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(AppContext.getInstance().themeName, ids[1]));
	            StreamCodec codec = new StreamCodec();
	            try {
						share = codec.readImage(bais);
	            }
	            catch (IOException ex) 
	            {
	            }
	        } 
	        else
	        {
	            // Used only when the theme store is empty; the bundled JPEG is cached as loaded,
	            // without stretching.
	            share = TextUtil.loadImage(AppContext.getInstance().resourcePath + "share.jpg");
	        }			
					
		}
		return share;
	}
	
	public final Image getHelpShareIcon(){
		if(helpShareIcon == null){
			helpShareIcon = TextUtil.loadImage(AppContext.getInstance().resourcePath+"help_share_icon.png");
		}
		
		return helpShareIcon;
		
	}
	
	
	public final Image getNewTxtFieldLeftSelected(){
		if(newTxtFieldLeftSelected == null){
			newTxtFieldLeftSelected = TextUtil.loadImage(AppContext.getInstance().resourcePath+"newtxtfield_left_selected.png");
		}
		return newTxtFieldLeftSelected;
	}
	
	/**
	 * Builds a strip width pixels wide by copying the selected left cap's rightmost column into
	 * each x from 0 to width - 1. The width is honoured only on the first build: if the first call
	 * passes 120 and a later one passes 80, both get the 120-pixel image. A width of zero or less
	 * makes Image.createImage throw IllegalArgumentException.
	 */
	public final Image getNewTxtFieldSelectedRepeat(int width){
		if(newTxtFieldSelectedRepeat == null){
			// Cuts a one-pixel-wide, full-height region at x = cap width - 1; transform 0 leaves
			// it unrotated.
			Image column = Image.createImage(getNewTxtFieldLeftSelected(),
					getNewTxtFieldLeftSelected().getWidth() - 1, 0, 1, getNewTxtFieldLeftSelected().getHeight(), 0);
			newTxtFieldSelectedRepeat = Image.createImage(width, column.getHeight());

			Graphics g = newTxtFieldSelectedRepeat.getGraphics();
			// c grows by one each pass, so a 100-pixel strip takes 100 drawImage calls, each at y
			// = 0 with a top-left anchor.
			for (int c = 0; c < width;) {
				g.drawImage(column, c, 0, 0);
				c=c+1;
			}			
		}
		return newTxtFieldSelectedRepeat;
	}
	
	
	public final Image getNewTxtFieldLeft(){
		if(newTxtFieldLeft == null){
			newTxtFieldLeft = TextUtil.loadImage(AppContext.getInstance().resourcePath+"newtxtfield_left.png");
		}
		return newTxtFieldLeft;
	}
	
	/**
	 * Same construction as getNewTxtFieldSelectedRepeat but from the unselected cap. Each strip is
	 * cached separately, so the two can end up with different widths if first requested with
	 * different arguments.
	 */
	public final Image getNewTxtFieldLeftRepeat(int width){
		if (newTxtFieldLeftRepeat == null) {
			Image  column = Image.createImage(getNewTxtFieldLeft(),
					getNewTxtFieldLeft().getWidth() - 1, 0, 1, getNewTxtFieldLeft().getHeight(), 0);
			newTxtFieldLeftRepeat = Image.createImage(width, column.getHeight());
			Graphics g = newTxtFieldLeftRepeat.getGraphics();
				for (int c = 0; c < width;) {
				g.drawImage(column, c, 0, 0);
				c=c+1;
			}			

		}
		return newTxtFieldLeftRepeat;
	}
	
	public final Image getWball(){
		if(wball == null ){
			wball = TextUtil.loadImage(AppContext.getInstance().resourcePath+"wball.png");
		}
		return wball;
	}
	
	/**
	 * Both frames are loaded together on the first call. After that, each call hands back the next
	 * frame in turn.
	 */
	public final Image getHeaderLogo(){
		if(headerLogos == null){  
			// the logo alternates between two frames
			headerLogos = new Image[3];
			headerLogos[0] = TextUtil.loadImage(AppContext.getInstance().resourcePath+"headerlogo0.gif");
			headerLogos[1] = TextUtil.loadImage(AppContext.getInstance().resourcePath+"headerlogo1.gif");
		}
		// The value before the increment picks the frame, so successive calls return index 0, 1,
		// 0, 1 and so on, and the first call leaves the counter at 1.
		int frame = headerLogoIndex ++ %2;
		return headerLogos[frame];
	}
	public final Image getScrollTrack(){
		if(scrollTrack == null){
			scrollTrack = TextUtil.loadImage(AppContext.getInstance().resourcePath+"scroll_Track.png");
		}
		return scrollTrack;
	}
	public final Image getScrollButton(){
		if(scrollButton == null){
			scrollButton = TextUtil.loadImage(AppContext.getInstance().resourcePath+"scroll_button.png");
		}
		return scrollButton;
	}
	/**
	 * Builds a bar as wide as GameCanvas: the theme image (or main_menu_sel.png) at the left, then
	 * its last column in every remaining x. For a 40-pixel source on a 240-pixel screen, x = 40 to
	 * 239 receive 200 copies. If the source is at least as wide as the screen, the loop does not
	 * run and the source is clipped at the right edge.
	 */
	public final Image getMainMenuSelected(){
		if(mainMenuSelected == null){
			Image source=null;
			RecordStoreHelper store;
	        if (!(store = new RecordStoreHelper()).isEmpty(AppContext.getInstance().themeName)) {
	            int[] ids = store.listRecordIds(AppContext.getInstance().themeName);
	            // Takes the entry at index 1 of the theme store's id list, the same index the
	            // other theme-based getters use.
	            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(AppContext.getInstance().themeName, ids[1]));
	            StreamCodec codec = new StreamCodec();
	            try {
					 source = codec.readImage(bais);	
	            }
	            catch (IOException ex) {
	            }
	        } 
	        else
	        {
	          	source = TextUtil.loadImage(AppContext.getInstance().resourcePath+"main_menu_sel.png");
	        }			
			// stretch the last pixel column across the screen width
			Image column = Image.createImage(source, source.getWidth()-1, 0, 1, source.getHeight(), 0);
			mainMenuSelected = Image.createImage(GameCanvas.getInstance().getWidth(), source.getHeight());
			Graphics g = mainMenuSelected.getGraphics();
			// Painting black first means transparent pixels in the source or column show black
			// rather than the white that a new mutable MIDP image starts with.
			g.setColor(0);
			g.fillRect(0, 0,  mainMenuSelected.getWidth() , mainMenuSelected.getHeight());
			g.drawImage(source, 0, 0,0);
			for (int i = source.getWidth(); i < mainMenuSelected.getWidth(); ++i) {
				g.drawImage(column, i, 0, 0);
			}
			
		}
		return mainMenuSelected;
	}
	
	/**
	 * Same stretch as getMainMenuSelected, but sized by AppContext's canvas width rather than
	 * GameCanvas. Each column is copied straight from the source with drawRegion instead of
	 * through a separate one-column image.
	 */
	public final Image getMainMenuNormal(){
		if(mainMenuNormal == null){
			Image source=null;
			RecordStoreHelper store;
	        if (!(store = new RecordStoreHelper()).isEmpty(AppContext.getInstance().themeName)) {
	            int[] ids = store.listRecordIds(AppContext.getInstance().themeName);
	            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(AppContext.getInstance().themeName, ids[1]));
	            StreamCodec codec = new StreamCodec();
	            try {
					 source = codec.readImage(bais);	
	            }
	            catch (IOException ex) {
	            }
	        } 
	        else
	        {
	          	source = TextUtil.loadImage(AppContext.getInstance().resourcePath+"main_menu_nor.png");
	        }			
			mainMenuNormal = Image.createImage(AppContext.getInstance().canvas.getWidth(), source.getHeight());
			Graphics g = mainMenuNormal.getGraphics();
			g.setColor(0);
			g.fillRect(0, 0,  mainMenuNormal.getWidth() , mainMenuNormal.getHeight());
			g.drawImage(source, 0, 0, 0);
			for(int i = source.getWidth(); i < mainMenuNormal.getWidth(); ++i){
				// Copies the one-pixel column at x = source width - 1 to destination x = i, with
				// no transform and a top-left anchor.
				g.drawRegion(source, source.getWidth()-1, 0, 1, source.getHeight(), 0, i, 0, 0);
			}	
			
		}
		return mainMenuNormal;
	}
	
	/**
	 * Stretches the theme image or fullscore_card_nor.gif to the GameCanvas width by repeating its
	 * last column. Unlike the main menu bars it has no black fill, so transparent source pixels
	 * show the new image's initial white.
	 */
	public  final Image getFullscoreCardNormal(){
		if(fullscoreCardNormal == null){
			Image source=null;
			RecordStoreHelper store;
	        if (!(store = new RecordStoreHelper()).isEmpty(AppContext.getInstance().themeName)) {
	            int[] ids = store.listRecordIds(AppContext.getInstance().themeName);
	            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(AppContext.getInstance().themeName, ids[1]));
	            StreamCodec codec = new StreamCodec();
	            try {
					 source = codec.readImage(bais);
	            }
	            catch (IOException ex) 
	            {
	            }
	        } 
	        else
	        {
	          	source = TextUtil.loadImage(AppContext.getInstance().resourcePath+"fullscore_card_nor.gif");
	        }			
			Image column = Image.createImage(source, source.getWidth()-1, 0, 1, source.getHeight(), 0);
			fullscoreCardNormal = Image.createImage(GameCanvas.getInstance().getWidth(), source.getHeight());
			Graphics g = fullscoreCardNormal.getGraphics();
			g.drawImage(source, 0, 0,0);
			for(int i = source.getWidth(); i<fullscoreCardNormal.getWidth(); ++i){
				g.drawImage(column, i, 0, 0);
			}
		}
		return fullscoreCardNormal;
	}
	
	/**
	 * Same screen-width stretch as getFullscoreCardNormal, falling back to live_big_bg.gif when
	 * the theme store is empty.
	 */
	public  final Image getLiveBigBg(){
		if(liveBigBg== null){
			Image source=null;
			RecordStoreHelper store;
	        if (!(store = new RecordStoreHelper()).isEmpty(AppContext.getInstance().themeName)) {
	            int[] ids = store.listRecordIds(AppContext.getInstance().themeName);
	            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(AppContext.getInstance().themeName, ids[1]));
	            StreamCodec codec = new StreamCodec();
	            try {
					 source = codec.readImage(bais);
	            }
	            catch (IOException ex) 
	            {
	            }
	        } 
	        else
	        {
	          	source = TextUtil.loadImage(AppContext.getInstance().resourcePath+"live_big_bg.gif");
	        }			
			Image column = Image.createImage(source, source.getWidth()-1, 0, 1, source.getHeight(), 0);
			liveBigBg = Image.createImage(GameCanvas.getInstance().getWidth(), source.getHeight());
			Graphics g = liveBigBg.getGraphics();
			g.drawImage(source, 0, 0,0);
			for(int i = source.getWidth(); i<liveBigBg.getWidth(); ++i){
				g.drawImage(column, i, 0, 0);
			}
			
		}
		return liveBigBg;
	}
	
	/**
	 * Keeps the left half of the full-width small background. The target is GameCanvas width / 2
	 * (240 gives 120, and integer division makes 241 give 120 too), so drawing the full image at
	 * the origin clips everything to the right. The getLiveSmallBg call builds that image first if
	 * needed.
	 */
	public  final Image getLiveSmallBgHalf(){
		if(liveSmallBgHalf == null){
			liveSmallBgHalf = Image.createImage(GameCanvas.getInstance().getWidth()/2, getLiveSmallBg().getHeight());
			Graphics g = liveSmallBgHalf.getGraphics();
			g.drawImage(getLiveSmallBg(), 0, 0, 0);
		}
		return liveSmallBgHalf;
	}
	
	/**
	 * Left-half copy of getFullscoreCardNormal, built and clipped the same way as
	 * getLiveSmallBgHalf.
	 */
	public  final Image getFullscoreCardHalf(){
		if(fullscoreCardHalf == null){
			fullscoreCardHalf = Image.createImage(GameCanvas.getInstance().getWidth()/2, getFullscoreCardNormal().getHeight());
			Graphics g = fullscoreCardHalf.getGraphics();
			g.drawImage(getFullscoreCardNormal(), 0, 0, 0);
		}
		return fullscoreCardHalf;
	}
	/**
	 * Same screen-width stretch as getLiveBigBg, from live_small_bg.gif when the theme store is
	 * empty; getLiveSmallBgHalf depends on this result.
	 */
	public  final Image getLiveSmallBg(){
		if(liveSmallBg== null){
			Image source=null;
			RecordStoreHelper store;
	        if (!(store = new RecordStoreHelper()).isEmpty(AppContext.getInstance().themeName)) {
	            int[] ids = store.listRecordIds(AppContext.getInstance().themeName);
	            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(AppContext.getInstance().themeName, ids[1]));
	            StreamCodec codec = new StreamCodec();
	            try {
					 source = codec.readImage(bais);
	            }
	            catch (IOException ex) 
	            {
	            }
	        } 
	        else
	        {
	          	source = TextUtil.loadImage(AppContext.getInstance().resourcePath+"live_small_bg.gif");
	        }			
			Image column = Image.createImage(source, source.getWidth()-1, 0, 1, source.getHeight(), 0);
			liveSmallBg = Image.createImage(GameCanvas.getInstance().getWidth(), source.getHeight());
			Graphics g = liveSmallBg.getGraphics();
			g.drawImage(source, 0, 0,0);
			for(int i = source.getWidth(); i<liveSmallBg.getWidth(); ++i){
				g.drawImage(column, i, 0, 0);
			}
			
		}
		return liveSmallBg;
	}
	/**
	 * Caches the decoded theme record or congratulations.jpg exactly as loaded, with no
	 * stretching; getSix, getFour, getOut and getAttention follow the same lookup.
	 */
	public  final Image getCongratulations(){
		if(congratulations == null){
			RecordStoreHelper store;
	        if (!(store = new RecordStoreHelper()).isEmpty(AppContext.getInstance().themeName)) {
	            int[] ids = store.listRecordIds(AppContext.getInstance().themeName);
	            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(AppContext.getInstance().themeName, ids[1]));
	            StreamCodec codec = new StreamCodec();
	            try {
					congratulations = codec.readImage(bais);
	            }
	            catch (IOException ex) {
	            }
	        } 
	        else
	        {
	        	congratulations = TextUtil.loadImage(AppContext.getInstance().resourcePath+"congratulations.jpg");
	        }			
		}
		return congratulations;
	}
	/**
	 * Same theme-or-bundled lookup as getCongratulations, falling back to six.png.
	 */
	public final Image getSix(){
		if(six == null){
			RecordStoreHelper store;
	        if (!(store = new RecordStoreHelper()).isEmpty(AppContext.getInstance().themeName)) {
	            int[] ids = store.listRecordIds(AppContext.getInstance().themeName);
	            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(AppContext.getInstance().themeName, ids[1]));
	            StreamCodec codec = new StreamCodec();
	            try {
					six = codec.readImage(bais);
	            }
	            catch (IOException ex) {
	            }
	        } 
	        else
	        {
	        	six = TextUtil.loadImage(AppContext.getInstance().resourcePath+"six.png");
	        }			
		}
		return six;
	}
	
	/**
	 * Same lookup again, falling back to four.png.
	 */
	public final Image getFour(){
		if(four == null){
			RecordStoreHelper store;
	        if (!(store = new RecordStoreHelper()).isEmpty(AppContext.getInstance().themeName)) {
	            int[] ids = store.listRecordIds(AppContext.getInstance().themeName);
	            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(AppContext.getInstance().themeName, ids[1]));
	            StreamCodec codec = new StreamCodec();
	            try {
									four = codec.readImage(bais);
	            }
	            catch (IOException ex) {
	            }
	        } 
	        else
	        {
	            	four = TextUtil.loadImage(AppContext.getInstance().resourcePath+"four.png");
	        }			
		}
		return four;
	}
	
	/**
	 * Same lookup again, falling back to out.jpg.
	 */
	public final Image getOut(){
		if(out == null){
			RecordStoreHelper store;
	        if (!(store = new RecordStoreHelper()).isEmpty(AppContext.getInstance().themeName)) {
	            int[] ids = store.listRecordIds(AppContext.getInstance().themeName);
	            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(AppContext.getInstance().themeName, ids[1]));
	            StreamCodec codec = new StreamCodec();
	            try {
									out = codec.readImage(bais);
	            }
	            catch (IOException ex) {
	            }
	        } 
	        else
	        {
	   		out = TextUtil.loadImage(AppContext.getInstance().resourcePath+"out.jpg");
	        }			
		}
		return out;
	}
	
	/**
	 * Same lookup again, falling back to attention.png.
	 */
	public final Image getAttention(){
		if(attention == null){
			RecordStoreHelper store;
	        if (!(store = new RecordStoreHelper()).isEmpty(AppContext.getInstance().themeName)) {
	            int[] ids = store.listRecordIds(AppContext.getInstance().themeName);
	            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(AppContext.getInstance().themeName, ids[1]));
	            StreamCodec codec = new StreamCodec();
	            try {
									attention = codec.readImage(bais);
	            }
	            catch (IOException ex) {
	            }
	        } 
	        else
	        {
	   		attention = TextUtil.loadImage(AppContext.getInstance().resourcePath+"attention.png");
	        }			
		}
		return attention;
	}
	
	/**
	 * Assembles a horizontal frame: left corner at x = 0, the left corner's last column repeated
	 * up to where the right corner begins, and the right corner flush with the right edge. With
	 * boxWidth 200 and both corners 10 pixels wide, the loop fills x = 10 to 189 and the right
	 * corner is drawn at 190. The frame's height comes from the left corner alone.
	 */
	public final Image getPopUpFrame(){
		if(popUpFrame == null){
			Image imgLeft=null;
			Image imgRight=null;
			RecordStoreHelper store;
	        if (!(store = new RecordStoreHelper()).isEmpty(AppContext.getInstance().themeName)) {
	            int[] ids = store.listRecordIds(AppContext.getInstance().themeName);
	            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(AppContext.getInstance().themeName, ids[1]));
	            StreamCodec codec = new StreamCodec();
	            try {
					// both corners are read one after the other from the same stream
					imgLeft = codec.readImage(bais);
					imgRight = codec.readImage(bais);
	            }
	            catch (IOException ex) 
	            {
	            }
	        } 
	        else
	        {
	        imgLeft = TextUtil.loadImage(AppContext.getInstance().resourcePath+"popUP_lft_cor.gif");
			imgRight = TextUtil.loadImage(AppContext.getInstance().resourcePath+"popUP_rte_cor.gif");
	        }			
			Image cornerRepeat = Image.createImage(imgLeft, imgLeft.getWidth()-1, 0, 1, imgLeft.getHeight(), 0);
			// The frame width follows the message box's width, not the screen width.
			popUpFrame = Image.createImage(AppContext.getInstance().getMessageBox().boxWidth, imgLeft.getHeight());
			Graphics g = popUpFrame.getGraphics();
			g.drawImage(imgLeft, 0, 0,0);
			// Stopping at the right corner's left edge keeps the repeated column from lying under
			// that corner, which shows wherever the corner has transparent pixels.
			for(int i = imgLeft.getWidth();i<(popUpFrame.getWidth()-imgRight.getWidth());++i){
				g.drawImage(cornerRepeat, i, 0, 0);
			}
			g.drawImage(imgRight, popUpFrame.getWidth()-imgRight.getWidth(), 0, 0);
		}
		return popUpFrame;
	}
	
	/**
	 * Plain loader for poweredby.png, cached as loaded.
	 */
	public final Image getPoweredBy(){
		if(poweredBy == null){
			poweredBy =TextUtil.loadImage(AppContext.getInstance().resourcePath+"poweredby.png");	
		}
		return poweredBy;
	}
	public final Image getBallIcon(){
		if(ballIcon == null){
			ballIcon = TextUtil.loadImage(AppContext.getInstance().resourcePath+"ball_icon.png");
		}
		return ballIcon;
	}
	
	
	public final Image getBatIcon(){
		if(batIcon == null){
			batIcon = TextUtil.loadImage(AppContext.getInstance().resourcePath+"bat_icon.png");
		}
		return batIcon;
	}
	public final Image getFlags(){
		if(flags == null){
			flags = TextUtil.loadImage(AppContext.getInstance().resourcePath+"Flags.png");	
		}
		return flags;
	}
	
	/**
	 * The two branches give different widths: a theme record is cached exactly as decoded, while
	 * the bundled fullscore_card_sel.gif is stretched to the GameCanvas width by repeating its
	 * last column.
	 */
	public  final Image getFullscoreCardSelected(){
		if(fullscoreCardSelected == null){
			RecordStoreHelper store;
	        if (!(store = new RecordStoreHelper()).isEmpty(AppContext.getInstance().themeName)) {
	            int[] ids = store.listRecordIds(AppContext.getInstance().themeName);
	            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(AppContext.getInstance().themeName, ids[1]));
	            StreamCodec codec = new StreamCodec();
	            try {
					fullscoreCardSelected = codec.readImage(bais);
	            }
	            catch(IOException ex){
	            }
	        } else {
            Image source = TextUtil.loadImage(AppContext.getInstance().resourcePath+"fullscore_card_sel.gif");
			Image column = Image.createImage(source, source.getWidth()-1, 0, 1, source.getHeight(), 0);
			fullscoreCardSelected = Image.createImage(GameCanvas.getInstance().getWidth(), source.getHeight());
			Graphics g = fullscoreCardSelected.getGraphics();
			g.drawImage(source, 0, 0,0);
			for(int i = source.getWidth(); i<fullscoreCardSelected.getWidth(); ++i){
				g.drawImage(column, i, 0, 0);
	            }
            }
		}
		return fullscoreCardSelected;
	}
	
	/**
	 * Plain loader for checkBox.png; clearCache releases it, so the next call reloads the file.
	 */
	public  final Image getCheckBox(){
		if(checkBox == null){
			checkBox = TextUtil.loadImage(AppContext.getInstance().resourcePath+"checkBox.png");	
		}
		return checkBox;
	}
	
	
	/**
	 * Has no null check, so every call reads the "Brand" store and decodes again, or reloads
	 * background.gif, and overwrites the field. It takes the entry at index 2 of the id list, so
	 * that store must list at least three ids. If decoding throws IOException, the previous field
	 * value is returned. synchronized makes concurrent calls on one instance take turns.
	 */
	public  final synchronized Image getBackground(){
		
		RecordStoreHelper store;
        if (!(store = new RecordStoreHelper()).isEmpty("Brand")) {
           int bgKey= 2;
            int[] ids = store.listRecordIds("Brand");
            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord("Brand",ids[bgKey]));
            StreamCodec codec = new StreamCodec();
            try {
            	background = codec.readImage(bais);
            }
            catch (IOException ex) 
            {
            }
        } 
        else
        {
          	background = TextUtil.loadImage(AppContext.getInstance().resourcePath+"background.gif");
        }
				
		return background;	
	}
	
	/**
	 * Reads the fixed "Brand" store, not the theme store, and caches the entry at index 1
	 * unstretched. Without that store it builds a GameCanvas-wide header from cc_header.png. It
	 * stretches only when the screen is wider than the source; otherwise the source is drawn at
	 * the origin and clipped at the screen edge. synchronized keeps two threads from both passing
	 * the null check at once.
	 */
	public  final synchronized Image getCcHeader(){
		if(ccHeader == null){
			
			RecordStoreHelper store;
	        if (!(store = new RecordStoreHelper()).isEmpty("Brand")) {
	            int[] ids = store.listRecordIds("Brand");
	            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord("Brand",ids[1]));
	            StreamCodec codec = new StreamCodec();
	            try {
	            	ccHeader = codec.readImage(bais);
	            }
	            catch (IOException ex) 
	            {
	            }
	        } 
	        else
	        {
				Image source = TextUtil.loadImage(AppContext.getInstance().resourcePath+"cc_header.png");
				ccHeader = Image.createImage(GameCanvas.getInstance().getWidth(), source.getHeight());
				Graphics g = ccHeader.getGraphics();
				// When the screen is exactly as wide as the source, the else branch is taken,
				// which gives the same result as a stretch with zero copies.
				if(ccHeader.getWidth() > source.getWidth()){
					Image column = Image.createImage(source, source.getWidth()-1, 0, 1, source.getHeight(), 0);
					g.drawImage(source,0,0,0);
					for(int i = source.getWidth();i<ccHeader.getWidth();i++){
						g.drawImage(column, i, 0, 0);
					}
				}else{
					g.drawImage(source,0,0,0);
				}
	        }				
			
			}
		return ccHeader;
	}
	
	/**
	 * Stretches the theme image or bottom_bar_repeat.gif to the GameCanvas width by repeating its
	 * last column. clearCache never releases it, so it keeps the width measured at its first
	 * build.
	 */
	public  final Image getBottomBar(){
		if(bottomBar == null){
			Image source=null;
			RecordStoreHelper store;
	        if (!(store = new RecordStoreHelper()).isEmpty(AppContext.getInstance().themeName)) {
	            int[] ids = store.listRecordIds(AppContext.getInstance().themeName);
	            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(AppContext.getInstance().themeName, ids[1]));
	            StreamCodec codec = new StreamCodec();
	            try {
					source = codec.readImage(bais);
	            }
	            catch (IOException ex) {
	            }
	        } 
	        else
	        {
	        source = TextUtil.loadImage(AppContext.getInstance().resourcePath+"bottom_bar_repeat.gif");
	        }			
			Image column = Image.createImage(source, source.getWidth()-1, 0, 1, source.getHeight(), 0);
			bottomBar = Image.createImage(GameCanvas.getInstance().getWidth(), source.getHeight());
			Graphics g = bottomBar.getGraphics();
			g.drawImage(source, 0, 0,0);
			for(int i = source.getWidth();i<bottomBar.getWidth();++i){
				g.drawImage(column, i, 0, 0);
			}
			// Requests a collection once the source and column images go out of scope, so their
			// memory can be reclaimed before more images are built.
			System.gc();
		}
		return bottomBar;
	}
	
	/**
	 * Builds a button from one slice: the slice at the left, a middle strip filled with the
	 * slice's last column, and the slice mirrored at the right. width is 70, or 95 when isLarge.
	 * The button is rebuilt only when none is cached or force is true, so otherwise isLarge is
	 * ignored. With a 10-pixel slice and width 70, the middle is 60 pixels at x = 10, the mirror
	 * sits at x = 70, and the button is 80 wide.
	 */
	public final Image getSizedButton(boolean isLarge, boolean force){
		
		if (sizedButton == null || force) {
			
			int width=70;
			if(isLarge)
				 width = 95;
			// getButtonSlice() is the leftmost argument and Java evaluates arguments left to
			// right, so buttonSlice is loaded before the field is read directly in the next
			// arguments.
			Image column = Image.createImage(getButtonSlice(), buttonSlice.getWidth()-1, 0, 1, buttonSlice.getHeight(), 0);
			// Stored in the buttonMiddle field, which clearCache releases; the slice must be
			// narrower than width, or createImage receives a width of zero or less.
			buttonMiddle = Image.createImage(width - getButtonSlice().getWidth(), column.getHeight());
			Graphics g = buttonMiddle.getGraphics();
			for (int i = 0; i < buttonMiddle.getWidth(); ++i) {
				g.drawImage(column, i, 0, 0);
			}
			sizedButton = Image.createImage(getButtonSlice().getWidth() + width, getButtonSlice().getHeight());
			g = sizedButton.getGraphics();
			g.drawImage(getButtonSlice(), 0, 0, 0);
			g.drawImage(buttonMiddle, getButtonSlice().getWidth(), 0, 0);
			// right edge is the left slice mirrored
			g.drawRegion(getButtonSlice(), 0, 0, getButtonSlice().getWidth(),
					getButtonSlice().getHeight(), Sprite.TRANS_MIRROR, width, 0, 0);
			
		}
		return sizedButton;
	}
	
		
	/**
	 * Shared by every getSizedButton build; clearing it makes the next build reload
	 * button_slice.png.
	 */
	public  final Image getButtonSlice(){
		if(buttonSlice == null){
			buttonSlice = TextUtil.loadImage(AppContext.getInstance().resourcePath+"button_slice.png");	
		}
		return buttonSlice;
	}
	
	public final Image getTxtFieldLeft(){
		if(txtFieldLeft == null){
			txtFieldLeft = TextUtil.loadImage(AppContext.getInstance().resourcePath+"txtfield_left.png");
		}
		return txtFieldLeft;
	}
	
	/**
	 * Same fixed-at-first-build strip as the new text field repeats, made from the last column of
	 * txtfield_left.png; later width arguments are ignored because the cached image is returned.
	 */
	public final Image getTxtFieldRepeat(int width){
		if(txtFieldRepeat == null){
			Image column = Image.createImage(getTxtFieldLeft(), getTxtFieldLeft().getWidth()-1, 0, 1, getTxtFieldLeft().getHeight(), 0);
			txtFieldRepeat = Image.createImage(width, column.getHeight());
			Graphics g = txtFieldRepeat.getGraphics();
			for (int i = 0; i < width; ++i) {
				g.drawImage(column, i, 0, 0);
			}
		}
		return txtFieldRepeat;
	}
	
	/**
	 * Plain loader for rightarrow.gif; clearCache does not release it.
	 */
	public final Image getRightArrow(){
		if(rightArrow == null){
			rightArrow = TextUtil.loadImage(AppContext.getInstance().resourcePath+"rightarrow.gif");
		}
		return rightArrow;
	}
	
	public final Image getLeftArrow(){
		if(leftArrow == null){
			leftArrow = TextUtil.loadImage(AppContext.getInstance().resourcePath+"leftarrow.gif");
		}
		return leftArrow;
	}
	
	/**
	 * Stretches the theme image or news_selected.jpg to the GameCanvas width by repeating its last
	 * column, with no background fill.
	 */
	public final Image getNewsSelected(){
		if(newsSelected == null){
			Image source=null;
			RecordStoreHelper store;
	        if (!(store = new RecordStoreHelper()).isEmpty(AppContext.getInstance().themeName)) {
	            int[] ids = store.listRecordIds(AppContext.getInstance().themeName);
	            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(AppContext.getInstance().themeName, ids[1]));
	            StreamCodec codec = new StreamCodec();
	            try {
					 source = codec.readImage(bais);	
	            }
	            catch (IOException ex) {
	            }
	        } 
	        else
	        {
	          	source = TextUtil.loadImage(AppContext.getInstance().resourcePath+"news_selected.jpg");
	        }			
			Image column = Image.createImage(source, source.getWidth()-1, 0, 1, source.getHeight(), 0);
			newsSelected = Image.createImage(GameCanvas.getInstance().getWidth(), source.getHeight());
			Graphics g = newsSelected.getGraphics();
			g.drawImage(source, 0, 0,0);
			for (int i = source.getWidth(); i < newsSelected.getWidth(); ++i) {
				g.drawImage(column, i, 0, 0);
			}
			
		}
		return newsSelected;
	}
	
	/**
	 * Built the same way as getNewsSelected, but sized by AppContext's canvas width, as
	 * getMainMenuNormal is.
	 */
	public final Image getNewsNormal(){
		if(newsNormal == null){
			Image source=null;
			RecordStoreHelper store;
	        if (!(store = new RecordStoreHelper()).isEmpty(AppContext.getInstance().themeName)) {
	            int[] ids = store.listRecordIds(AppContext.getInstance().themeName);
	            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(AppContext.getInstance().themeName, ids[1]));
	            StreamCodec codec = new StreamCodec();
	            try {
					 source = codec.readImage(bais);	
	            }
	            catch (IOException ex) {
	            }
	        } 
	        else
	        {
	          	source = TextUtil.loadImage(AppContext.getInstance().resourcePath+"news_normal.gif");
	        }			
			Image column = Image.createImage(source, source.getWidth()-1, 0, 1, source.getHeight(), 0);
			newsNormal = Image.createImage(AppContext.getInstance().canvas.getWidth(), source.getHeight());
			Graphics g = newsNormal.getGraphics();
			g.drawImage(source, 0, 0, 0);
			for(int i = source.getWidth(); i < newsNormal.getWidth(); ++i){
				g.drawImage(column, i, 0, 0);
			}	
			
		}
		return newsNormal;
	}
	/**
	 * Nulls 26 of the 44 image fields so their getters rebuild them on next use. The other 18 stay
	 * cached: bottomBar, ccHeader, circles, welcome, arrow, share, leftArrow, rightArrow,
	 * sizedButton, newsSelected, newsNormal, headerLogos and the six text field images. So only
	 * the cleared screen-width strips pick up a changed width. liveSmallBg and fullscoreCardNormal
	 * are cleared along with their half-width copies, so each pair is rebuilt together.
	 */
	public final void clearCache(){

		background = null;
		checkBox = null;
		fullscoreCardSelected = null;
		flags =null;
		batIcon = null;
		ballIcon = null;
		poweredBy = null;
		wball = null ;
		popUpFrame = null ;
		attention = null ;
		out = null ;
		four = null ;
		six = null ;
		congratulations = null ;

		buttonSlice =null;
		buttonMiddle = null ;
		liveSmallBg = null ;
		liveBigBg = null ;
		fullscoreCardNormal = null ;
		mainMenuNormal = null ;
		mainMenuSelected = null ;
		scrollButton = null ;
		scrollTrack = null ;
		liveSmallBgHalf = null ;
		fullscoreCardHalf = null ;
		helpShareIcon = null ;

		// Both calls only request a collection; released images that other code still references
		// stay in memory until those references go.
		System.gc();
		Runtime.getRuntime().gc();
	}
}
