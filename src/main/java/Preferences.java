public class Preferences {

  public final static int SIZE_SMALL   = 10;
  public final static int SIZE_MEDIUM  = 20;
  public final static int SIZE_LARGE   = 30;
  public final static int SIZE_XLARGE  = 40;
  public final static int SIZE_HUGE    = 50;

  Fragment renderer = null;
  Shape style = null;
  ItemLayout bounds = null;
  BoxStyle callback = null;
  int size = Preferences.SIZE_XLARGE;

  int x = 0;
  int y = 0;
  int width = 0;
  int height = 0;

  public Preferences() {
  }

  /**
   * Copies size and geometry only; renderer, style, bounds and callback stay null. A null argument
   * keeps the defaults.
   */
  public Preferences(Preferences data) {
    // copy settings
    if(data != null) {
      this.size = data.size;
      this.x = data.x;
      this.y = data.y;
      this.width = data.width;
      this.height = data.height;
    }
  }

}
