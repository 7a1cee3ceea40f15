import java.util.Vector;

/**
 * Public data holder. position is created non-null, while the style and value arrays start null.
 */
public class Page
{
	public String name = null;
	public String description = "";
	public PageView source = null;
	public Preferences primaryValues[] = null;
	public Preferences secondaryValues[] = null;
	public Fragment primaryStyles[] = null;
	public Fragment secondaryStyles[] = null;
	public Fragment labelStyles[] = null;
	public Fragment markerStyles[] = null;
	public Border position = new Border();
	public Vector values = null;
	public int order = 0;
	/**
	 * opacity starts at 100 and size at 20.
	 */
	public int opacity = 100;
	public int selectedIndex = -1;
	public String title = null;
	public int size = 20;
	
	public Page()
	{
	}
}
