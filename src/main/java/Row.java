//*Defines an image block: its images, alignment, width, margins, link and commands
public class Row
{
	String image = null;
	String activeImage = null;
	String imageAlignment = null;
	Integer width = null;
	Integer topMargin = null;
	Integer bottomMargin = null;
	Integer leftMargin = null;
	Integer rightMargin = null;

	String jsCall = null;
	String url = null;
	String target = null;

	Profile commands = null;

	//* defines a row (empty)
	//* @param none
	public Row( )
	{
	}

	//* defines a row
	//* @param source - source row object
	public Row( Row source )
	{
		// A null source yields an empty row with every field null.
		if (source == null) return;

		// Each field is copied only when set, so unset fields stay null and keep meaning "not
		// specified".
		if (source.image != null)
			this.image = new String( source.image );
		if (source.activeImage != null)
			this.activeImage = new String( source.activeImage );
		if (source.imageAlignment != null)
			this.imageAlignment = new String( source.imageAlignment );
		if (source.width != null)
			this.width = new Integer( source.width.intValue( ) );
		if (source.topMargin != null)
			this.topMargin = new Integer( source.topMargin.intValue( ) );
		if (source.bottomMargin != null)
			this.bottomMargin = new Integer( source.bottomMargin.intValue( ) );
		if (source.leftMargin != null)
			this.leftMargin = new Integer( source.leftMargin.intValue( ) );
		if (source.rightMargin != null)
			this.rightMargin = new Integer( source.rightMargin.intValue( ) );
		if (source.jsCall != null)
			this.jsCall = new String( source.jsCall );
		if (source.url != null)
			this.url = new String( source.url );
		if (source.target != null)
			this.target = new String( source.target );
		// Commands go through the Profile copy constructor; a null profile stays null.
		if (source.commands != null)
			this.commands = new Profile( source.commands );
	}
}
