import java.util.Vector;

//* Defines one command: its name, its argument and an optional nested command sequence
public class Command
{
	String name = null;
	String argument = null;

	/**
	 * Holds Command entries; the copy constructor copies each one.
	 */
	Vector sequence = null;

	//* defines a command (empty)
	//* @param none
	public Command( )
	{
	}

	//* defines a command
	//* @param source - source command object
	public Command( Command source )
	{
		// A null source leaves every field null, the same as the empty constructor.
		if (source == null) return;

		if (source.name != null)
			this.name = new String( source.name );
		if (source.argument != null)
			this.argument = new String( source.argument );
		if (source.sequence == null) return;

		this.sequence = new Vector( );
		for (int i=0; i<source.sequence.size( ); i++)
			this.sequence.addElement( new Command( (Command) source.sequence.elementAt( i ) ) );
	}
}
