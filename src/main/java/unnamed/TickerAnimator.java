/*
 * Scrolls MenuItem text that does not fit its box sideways, one pixel per tick. The first addItem
 * after a stop builds the list and a TimerTask, and start schedules that task on the shared timer
 * only if some item is truncated. Each tick shifts every truncated item left under the animator's
 * lock, then asks the canvas to repaint. paint draws each item clipped to its box at its current
 * anchorX.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public final class TickerAnimator {
    private CategoryList items = null;
    private TimerTask tickTask = null;
    /**
     * Set once any added item is truncated; start schedules the task only when it is set.
     */
    private boolean animating = false;

    /**
     * While true, ticks neither move items nor repaint, and paint draws nothing; start clears it.
     */
    public boolean paused = false;
    public boolean suspended = false;
    public MenuItem currentItem = null;

    /**
     * Widest text among the items added since the last stop; align 0 items wrap after this many
     * pixels.
     */
    public int maxTextWidth = 0;
    public int itemCount = 0;

    public final void addItem(MenuItem menuItem) {
        if (items == null) {
            maxTextWidth = 0;
            items = new CategoryList();
            tickTask = new TimerTask() {
                public final void run() {
                    if (!paused && !suspended) {
                        // stop() holds the animator while it cancels this task and drops the
                        // list, so a tick moves the items wholly before or after it, and only
                        // while this task is the one scheduled.
                        synchronized (TickerAnimator.this) {
                            // tickTask is compared before items.size is read, so a tick arriving
                            // after stop, which nulls both, ends without touching the list.
                            for (int i = 0; tickTask == this && i < items.size; i++) {
                                MenuItem item = (MenuItem) items.get(i);
                                if (item.truncated) {
                                    item.anchorX--;
                                    if (item.align == 0) {
                                        // An align 0 item at x 5 with maxTextWidth 300 snaps back
                                        // to 5 once anchorX reaches -295. Other items wrap after
                                        // their own textWidth, back to x - 1.
                                        if (item.anchorX + maxTextWidth <= item.x) {
                                            item.anchorX = item.x;
                                        }
                                    } else if (item.anchorX + item.textWidth <= item.x) {
                                        item.anchorX = item.x - 1;
                                    }
                                }
                            }
                        }
                        if (!paused) {
                            AppContext.getInstance().canvas.repaint();
                        }
                    }
                }
            };
        }
        if (!animating) {
            animating = menuItem.truncated;
        }

        items.add(menuItem);
        if (maxTextWidth < menuItem.textWidth) {
            maxTextWidth = menuItem.textWidth;
        }
    }

    public final void start() {
        paused = false;
        if (animating) {
            // The first tick comes after 1000 ms, then one every 35 ms. A TimerTask can be
            // scheduled only once, so start must not run twice without a stop and new items in
            // between.
            AppContext.getInstance().timer.schedule(tickTask, 1000L, 35L);
        } else {
            tickTask = null;
        }
    }

    public final synchronized void stop() {
        if (items != null) {
            items.clear();
            items = null;
            if (tickTask != null) {
                tickTask.cancel();
            }
            tickTask = null;
            animating = false;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    public final void pause() {
        suspended = true;
    }

    public final void resume() {
        suspended = false;
    }

    public final void paint(Graphics graphics) {
        if (!paused && items != null) {
            itemCount = items.size;
            for (int i = 0; i < itemCount; i++) {
                // A failure on one item is ignored, so the remaining items are still drawn.
                try {
                    currentItem = (MenuItem) items.get(i);
                    // The clip keeps the shifted text inside the item's box; the full-canvas clip
                    // is restored afterwards.
                    graphics.setClip(currentItem.x, currentItem.y,
                            currentItem.maxWidth, currentItem.height);
                    BitmapFont.activeFont = currentItem.font;
                    BitmapFont.activeFont.rowOffset = 0;
                    TextUtil.drawText(currentItem.text, currentItem.anchorX, currentItem.y, graphics);
                    graphics.setClip(0, 0,
                            AppContext.getInstance().canvas.getWidth(),
                            AppContext.getInstance().canvas.getHeight());
                } catch (Exception ignored) {
                }
            }
        }
    }
}
