/*
 * Holds a shape's layout: width, an alignment code, outer and background margins, a background
 * color or image, and child blocks. Its copy constructor duplicates the primitives but shares the
 * Color, Image and Block objects.
 */
import java.awt.Color;
import java.awt.Image;

public class Shape
{
    public static final int ALIGN_LEFT = 10;
    public static final int ALIGN_BOTTOM = 20;
    public static final int ALIGN_CENTER = 30;
    public static final int ALIGN_DEFAULT = 40;
    public static final int ALIGN_RIGHT = 50;

    int width = -1;
    int alignment = ALIGN_DEFAULT;
    int topMargin = 0;
    int bottomMargin = 0;
    int leftMargin = 0;
    int rightMargin = 0;
    int bgTopMargin = 0;
    int bgBottomMargin = 0;
    int bgLeftMargin = 0;
    int bgRightMargin = 0;

    Color bgColor = null;
    Image bgImage = null;
    Block[] blocks = null;

    //* defines a shape (empty)
    //* @param none
    public Shape( )
    {
    }

    //*defines a shape
    //* @param source - source shape object
    public Shape( Shape source )
    {
        // With a null source the defaults stand: width -1, ALIGN_DEFAULT, zero margins, and null
        // color, image and blocks.
        if (source == null) return;
        this.width = source.width;
        this.alignment = source.alignment;
        this.topMargin = source.topMargin;
        this.bottomMargin = source.bottomMargin;
        this.leftMargin = source.leftMargin;
        this.rightMargin = source.rightMargin;
        this.bgTopMargin = source.bgTopMargin;
        this.bgBottomMargin = source.bgBottomMargin;
        this.bgLeftMargin = source.bgLeftMargin;
        this.bgRightMargin = source.bgRightMargin;
        this.bgColor = source.bgColor;
        this.bgImage = source.bgImage;
        // A null blocks array stays null in the copy.
        if (source.blocks == null) return;

        // The array is new, so replacing an entry in the copy leaves the source's array alone, but
        // each Block is shared.
        this.blocks = new Block[source.blocks.length];
        for (int i=0; i<source.blocks.length; i++)
            this.blocks[i] = source.blocks[i];
    }
}
