/**
 * Holds box edges, text rows, baseline and a text, which starts out null.
 */
public class TextBox {
	int top;
	int bottom;
	int left;
	int right;
	int textTop;
	int textBottom;
	int baseline;
	String text = null;
}
