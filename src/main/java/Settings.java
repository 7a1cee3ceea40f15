public class Settings {

  String name = null;
  String description = null;
  String version = null;
  String author = null;
  String url = null;
  String license = null;
  Boolean enabled = null;
  Integer priority = null;
  Integer timeout = null;
  String host = null;
  String path = null;
  String user = null;
  String password = null;
  Profile style = null;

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
    // from must not be null; unlike the other copy constructors here, it is read without a check.
    // Each non-null field gets a new String, Boolean, Integer or Profile, so == between copy and
    // source is false; null fields stay null.
    if(from.name != null) name = new String(from.name);
    if(from.description != null) description = new String(from.description);
    if(from.version != null) version = new String(from.version);
    if(from.author != null) author = new String(from.author);
    if(from.url != null) url = new String(from.url);
    if(from.license != null) license = new String(from.license);
    if(from.enabled != null) enabled = new Boolean(from.enabled.booleanValue());
    if(from.priority != null) priority = new Integer(from.priority.intValue());
    if(from.timeout != null) timeout = new Integer(from.timeout.intValue());
    if(from.host != null) host = new String(from.host);
    if(from.path != null) path = new String(from.path);
    if(from.user != null) user = new String(from.user);
    if(from.password != null) password = new String(from.password);
    if(from.style != null) style = new Profile(from.style);
  }

}
