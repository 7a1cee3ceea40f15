package ui.scroll;

/**
 * What a ScrollBar tells the component it scrolls: the new position while the thumb is dragged
 * or an arrow or the track is pressed, that a press began (scrollToTop) and that it ended
 * (scrollToBottom). updateCursor is how that component's canvas reports the scroll position and
 * the cursor to show.
 */
public interface Notifier {

  public void scrollTo(ScrollBar scroll, long position);

  public void scrollToTop();

  public void scrollToBottom();

  public void updateCursor(int section, int type);

}
