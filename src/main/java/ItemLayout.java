import java.awt.Image;

/**
 * The static information known before a captions start
 * and end locations are computed when laying out the text
 * and label for a single item.
 */
public class ItemLayout {

  /**
   * Only ALIGN_CENTER and ALIGN_RIGHT change placement in LabelPlacer and TextLayout; other
   * values keep the left offset.
   */
  public static final int ALIGN_LEFT = 10;
  
  public static final int ALIGN_BOTTOM = 20;
  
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
  public static final int ALIGN_RIGHT = 50;


  /**
   * A negative width makes LabelPlacer fit the box width to the image instead of the full line.
   */
  int width = -1;
  int topMargin = 0;   
  int bottomMargin = 0;
  int leftMargin = 0;
  int rightMargin = 0;
  int alignment = ALIGN_DEFAULT;
  int imageWidth = 0;
  int imageHeight = 0;
  int imageX = 0;
  int imageY = 0;
  Image image = null;
  Image activeImage = null;
  String jsCall = null;
  String target = null;
  String url = null;
  Fragment fragment = null;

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
      width = bounds.width;
      topMargin = bounds.topMargin;
      bottomMargin = bounds.bottomMargin;
      leftMargin = bounds.leftMargin;
      rightMargin = bounds.rightMargin;
      alignment = bounds.alignment;
      imageWidth = bounds.imageWidth;
      imageHeight = bounds.imageHeight;
      imageX = bounds.imageX;
      imageY = bounds.imageY;
      image = bounds.image;
      activeImage = bounds.activeImage;
      jsCall = bounds.jsCall;
      target = bounds.target;
      url = bounds.url;
      fragment = bounds.fragment;
    }
  }

}
