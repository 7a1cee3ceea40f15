public class Preferences {

  public final static int ALIGN_LEFT   = 10;
  public final static int ALIGN_BOTTOM  = 20;
  public final static int ALIGN_CENTER   = 30;
  public final static int ALIGN_DEFAULT  = 40;
  public final static int ALIGN_RIGHT    = 50;

  Fragment fragment = null;
  Shape textBlock = null;
  ItemLayout imageBlock = null;
  BoxStyle container = null;
  int alignment = Preferences.ALIGN_DEFAULT;

  int x = 0;
  int y = 0;
  int right = 0;
  int bottom = 0;

  public Preferences() {
  }

  /**
   * Copies alignment and geometry only; fragment, textBlock, imageBlock and container stay null. A
   * null argument keeps the defaults.
   */
  public Preferences(Preferences data) {
    // copy settings
    if(data != null) {
      this.alignment = data.alignment;
      this.x = data.x;
      this.y = data.y;
      this.right = data.right;
      this.bottom = data.bottom;
    }
  }

}
