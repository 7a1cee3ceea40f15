import java.awt.Color;

/**
 * Public settings holder. items is null until assigned, and margin and inset start at 0.
 */
public class Parameters
{
	public Page items[] = null;
	public int selectedItem = -1;
	public Color axisColor = Color.black;
	public boolean enabled = true;
	public boolean autoScroll = true;
	public String side = "RIGHT";
	public int type = 11;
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
	public int margin = 0;
	public int inset = 0;
	public int mode = 0;
	public int length = 0;
	public int thumbSize = 0;
	public int trackSize = 0;
	public int minThumb = 0;
	public int arrowSize = 0;
	public boolean reversed = false;
	
	public Parameters()
	{
	}
}
