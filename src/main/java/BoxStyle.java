import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

/**
 * Style holder with public fields. The foreground, accent and highlight colors have defaults,
 * while background starts null.
 */
public class BoxStyle
{
	public final static int CODE_10 = 10;
	public final static int CODE_100 = 100;
	
	public int fontSize = 10;
	public Font font = null;
	public Color foreground = Color.white;
	public Color accent = Color.red;
	public Color highlight = Color.yellow;
	public String  title = null;
	public String subtitle = null;
	public String caption = null;
	public Fragment style = null;
	public Color background = null;
	public Image image = null;
	public int margin = 0;
	public int padding = 0;
	public int borderWidth = 0;
	public int cornerRadius = 0;
	
	public Preferences[] items = null;
	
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
		
		this.fontSize = source.fontSize;
		this.font = source.font;
		this.foreground = source.foreground;
		this.accent = source.accent;
		this.highlight = source.highlight;
		this.title = source.title;
		this.subtitle = source.subtitle;
		this.caption = source.caption;
		this.style = source.style;
		this.background = source.background;
		this.image = source.image;
		this.margin = source.margin;
		this.padding = source.padding;
		this.borderWidth = source.borderWidth;
		this.cornerRadius = source.cornerRadius;
	}
}
