import java.util.Vector;

//* Defines the specifications associated with a document type
public class Document
{
	/**
	 * The copy constructor below shares header by reference with its source; the other fields get
	 * their own objects.
	 */
	public BoxStyle header = null;
	public String title = null;
	public String subtitle = null;
	public String author = null;
	public Integer width = null;
	public Integer height = null;
	public Integer margin = null;
	public Integer spacing = null;
	public String font = null;
	public String color = null;
	public String style = null;
	public String description = null;
	public String notes = null;
	public String name = null;
	public String summary = null;

	public Profile settings = null;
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

		// A null source leaves every field null, the same as the empty constructor.
		if (source != null)
		{
			this.header = source.header;
			if (source.title != null)
				this.title = new String( source.title );
			if (source.subtitle != null)
				this.subtitle = new String( source.subtitle );
			if (source.author != null)
				this.author = new String( source.author );
			if (source.width != null)
				this.width = new Integer( source.width.intValue( ) );
			if (source.height != null)
				this.height = new Integer( source.height.intValue( ) );
			if (source.margin != null)
				this.margin = new Integer( source.margin.intValue( ) );
			if (source.spacing != null)
				this.spacing = new Integer( source.spacing.intValue( ) );
			if (source.font != null)
				this.font = new String( source.font );
			if (source.color != null)
				this.color = new String( source.color );
			if (source.style != null)
				this.style = new String( source.style );
			if (source.description != null)
				this.description = new String( source.description );
			if (source.notes != null)
				this.notes = new String( source.notes );
			if (source.name != null)
				this.name = new String( source.name );
			if (source.summary != null)
				this.summary = new String( source.summary );
			// Settings go through the Profile copy constructor rather than being shared.
			if (source.settings != null)
				this.settings = new Profile( source.settings );
			// A null item list stays null, so null and empty stay distinct in the copy.
			if (source.items != null)
			{
				this.items = new Vector( );
				Context item = null;

				for (i=0; i<source.items.size( ); i++)
				{
					// Every element must be a Context, or the cast throws. The list is new, but
					// the items are shared with the source.
					item = (Context) source.items.elementAt( i );
					this.items.addElement( item );
				}
			}
		}
	}
}
