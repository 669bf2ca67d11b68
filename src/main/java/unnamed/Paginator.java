/*
 * Tracks which slice of count list items is on screen, visible rows at a time, and where a
 * scrollbar thumb sits on a track trackLength pixels long. scrollDown and scrollUp move the window
 * one item and the thumb with it; thumbY runs from step at the top to trackLength at the bottom.
 */
package unnamed;

public final class Paginator
{
  public int offset;
  public int end;
  public int count;
  public int visible;
  public int trackLength;
  public int step;
  public int thumbY;
  public int minThumb;
  public int range;
  public boolean scrollable;
  public int pageCount;
  public int remainder;
  public int extraStep;
  public int extraSteps = 0;

  public Paginator(int count, int length, int visible) {
    AppContext.getInstance().clearTileImages();
    this.count = count;
    trackLength = length;
    this.visible = visible;
    scrollable = false;
    offset = 0;
    minThumb = 10;
    end = visible;

    if (end > this.count) {
      end = this.count;
    }
    this.visible = visible;
    pageCount = (this.count / visible);

    remainder = (this.count - visible * pageCount);
    if (remainder > 0) {
      pageCount += 1;
    }

    if (pageCount > 1) {
      scrollable = true;
      range = (this.count - visible);
      // Thumb size is one share of the track per scroll position, raised to minThumb when smaller;
      // extraStep is how much was added. Example: track 164, 50 items, 10 visible gives range 40
      // and 164 / 41 = 4, so step becomes 10 and extraStep 6.
      step = (trackLength / (range + 1));
      if (step < minThumb) {
        thumbY = minThumb;
        extraStep = (minThumb - step);
        step = minThumb;
      } else {
        thumbY = step;
        extraStep = 0;
      }
    }
  }

  public final void scrollDown() {
    if ((offset < 0) || (offset >= count - visible)) {
      offset = (count - visible);
      end += 1;
    } else {
      offset += 1;
      end += 1;
      // The first extraStep moves advance the thumb one pixel less than the unraised step, giving
      // back the added length; in the example, six moves of 3 come first, then moves of 4.
      if (extraSteps < extraStep) {
        extraSteps += 1;
        thumbY = (thumbY + step - extraStep - 1);
      } else {
        thumbY = (thumbY + step - extraStep);
      }
    }
    if (end >= count) {
      end = count;
      thumbY = trackLength;
    }
  }

  public final void scrollUp()
  {
    if ((offset <= 0) || (offset >= count)) {
      offset = 0;
      end = visible;
      thumbY = step;
    } else {
      offset -= 1;
      if ((extraSteps > 0) && (extraSteps <= extraStep)) {
        thumbY = (thumbY - step + extraStep + 1);
        extraSteps -= 1;
      } else {
        thumbY = (thumbY - step + extraStep);
      }
      if (offset == 0) {
        thumbY = step;
      }
      if (end - offset < visible)
        end += 1;
      else {
        end -= 1;
      }
    }
    if (end > count)
      end = count;
  }
}
