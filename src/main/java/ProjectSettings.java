import java.awt.Color;
import java.util.Vector;

public class ProjectSettings
{
	public String name = null;
	/**
	 * entries held as String[2] pairs
	 */
	public Vector entries = new Vector();
	public int selectedIndex = -1;
	public Color color = Color.black;
	public boolean visible = true;
	public boolean enabled = true;
	public String alignment = "RIGHT";
	public int fontSize = 11;
	public Color axisColor = Color.black;
	public Color gridColor = Color.black;
	public Color seriesColorOne = new Color(0xaaaaaa);
	public Color seriesColorTwo = new Color(0xaaaaaa);
	public Color seriesColorThree = new Color(0xaaaaaa);
	public Color textColor = Color.black;
	public Color highlightColor = new Color(0xff0000);
	public int width = 0;
	public int height = 0;
	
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
		
		this.name = source.name;
		this.selectedIndex = source.selectedIndex;
		this.color = source.color;
		this.visible = source.visible;
		this.enabled = source.enabled;
		this.alignment = source.alignment;
		this.fontSize = source.fontSize;
		this.axisColor = source.axisColor;
		this.gridColor = source.gridColor;
		this.seriesColorOne = source.seriesColorOne;
		this.seriesColorTwo = source.seriesColorTwo;
		this.seriesColorThree = source.seriesColorThree;
		this.textColor = source.textColor;
		this.highlightColor = source.highlightColor;
		this.width = source.width;
		this.height = source.height;
		
		// Each pair is copied into a new String[2], so changing a pair in one object does not
		// change the other. Every entry must have at least two elements, and any extra elements
		// are dropped.
		if (source.entries != null)
		{
			values = null;
			temp = null;
			
			for (int x = 0; x < source.entries.size(); x++)
			{
				values = (String[])source.entries.elementAt(x);
				temp = new String[2];
				temp[0] = values[0];
				temp[1] = values[1];
				this.entries.addElement(temp);
			}
		}
	}
}
