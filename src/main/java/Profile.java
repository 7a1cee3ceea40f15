import java.util.Vector;

public class Profile {

  public String name = null;
  public String blockType = null;
  public String value = null;
  public String position = null;
  Vector commands = null;

  public Profile() {
  }

  /**
   * Deep copy: new strings, a new commands Vector and a new Command per entry. A null argument
   * leaves every field null.
   */
  public Profile(Profile data) {
    // copy strings
    if(data != null) {
      if( data.name != null ) this.name = new String(data.name);
      if( data.blockType != null ) this.blockType = new String(data.blockType);
      if( data.value != null ) this.value = new String(data.value);
      if( data.position != null ) this.position = new String(data.position);
      // copy commands
      if( data.commands != null ) {
        this.commands = new Vector();
        for(int r=0; r<data.commands.size(); r++) {
          Command source = (Command)data.commands.elementAt(r);
          Command command = new Command(source);
          this.commands.addElement(command);
        }
      }
    }
  }

  /**
   * Shallow copy: commands is the same Vector as in source, so adding or removing commands on
   * either affects both. A null source changes nothing.
   */
  public void copyFrom(Profile source) {
    // copy strings
    if(source != null) {
      this.name = source.name;
      this.blockType = source.blockType;
      this.value = source.value;
      this.position = source.position;
      // copy commands
      this.commands = source.commands;
    }
  }

}
