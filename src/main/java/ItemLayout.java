import java.awt.Image;

/**
 * The static information known before a captions start
 * and end locations are computed when laying out the text
 * and label for a single item.
 */
public class ItemLayout {

  /**
   * Only ALIGN_CENTER and ALIGN_JUSTIFY change placement in LabelPlacer and TextLayout; other
   * values keep the left offset.
   */
  public static final int ALIGN_LEFT = 10;
  
  public static final int ALIGN_RIGHT = 20;
  
  /**
   * Alignment flag for an item centered
   * within the available width.
   */
  public static final int ALIGN_CENTER = 30;

  public static final int ALIGN_DEFAULT = 40;
  
  /**
   * Alignment flag for an item moved to the
   * end of the available width.
   */
  public static final int ALIGN_JUSTIFY = 50;


  /**
   * A negative index makes LabelPlacer fit the fragment width to the label instead of the full
   * line.
   */
  int index = -1;
  int top = 0;   
  int bottom = 0;
  int margin = 0;
  int padding = 0;
  int alignment = ALIGN_DEFAULT;
  int height = 0;
  int textHeight = 0;
  int offset = 0;
  int spacing = 0;
  Image image = null;
  Image icon = null;
  String text = null;
  String name = null;
  String url = null;
  Fragment owner = null;

  /**
   * The no-arg constructor for
   * an uninitialized ItemLayout.
   */
  public ItemLayout() {
  }

  /**
   * The copy constructor for
   * building a cloned ItemLayout.
   */
  public ItemLayout(ItemLayout bounds) {
    // A null source leaves the defaults; images, strings and owner are shared with the source, not
    // copied.
    if(bounds != null) {
      index = bounds.index;
      top = bounds.top;
      bottom = bounds.bottom;
      margin = bounds.margin;
      padding = bounds.padding;
      alignment = bounds.alignment;
      height = bounds.height;
      textHeight = bounds.textHeight;
      offset = bounds.offset;
      spacing = bounds.spacing;
      image = bounds.image;
      icon = bounds.icon;
      text = bounds.text;
      name = bounds.name;
      url = bounds.url;
      owner = bounds.owner;
    }
  }

}
