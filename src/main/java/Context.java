/**
 * Holds a parent link and several references, all null by default.
 */
public class Context {

  Preferences layoutBox = null;
  Context parent = null;
  Profile profile = null;
  Snapshot textBlock = null;
  Row imageBlock = null;
  Document container = null;
  String alignment = null;

}
