import java.util.Vector;

/**
 * The static class implementeing label alignment.
 */
public class LabelPlacer {

  /**
   * Method that assigns the bounds and the alignment offset
   * of the label held by the passed fragment.
   */
  public static void placeLabel(Vector named,
				Preferences box,
				int lineStartX, int top,
				int lineWidth) {
    ItemLayout item = box.imageBlock;
    // Only a fragment with commands is queued.
    if((item.fragment != null) && (item.fragment.commands != null))
      named.addElement(item.fragment);
    box.x = lineStartX;
    box.y = top;
    item.imageY = item.topMargin;
    if(item.image != null) {
      item.imageWidth = item.image.getWidth(null);
      item.imageHeight = item.image.getHeight(null);
      // bottom and right hold inclusive coordinates, hence the -1.
      box.bottom = top + item.imageHeight - 1 + item.topMargin + item.bottomMargin;
    } else {
      box.bottom = top - 1 + item.topMargin + item.bottomMargin;
    }
    if(item.width < 0) {
      box.right = lineStartX + item.imageWidth - 1 + item.leftMargin + item.rightMargin;
      item.imageX = item.leftMargin;
    } else {
      box.right = lineStartX + lineWidth - 1;
      if(item.alignment == ItemLayout.ALIGN_CENTER) {
	// Example: x 0, lineWidth 100, margins 4 and 4, image width 40 gives (99-48)/2 = 25, so imageX
	// 29.
	item.imageX = item.leftMargin + (box.right - box.x - item.leftMargin - item.rightMargin - item.imageWidth) / 2;
      } else if(item.alignment == ItemLayout.ALIGN_RIGHT) {
	item.imageX = item.leftMargin + (box.right - box.x - item.leftMargin - item.rightMargin - item.imageWidth);
      } else {
	item.imageX = item.leftMargin;
      }
    }
  }

}
