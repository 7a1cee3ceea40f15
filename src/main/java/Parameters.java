import java.awt.Color;

/**
 * Public settings holder of the canvas: the project's scroll bar settings and the scroll bar's
 * geometry. pages is null until assigned, and the margins start at 0.
 */
public class Parameters
{
	public Page pages[] = null;
	public int userControlIndex = -1;
	public Color bgColor = Color.black;
	public boolean dragModeActive = true;
	public boolean scrollbarActive = true;
	public String scrollbarPosition = "RIGHT";
	public int scrollbarWidth = 11;
	public Color scrollbarMarginColor = Color.black;
	public Color scrollbarBgColor = Color.black;
	/**
	 * The button, slider and line colors default to the same gray, 0xaaaaaa.
	 */
	public Color scrollbarButtonColor = new Color(0xaaaaaa);
	public Color scrollbarSliderColor = new Color(0xaaaaaa);
	public Color scrollbarLineColor = new Color(0xaaaaaa);
	public Color scrollbarArrowColor = Color.black;
	public Color scrollbarActiveArrowColor = new Color(0xff0000);
	public int scrollbarLeftMargin = 0;
	public int scrollbarRightMargin = 0;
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
