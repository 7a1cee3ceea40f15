import java.awt.Color;

/**
 * Public settings holder. items is null until assigned, and width and height start at 0.
 */
public class Parameters
{
	public Page items[] = null;
	public int selectedItem = -1;
	public Color axisColor = Color.black;
	public boolean visible = true;
	public boolean showLegend = true;
	public String alignment = "RIGHT";
	public int fontSize = 11;
	public Color gridColor = Color.black;
	public Color titleColor = Color.black;
	/**
	 * All three series colors default to the same gray, 0xaaaaaa.
	 */
	public Color seriesColorOne = new Color(0xaaaaaa);
	public Color seriesColorTwo = new Color(0xaaaaaa);
	public Color seriesColorThree = new Color(0xaaaaaa);
	public Color textColor = Color.black;
	public Color highlightColor = new Color(0xff0000);
	public int width = 0;
	public int height = 0;
	
	public Parameters()
	{
	}
}
