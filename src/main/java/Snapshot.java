/*
 * Holds a text block's layout in nullable fields plus a list of child Settings. Its copy
 * constructor makes new String and Integer objects for each non-null field. It also builds a new
 * list in which every child goes through the Settings copy constructor, so the copy shares no
 * child objects with the source.
 */
import java.util.Vector;

//* Defines a text block: its alignment, width, margins, background and text components
public class Snapshot
{
	Integer width = null;
	String textAlignment = null;
	Integer topMargin = null;
	Integer bottomMargin = null;
	Integer leftMargin = null;
	Integer rightMargin = null;
	Integer bgTopMargin = null;
	Integer bgBottomMargin = null;
	Integer bgLeftMargin = null;
	Integer bgRightMargin = null;
	String bgColor = null;
	String bgImage = null;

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
		// A null source leaves every field null, as with the empty constructor.
		if (source == null) return;

		if (source.width != null)
			this.width = new Integer( source.width.intValue( ) );
		if (source.textAlignment != null)
			this.textAlignment = new String( source.textAlignment );
		if (source.topMargin != null)
			this.topMargin = new Integer( source.topMargin.intValue( ) );
		if (source.bottomMargin != null)
			this.bottomMargin = new Integer( source.bottomMargin.intValue( ) );
		if (source.leftMargin != null)
			this.leftMargin = new Integer( source.leftMargin.intValue( ) );
		if (source.rightMargin != null)
			this.rightMargin = new Integer( source.rightMargin.intValue( ) );
		if (source.bgTopMargin != null)
			this.bgTopMargin = new Integer( source.bgTopMargin.intValue( ) );
		if (source.bgBottomMargin != null)
			this.bgBottomMargin = new Integer( source.bgBottomMargin.intValue( ) );
		if (source.bgLeftMargin != null)
			this.bgLeftMargin = new Integer( source.bgLeftMargin.intValue( ) );
		if (source.bgRightMargin != null)
			this.bgRightMargin = new Integer( source.bgRightMargin.intValue( ) );
		if (source.bgColor != null)
			this.bgColor = new String( source.bgColor );
		if (source.bgImage != null)
			this.bgImage = new String( source.bgImage );

		// A null children list stays null rather than becoming empty, so code reading children
		// must check for null first.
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
			// Each element must be a Settings, or the cast throws ClassCastException.
			defn = (Settings) source.children.elementAt( i );
			this.children.addElement( new Settings( defn ) );
		}
	}
}
