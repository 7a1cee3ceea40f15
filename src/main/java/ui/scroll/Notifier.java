package ui.scroll;

/**
 * What a ScrollBar tells the component it scrolls: the new position while the thumb is dragged
 * or an arrow or the track is pressed, that a press began (startScroll) and that it ended
 * (endScroll). updateCursor is how that component's canvas reports the scroll position and the
 * cursor to show.
 */
public interface Notifier {

  public void scrollTo(ScrollBar scroll, long position);

  public void startScroll();

  public void endScroll();

  public void updateCursor(int position, int cursorType);

}
