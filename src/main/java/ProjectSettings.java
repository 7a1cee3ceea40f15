/*
 * Holds a project's file, its layers as pairs of strings, the user control index, background and
 * drag settings, and the scroll bar's look and margins. The copy constructor copies every field,
 * and a null source leaves the defaults; Colors and Strings are shared, which is harmless as both
 * are immutable, while each layer pair gets a new array so edits to one copy's pairs leave the
 * other's alone.
 */
import java.awt.Color;
import java.util.Vector;

public class ProjectSettings
{
	public String projectFile = null;
	/**
	 * layers held as String[2] pairs
	 */
	public Vector layers = new Vector();
	public int userControlIndex = -1;
	public Color bgColor = Color.black;
	public boolean dragModeActive = true;
	public boolean scrollbarActive = true;
	public String scrollbarPosition = "RIGHT";
	public int scrollbarWidth = 11;
	public Color scrollbarMarginColor = Color.black;
	public Color scrollbarBgColor = Color.black;
	public Color scrollbarButtonColor = new Color(0xaaaaaa);
	public Color scrollbarSliderColor = new Color(0xaaaaaa);
	public Color scrollbarLineColor = new Color(0xaaaaaa);
	public Color scrollbarArrowColor = Color.black;
	public Color scrollbarActiveArrowColor = new Color(0xff0000);
	public int scrollbarLeftMargin = 0;
	public int scrollbarRightMargin = 0;
	
	/**
	 * Default constructor
	 */
	public ProjectSettings() {}
	
	/**
	 * Copy constructor
	 */
	public ProjectSettings(ProjectSettings source)
	{
		String values[] = null;
		String temp[] = null;
		
		if (source == null)
			return;
		
		this.projectFile = source.projectFile;
		this.userControlIndex = source.userControlIndex;
		this.bgColor = source.bgColor;
		this.dragModeActive = source.dragModeActive;
		this.scrollbarActive = source.scrollbarActive;
		this.scrollbarPosition = source.scrollbarPosition;
		this.scrollbarWidth = source.scrollbarWidth;
		this.scrollbarMarginColor = source.scrollbarMarginColor;
		this.scrollbarBgColor = source.scrollbarBgColor;
		this.scrollbarButtonColor = source.scrollbarButtonColor;
		this.scrollbarSliderColor = source.scrollbarSliderColor;
		this.scrollbarLineColor = source.scrollbarLineColor;
		this.scrollbarArrowColor = source.scrollbarArrowColor;
		this.scrollbarActiveArrowColor = source.scrollbarActiveArrowColor;
		this.scrollbarLeftMargin = source.scrollbarLeftMargin;
		this.scrollbarRightMargin = source.scrollbarRightMargin;
		
		// Each element must be a String array of at least two entries: a shorter one throws
		// ArrayIndexOutOfBoundsException and another type ClassCastException. Only the first two
		// strings are kept.
		if (source.layers != null)
		{
			values = null;
			temp = null;
			
			for (int x = 0; x < source.layers.size(); x++)
			{
				values = (String[])source.layers.elementAt(x);
				temp = new String[2];
				temp[0] = values[0];
				temp[1] = values[1];
				this.layers.addElement(temp);
			}
		}
	}
}
