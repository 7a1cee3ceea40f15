package ui.scroll;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

/**
 * A vertical scroll bar: an arrow button at each end, a track and a thumb whose length is the
 * visible part (thumb size) of the whole (maximum). The value runs from 0 to maximum less the
 * thumb size. A press tells the Notifier startScroll, every move it makes scrollTo, and the
 * release endScroll.
 */
public class ScrollBar extends JComponent implements MouseListener, MouseMotionListener
{
	private Notifier notifier = null;
	private long value = 0;
	private long maximum = 0;
	private int thumbSize = 0;

	private int width = 11;
	private int unit = 10;					// what one arrow press moves
	private int length = 0;					// preferred length, 0 fills the side
	private int fixedThumb = 0;				// thumb length in pixels, 0 for the visible part
	private int minThumb = 8;
	private int arrowSize = 0;				// arrow button length, 0 for the bar width
	private int leftMargin = 0;
	private int rightMargin = 0;
	private boolean reversed = false;		// the value grows upwards

	private Color marginColor = Color.black;
	private Color bgColor = Color.black;
	private Color buttonColor = new Color(0xaaaaaa);
	private Color sliderColor = new Color(0xaaaaaa);
	private Color lineColor = new Color(0xaaaaaa);
	private Color arrowColor = Color.black;
	private Color activeArrowColor = new Color(0xff0000);

	private int pressedArrow = 0;			// -1 upper, 1 lower arrow held
	private int dragOffset = -1;			// pointer to thumb top while the thumb is dragged

	//* @param value - the starting value
	//* @param width - the width of the bar without its margins
	public ScrollBar(int value, int width)
	{
		this.value = value;
		if (width > 0) this.width = width;
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	//* Sets how far one press on an arrow moves; 0 keeps 10.
	public void setMode(int mode)
	{
		if (mode > 0) this.unit = mode;
	}

	//* Sets the preferred length of the bar; 0 fills the side it is placed on.
	public void setLength(int length)
	{
		this.length = length;
	}

	//* Sets the geometry; a size of 0 keeps the default.
	public void configure(int thumbSize, int trackSize, int minThumb, int arrowSize, int margin, int inset, boolean reverse)
	{
		this.fixedThumb = thumbSize;
		if (trackSize > 0) this.width = trackSize;
		if (minThumb > 0) this.minThumb = minThumb;
		this.arrowSize = arrowSize;
		this.leftMargin = margin;
		this.rightMargin = inset;
		this.reversed = reverse;
	}

	public void setColors(Color margin, Color bg, Color button, Color slider, Color line, Color arrow, Color activeArrow)
	{
		marginColor = margin;
		bgColor = bg;
		buttonColor = button;
		sliderColor = slider;
		lineColor = line;
		arrowColor = arrow;
		activeArrowColor = activeArrow;
		repaint();
	}

	public void setNotifier(Notifier notifier)
	{
		this.notifier = notifier;
	}

	public void setMaximum(long maximum)
	{
		this.maximum = Math.max(0, maximum);
		setValue(this.value);
	}

	public void setThumbSize(int thumbSize)
	{
		this.thumbSize = Math.max(0, thumbSize);
		setValue(this.value);
	}

	//* Sets the value, clamped to 0 .. maximum less the thumb size.
	public void setValue(long value)
	{
		this.value = Math.max(0, Math.min(value, getLimit()));
		repaint();
	}

	public long getValue()
	{
		return value;
	}

	private long getLimit()
	{
		return Math.max(0, maximum - thumbSize);
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(leftMargin + width + rightMargin, length);
	}

	private int getArrowLength()
	{
		if (arrowSize > 0) return arrowSize;
		return width;
	}

	private int getTrackLength()
	{
		return Math.max(0, getHeight() - 2 * getArrowLength());
	}

	private int getThumbLength()
	{
		int track = getTrackLength();
		int thumb = fixedThumb;
		if (thumb <= 0)
		{
			if (maximum <= 0 || thumbSize >= maximum) return track;
			thumb = (int)(track * thumbSize / maximum);
		}
		return Math.min(track, Math.max(minThumb, thumb));
	}

	// the thumb top in pixels below the upper arrow
	private int getThumbTop()
	{
		int room = getTrackLength() - getThumbLength();
		long limit = getLimit();
		if (limit <= 0 || room <= 0) return 0;
		int top = (int)(room * value / limit);
		if (reversed) top = room - top;
		return top;
	}

	private long toValue(int thumbTop)
	{
		int room = getTrackLength() - getThumbLength();
		if (room <= 0) return 0;
		if (reversed) thumbTop = room - thumbTop;
		return getLimit() * thumbTop / room;
	}

	protected void paintComponent(Graphics g)
	{
		int h = getHeight();
		int arrow = getArrowLength();
		int x = leftMargin;
		g.setColor(marginColor);
		g.fillRect(0, 0, getWidth(), h);
		g.setColor(bgColor);
		g.fillRect(x, arrow, width, getTrackLength());
		g.setColor(sliderColor);
		g.fillRect(x, arrow + getThumbTop(), width, getThumbLength());
		g.setColor(lineColor);
		g.drawRect(x, arrow + getThumbTop(), width - 1, getThumbLength() - 1);
		for (int i = -1; i <= 1; i += 2)
		{
			int top = (i < 0 ? 0 : h - arrow);
			g.setColor(buttonColor);
			g.fillRect(x, top, width, arrow);
			g.setColor(lineColor);
			g.drawRect(x, top, width - 1, arrow - 1);
			g.setColor(pressedArrow == i ? activeArrowColor : arrowColor);
			int mid = x + width / 2;
			int tip = (i < 0 ? top + arrow / 4 : top + arrow - 1 - arrow / 4);
			int base = (i < 0 ? top + arrow - 1 - arrow / 4 : top + arrow / 4);
			g.fillPolygon(new int[] { mid, x + 2, x + width - 2 }, new int[] { tip, base, base }, 3);
		}
	}

	private void moveTo(long position)
	{
		setValue(position);
		if (notifier != null) notifier.scrollTo(this, value);
	}

	public void mousePressed(MouseEvent e)
	{
		int y = e.getY();
		int arrow = getArrowLength();
		int thumbTop = arrow + getThumbTop();
		int step = (reversed ? -unit : unit);
		if (notifier != null) notifier.startScroll();
		if (y < arrow) pressedArrow = -1;
		else if (y >= getHeight() - arrow) pressedArrow = 1;
		if (pressedArrow != 0) moveTo(value + pressedArrow * step);
		else if (y >= thumbTop && y < thumbTop + getThumbLength()) dragOffset = y - thumbTop;
		else if (y < thumbTop) moveTo(value - (reversed ? -thumbSize : thumbSize));
		else moveTo(value + (reversed ? -thumbSize : thumbSize));
		repaint();
	}

	public void mouseDragged(MouseEvent e)
	{
		if (dragOffset >= 0) moveTo(toValue(e.getY() - getArrowLength() - dragOffset));
	}

	public void mouseReleased(MouseEvent e)
	{
		pressedArrow = 0;
		dragOffset = -1;
		repaint();
		if (notifier != null) notifier.endScroll();
	}

	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseMoved(MouseEvent e) {}
}
