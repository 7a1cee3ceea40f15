//*Defines row specifications with an optional profile
public class Row
{
	String name = null;
	String label = null;
	String summary = null;
	Integer rows = null;
	Integer columns = null;
	Integer minWidth = null;
	Integer maxWidth = null;
	Integer priority = null;

	String code = null;
	String value = null;
	String note = null;

	Profile settings = null;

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
		if (source.name != null)
			this.name = new String( source.name );
		if (source.label != null)
			this.label = new String( source.label );
		if (source.summary != null)
			this.summary = new String( source.summary );
		if (source.rows != null)
			this.rows = new Integer( source.rows.intValue( ) );
		if (source.columns != null)
			this.columns = new Integer( source.columns.intValue( ) );
		if (source.minWidth != null)
			this.minWidth = new Integer( source.minWidth.intValue( ) );
		if (source.maxWidth != null)
			this.maxWidth = new Integer( source.maxWidth.intValue( ) );
		if (source.priority != null)
			this.priority = new Integer( source.priority.intValue( ) );
		if (source.code != null)
			this.code = new String( source.code );
		if (source.value != null)
			this.value = new String( source.value );
		if (source.note != null)
			this.note = new String( source.note );
		// Settings go through the Profile copy constructor; a null profile stays null.
		if (source.settings != null)
			this.settings = new Profile( source.settings );
	}
}
