/*
 * Stores a block's settings in public fields that all start null. The copy constructor builds a
 * separate instance from a source: non-null strings and integers become new objects, and the
 * command profile is copied through its own constructor. The header and each item element stay
 * shared with the source.
 */
import java.util.Vector;

//* Defines a container block: its background, text defaults, link, commands and inner blocks
public class Document
{
	public BoxStyle header = null;
	public String layout = null;
	public String bgColor = null;
	public String bgImage = null;
	public Integer bgTopMargin = null;
	public Integer bgBottomMargin = null;
	public Integer bgLeftMargin = null;
	public Integer bgRightMargin = null;
	public String font = null;
	public String color = null;
	public String offMouseColor = null;
	public String onMouseColor = null;
	public String target = null;
	public String url = null;
	public String jsCall = null;

	public Profile commands = null;
	public Vector items = null;

	//* defines a document object (empty)
	//* @param none
	public Document( )
	{
	}

	//* initializes this document object
	//* @param source - source object
	public Document( Document source )
	{
		int i;

		// A null source yields a document with every field null, the same as the empty
		// constructor.
		if (source != null)
		{
			// The header is assigned by reference, so both documents share one BoxStyle object.
			this.header = source.header;
			if (source.layout != null)
				this.layout = new String( source.layout );
			if (source.bgColor != null)
				this.bgColor = new String( source.bgColor );
			if (source.bgImage != null)
				this.bgImage = new String( source.bgImage );
			if (source.bgTopMargin != null)
				this.bgTopMargin = new Integer( source.bgTopMargin.intValue( ) );
			if (source.bgBottomMargin != null)
				this.bgBottomMargin = new Integer( source.bgBottomMargin.intValue( ) );
			if (source.bgLeftMargin != null)
				this.bgLeftMargin = new Integer( source.bgLeftMargin.intValue( ) );
			if (source.bgRightMargin != null)
				this.bgRightMargin = new Integer( source.bgRightMargin.intValue( ) );
			if (source.font != null)
				this.font = new String( source.font );
			if (source.color != null)
				this.color = new String( source.color );
			if (source.offMouseColor != null)
				this.offMouseColor = new String( source.offMouseColor );
			if (source.onMouseColor != null)
				this.onMouseColor = new String( source.onMouseColor );
			if (source.target != null)
				this.target = new String( source.target );
			if (source.url != null)
				this.url = new String( source.url );
			if (source.jsCall != null)
				this.jsCall = new String( source.jsCall );
			// Commands go through the Profile copy constructor rather than being shared.
			if (source.commands != null)
				this.commands = new Profile( source.commands );
			if (source.items != null)
			{
				// The list is new, so adding or removing items on the copy leaves the source's
				// list unchanged.
				this.items = new Vector( );
				Context item = null;

				for (i=0; i<source.items.size( ); i++)
				{
					// Each element is cast to Context, so any other type throws
					// ClassCastException; the element itself is shared, not copied.
					item = (Context) source.items.elementAt( i );
					this.items.addElement( item );
				}
			}
		}
	}
}
