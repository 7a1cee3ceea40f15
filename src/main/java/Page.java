import java.util.Vector;

/**
 * Public data holder. handlers is created non-null, while the box and fragment arrays start null.
 */
public class Page
{
	public String url = null;
	public String redirectUrl = "";
	public PageView renderer = null;
	public Preferences boxes[] = null;
	public Preferences layoutBoxes[] = null;
	public Fragment positioned[] = null;
	public Fragment named[] = null;
	public Fragment labels[] = null;
	public Fragment macros[] = null;
	public Border handlers = new Border();
	public Vector images = null;
	public int contentHeight = 0;
	/**
	 * baseWidth starts at 100 and mode at MODE_SINGLE.
	 */
	public int baseWidth = 100;
	public int reloadInterval = -1;
	public String frame = null;
	public int mode = AbstractTicker.MODE_SINGLE;
	/**
	 * Viewer clears these after parsing; nothing else sets or reads them.
	 */
	public String margin = null;
	public String subtitle = null;
	public String header = null;
	public String spacing = null;
	public String summary = null;
	
	public Page()
	{
	}
}
