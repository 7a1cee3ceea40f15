import java.awt.Color;
import java.awt.Font;

/**
 * Plain holder of package-private fields; it has no behaviour of its own.
 */
public class Block
{
	Font font = null;
	String caption = null;
	Color foreground = null;
	Color background = null;
	boolean bold = false;
	int size = 0;
	int spacing = 0;
	Font titleFont = null;
	
	String label = null;
	String format = null;
	String alignment = null;
	
	Fragment theme = null;
	TextBox layers[] = null;
	
	public Block() {}
}
