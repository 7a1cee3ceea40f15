/**
 * Holds box edges, size, offset and a label, which starts out null.
 */
public class TextBox {
	int top;
	int bottom;
	int left;
	int right;
	int width;
	int height;
	int offset;
	String label = null;
}
