import java.util.Vector;

/**
 * The static class implementeing label alignment.
 */
public class LabelPlacer {

  /**
   * Method that assigns the bounds and the alignment offset
   * of the label held by the passed fragment.
   */
  public static void placeLabel(Vector queueVector,
				Preferences fragment,
				int lineStartX, int top,
				int lineWidth) {
    ItemLayout bounds = fragment.bounds;
    // Only an owner with children is queued.
    if((bounds.owner != null) && (bounds.owner.commands != null))
      queueVector.addElement(bounds.owner);
    fragment.x = lineStartX;
    fragment.y = top;
    bounds.spacing = bounds.top;
    if(bounds.image != null) {
      bounds.height = bounds.image.getWidth(null);
      bounds.textHeight = bounds.image.getHeight(null);
      // height and width hold inclusive bottom and right coordinates, hence the -1.
      fragment.height = top + bounds.textHeight - 1 + bounds.top + bounds.bottom;
    } else {
      fragment.height = top - 1 + bounds.top + bounds.bottom;
    }
    if(bounds.index < 0) {
      fragment.width = lineStartX + bounds.height - 1 + bounds.margin + bounds.padding;
      bounds.offset = bounds.margin;
    } else {
      fragment.width = lineStartX + lineWidth - 1;
      if(bounds.alignment == ItemLayout.ALIGN_CENTER) {
	// Example: x 0, lineWidth 100, margin 4, padding 4, height 40 gives (99-48)/2 = 25, so offset
	// 29.
	bounds.offset = bounds.margin + (fragment.width - fragment.x - bounds.margin - bounds.padding - bounds.height) / 2;
      } else if(bounds.alignment == ItemLayout.ALIGN_JUSTIFY) {
	bounds.offset = bounds.margin + (fragment.width - fragment.x - bounds.margin - bounds.padding - bounds.height);
      } else {
	bounds.offset = bounds.margin;
      }
    }
  }

}
