import java.awt.Color;
import java.awt.Font;

/**
 * Plain holder of package-private fields; it has no behaviour of its own.
 */
public class Block
{
	Font font = null;
	String caption = null;
	Color color = null;
	Color hoverColor = null;
	boolean underline = false;
	int offsetY = 0;
	int height = 0;
	Font fontOverride = null;
	
	String url = null;
	String text = null;
	String target = null;
	
	Fragment fragment = null;
	TextBox lines[] = null;
	
	public Block() {}
}
