import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

/**
 * Style holder with public fields. The normal, active and on-mouse colors have defaults,
 * while background starts null.
 */
public class BoxStyle
{
	public final static int LAYOUT_ROWS = 10;
	public final static int LAYOUT_COLUMNS = 100;
	
	public int layoutMode = LAYOUT_ROWS;
	public Font font = null;
	public Color normalColor = Color.white;
	public Color activeColor = Color.red;
	public Color onMouseColor = Color.yellow;
	public String  target = null;
	public String url = null;
	public String jsCall = null;
	public Fragment fragment = null;
	public Color background = null;
	public Image bgImage = null;
	public int topMargin = 0;
	public int bottomMargin = 0;
	public int leftMargin = 0;
	public int rightMargin = 0;
	
	public Preferences[] children = null;
	
	/**
	 * Default constructor
	 */
	public BoxStyle() {}
	
	/**
	 * Copy constructor
	 */
	public BoxStyle(BoxStyle source)
	{
		if (source == null)
			return;
		
		this.layoutMode = source.layoutMode;
		this.font = source.font;
		this.normalColor = source.normalColor;
		this.activeColor = source.activeColor;
		this.onMouseColor = source.onMouseColor;
		this.target = source.target;
		this.url = source.url;
		this.jsCall = source.jsCall;
		this.fragment = source.fragment;
		this.background = source.background;
		this.bgImage = source.bgImage;
		this.topMargin = source.topMargin;
		this.bottomMargin = source.bottomMargin;
		this.leftMargin = source.leftMargin;
		this.rightMargin = source.rightMargin;
		// A new array of the same child boxes, as Shape copies its blocks.
		if (source.children != null)
			this.children = source.children.clone();
	}
}
