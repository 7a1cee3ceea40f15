/*
 * Holds mutable display defaults: two null file paths, a 400 by 300 size and two colors.
 */
import java.awt.Color;

public class Background
{
	public String projectFile = null;
	public String layerFile = null;
	public int width = 400;
	public int height = 300;
	public Color bgColor = new Color(0);
	public Color selectionColor = new Color(0x444411);

	public Background( )
	{ 
	}
}
