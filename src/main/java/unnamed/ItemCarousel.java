/*
 * Draws a horizontal row of equal-width cells, one per added item. Each cell shows its icon
 * centred or, without an icon, its caption, and the selected cell gets a different background
 * image. Cell size and background images are fixed on the first render from the canvas width and
 * item count, so items should be added before then. moveNext and movePrevious change
 * selectedIndex, which render passes on to drawItems.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemCarousel {
    public int top;
    public int width;
    private Image selectedImage;
    private Image normalImage;
    /**
     * Static, so every carousel shares it. The constructor's font likewise replaces textStyle for
     * all of them.
     */
    public static int itemWidth;
    public static int itemHeight;
    public static BitmapFont textStyle;
    private int visibleCount;
    public int selectedIndex;
    private int firstIndex;
	public CategoryList items;

    static {
		itemWidth = 28;
		itemHeight = 20;
		textStyle = null;
    }

    public ItemCarousel(int i, int top, int width, int height, BitmapFont bitmapFont) {
		this.top = top;
		ItemCarousel.textStyle = bitmapFont;
		this.width = width;
		// Uses the default itemWidth of 28 unless a render has already changed it. For a width of
		// 240 this gives 230 / 37 = 6.
		visibleCount = computeVisibleCount();
		items = new CategoryList();
		selectedImage = null;
		normalImage = null;
		selectedIndex = 0;
    }

    private void drawCell(Graphics graphics, int x, int y, int w, int h, 
    		Image icon, String label, boolean selected) {
		graphics.setColor(0);
		BitmapFont.activeFont = textStyle;
		BitmapFont.activeFont.rowOffset = 0;
		// Clipped to the cell width so the background image is cut to itemWidth. The clip is then
		// reset to the whole canvas.
		graphics.setClip(x, y, itemWidth, selectedImage.getHeight());
		
		if (selected) {
			BitmapFont.activeFont.rowOffset = 0;
		    graphics.drawImage(selectedImage, x, y, 0);
		} else {
	    	graphics.drawImage(normalImage, x, y, 0);
	    }
		
		graphics.setClip(0, 0, AppContext.getInstance().canvas.getWidth(), AppContext.getInstance().canvas.getHeight());
		
		if (icon != null) {
		    graphics.drawImage(icon, x + (w - icon.getWidth()) / 2, y + (h - icon.getHeight()) / 2, 0);
		    icon.getWidth();
		} else {
		    TextUtil.drawText(label, x + 2 + (w - BitmapFont.activeFont.stringWidth(label)) / 2,
		    		  y + (AppContext.getInstance().getImageAssets().getLiveSmallBgHalf().getHeight() - textStyle.lineHeight) / 2, graphics);
		}
    }

    private void drawItems(Graphics graphics, int selected) {
    	if (selectedImage == null) {
    	    // Needs at least one item, since it divides by items.size. On a 240-pixel canvas with
    	    // 4 items, each cell is 230 / 4 = 57 pixels wide, starting 5 pixels from the left. A
    	    // single item gets half the width.
    	    itemWidth = (AppContext.getInstance().canvas.getWidth() - 10) / items.size;
    	    if (items.size == 1)
    		itemWidth = itemWidth / 2;
    	    selectedImage = AppContext.getInstance().getImageAssets().getLiveSmallBgHalf();
    	    normalImage = AppContext.getInstance().getImageAssets().getFullscoreCardHalf();
    	    itemHeight = selectedImage.getHeight();
    	}
    	
    	// Every item is drawn from the first, so the window set up by the move methods does not
    	// limit what is shown.
    	visibleCount = items.size;
    	firstIndex = 0;
    	for (int j = 0; j < visibleCount && j < items.size; j++) {
    	    IconEntry entry = (IconEntry) items.get(firstIndex + j);
    	    if (j == selected - firstIndex)
    	    	drawCell(graphics, j * itemWidth + 5, top, itemWidth, 
    				itemHeight, entry.icon, entry.caption, true);
    	    else
    	    	drawCell(graphics, j * itemWidth + 5, top, itemWidth, 
    	    				itemHeight, entry.icon, entry.caption, false);
    	}
    }

    private int computeVisibleCount() {
		return (width - 10) / (9 + itemWidth);
    }

    public final void addItem(int id, Image image, String label) {
		items.add(new IconEntry(image, id, label));
    }

    private void updateSelection() {
    	items.get(selectedIndex);
    }

    public final void moveNext() {
		// Stops at the last item. Once the selection passes the visible count, firstIndex follows
		// it so it stays in the window.
		if (selectedIndex >= items.size - 1)
		    return;
		else if (selectedIndex < visibleCount - 1) {
		    selectedIndex++;
		} else {
		    if (selectedIndex >= items.size - 1)
		    	return;
		    selectedIndex++;
		    
		    if (selectedIndex - firstIndex > visibleCount - 1)
		    	firstIndex++;
		}
		updateSelection();
    }

    public final void movePrevious() {
    	// When the selection is at the first visible item, the window moves back one as well.
    	if (firstIndex > 0) {
    		if (firstIndex == selectedIndex)
    			firstIndex--;
    		selectedIndex--;
    		updateSelection();
    		return;
    	} else if (selectedIndex > 0) {
    		selectedIndex--;
    		updateSelection();
    	}
    }

    public final void render(Graphics graphics) {
		graphics.setColor(0xffffff);
		drawItems(graphics, selectedIndex);
    }
}
