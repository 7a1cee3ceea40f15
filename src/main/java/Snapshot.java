import java.util.Vector;

//* Defines a snapshot record with its child settings
public class Snapshot
{
	Integer index = null;
	String label = null;
	Integer count = null;
	Integer offset = null;
	Integer start = null;
	Integer end = null;
	Integer priority = null;
	Integer weight = null;
	Integer depth = null;
	Integer order = null;
	String tag = null;
	String caption = null;

	/**
	 * Holds Settings entries; the copy constructor casts each one.
	 */
	Vector children = null;

	//* defines a snapshot (empty)
	//* @param none
	public Snapshot( )
	{
	}

	//* defines a snapshot
	//* @param source - source snapshot object
	public Snapshot( Snapshot source )
	{
		// A null source leaves every field null, the same as the empty constructor.
		if (source == null) return;

		if (source.index != null)
			this.index = new Integer( source.index.intValue( ) );
		if (source.label != null)
			this.label = new String( source.label );
		if (source.count != null)
			this.count = new Integer( source.count.intValue( ) );
		if (source.offset != null)
			this.offset = new Integer( source.offset.intValue( ) );
		if (source.start != null)
			this.start = new Integer( source.start.intValue( ) );
		if (source.end != null)
			this.end = new Integer( source.end.intValue( ) );
		if (source.priority != null)
			this.priority = new Integer( source.priority.intValue( ) );
		if (source.weight != null)
			this.weight = new Integer( source.weight.intValue( ) );
		if (source.depth != null)
			this.depth = new Integer( source.depth.intValue( ) );
		if (source.order != null)
			this.order = new Integer( source.order.intValue( ) );
		if (source.tag != null)
			this.tag = new String( source.tag );
		if (source.caption != null)
			this.caption = new String( source.caption );

		// A null child list stays null rather than becoming empty, so callers can tell the two
		// apart.
		if (source.children == null)
		{
			this.children = null;
			return;
		}
		this.children = new Vector( );

		int i = 0;
		Settings defn = null;

		for (; i<source.children.size( ); i++)
		{
			// Every child must be a Settings, or the cast throws. Each child goes through its own
			// copy constructor, so the new snapshot does not share child entries with the source.
			defn = (Settings) source.children.elementAt( i );
			this.children.addElement( new Settings( defn ) );
		}
	}
}
