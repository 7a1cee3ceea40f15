import java.awt.Font;

/**
 * A font specification by name, family,
 * size and style.
 */
public class FontSpec {

  public Font font = null;
  public String name = "DEFAULT";
  public String family = "SansSerif";
  public int size = 9;
  public int style = 0;

  /**
   * The no-arg constructor for
   * an uninitialized FontSpec.
   */
  public FontSpec() {
  }

  /**
   * The copy constructor that builds
   * a cloned font specification.
   */
  public FontSpec(FontSpec r) {
    // A null source keeps the defaults. font is not copied, so the copy starts with a null font.
    if(r != null) {
      if(r.name != null) name = new String(r.name);
      if(r.family != null) family = new String(r.family);
      size = r.size;
      style = r.style;
    }
  }

}
