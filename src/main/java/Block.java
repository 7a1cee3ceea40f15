/*
 * Plain holder for one styled text run: font, colors, underline, offsets, link fields, a Fragment
 * and TextBox lines.
 */
import java.awt.Color;
import java.awt.Font;

public class Block
{
	Font font = null;
	String text = null;
	Color color = null;
	Color hoverColor = null;
	boolean underline = false;
	int offsetY = 0;
	int lineHeight = 0;
	Font lineHeightFont = null;
	
	String jsCall = null;
	String url = null;
	String target = null;
	
	Fragment fragment = null;
	TextBox lines[] = null;
	
	public Block() {}
}
