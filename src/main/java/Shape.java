import java.awt.Color;
import java.awt.Image;

public class Shape
{
    public static final int TYPE_SMALL = 10;
    public static final int TYPE_MEDIUM = 20;
    public static final int TYPE_LARGE = 30;
    public static final int TYPE_HUGE = 40;
    public static final int TYPE_CUSTOM = 50;

    int state = -1;
    int size = 40;
    int x = 0;
    int y = 0;
    int top = 0;
    int left = 0;
    int right = 0;
    int bottom = 0;
    int border = 0;
    int zOrder = 0;

    Color fillColor = null;
    Image image = null;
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
        if (source == null) return;
        this.state = source.state;
        this.size = source.size;
        this.x = source.x;
        this.y = source.y;
        this.top = source.top;
        this.left = source.left;
        this.right = source.right;
        this.bottom = source.bottom;
        this.border = source.border;
        this.zOrder = source.zOrder;
        // The colour and image are shared by reference with the source, not duplicated.
        this.fillColor = source.fillColor;
        this.image = source.image;
        // A null block array stays null; this return is the last step, so nothing after it is
        // skipped.
        if (source.blocks == null) return;

        // The array is new, but its Block elements are shared, so a change to one block shows in
        // both shapes.
        this.blocks = new Block[source.blocks.length];
        for (int i=0; i<source.blocks.length; i++)
            this.blocks[i] = source.blocks[i];
    }
}
