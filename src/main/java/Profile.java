import java.util.Vector;

public class Profile {

  public String title = null;
  public String subtitle = null;
  public String notes = null;
  public String code = null;
  Vector items = null;

  public Profile() {
  }

  /**
   * Deep copy: new strings, a new items Vector and a new Command per entry. A null argument leaves
   * every field null.
   */
  public Profile(Profile data) {
    // copy strings
    if(data != null) {
      if( data.title != null ) this.title = new String(data.title);
      if( data.subtitle != null ) this.subtitle = new String(data.subtitle);
      if( data.notes != null ) this.notes = new String(data.notes);
      if( data.code != null ) this.code = new String(data.code);
      // copy commands
      if( data.items != null ) {
        this.items = new Vector();
        for(int r=0; r<data.items.size(); r++) {
          Command source = (Command)data.items.elementAt(r);
          Command command = new Command(source);
          this.items.addElement(command);
        }
      }
    }
  }

  /**
   * Shallow copy: items is the same Vector as in source, so adding or removing commands on either
   * affects both. A null source changes nothing.
   */
  public void copyFrom(Profile source) {
    // copy strings
    if(source != null) {
      this.title = source.title;
      this.subtitle = source.subtitle;
      this.notes = source.notes;
      this.code = source.code;
      // copy commands
      this.items = source.items;
    }
  }

}
