/**
 * Holds per-item text, style and link settings in reference-typed fields, so each can stay null
 * instead of taking false or zero. The copy constructor gives every non-null field a new object
 * with the same value and leaves null fields null, so a copy shares no strings or wrappers with
 * its source.
 */
public class Settings {

  String text = null;
  String activeText = null;
  String file = null;
  String font = null;
  String color = null;
  String onMouseColor = null;
  Boolean underline = null;
  Integer raiseLower = null;
  Integer lineHeight = null;
  String lineHeightFont = null;
  String jsCall = null;
  String url = null;
  String target = null;
  Profile commands = null;

  /**
   * The no-arg constructor for
   * an uninitialized Settings.
   */
  public Settings() {
  }

  /**
   * The copy constructor for
   * a cloned settings.
   */
  public Settings(Settings from) {
    // from must not be null, since its fields are read with no check.
    if(from.text != null) text = new String(from.text);
    if(from.activeText != null) activeText = new String(from.activeText);
    if(from.file != null) file = new String(from.file);
    if(from.font != null) font = new String(from.font);
    if(from.color != null) color = new String(from.color);
    if(from.onMouseColor != null) onMouseColor = new String(from.onMouseColor);
    if(from.underline != null) underline = new Boolean(from.underline.booleanValue());
    if(from.raiseLower != null) raiseLower = new Integer(from.raiseLower.intValue());
    if(from.lineHeight != null) lineHeight = new Integer(from.lineHeight.intValue());
    if(from.lineHeightFont != null) lineHeightFont = new String(from.lineHeightFont);
    if(from.jsCall != null) jsCall = new String(from.jsCall);
    if(from.url != null) url = new String(from.url);
    if(from.target != null) target = new String(from.target);
    // commands is passed to Profile's own copy constructor instead of being shared by reference.
    if(from.commands != null) commands = new Profile(from.commands);
  }

}
