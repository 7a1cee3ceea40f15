import java.awt.Color;

public class Background
{
	public String name = null;
	public String path = null;
	public int width = 400;
	public int height = 300;
	/**
	 * Defaults give a 400 by 300 area on a black background.
	 */
	public Color background = new Color(0);
	public Color foreground = new Color(0x444411);

	public Background( )
	{ 
	}
}
