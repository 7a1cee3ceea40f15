/**
 * All references start null; nothing here creates or links them.
 */
public class Context {

  Preferences settings = null;
  Context parent = null;
  Profile data = null;
  Snapshot view = null;
  Row model = null;
  Document handler = null;
  String name = null;

}
