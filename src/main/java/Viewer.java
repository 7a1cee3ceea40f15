import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

import ui.scroll.Notifier;
import ui.scroll.ScrollBar;

//* Displays image profiles in a custom view panel
//* Page rendering is handled by a {@link LoadingPanel} object; image
//* scrolling is controlled using the scroll bar if available.
public class Viewer extends JPanel implements MouseListener, MouseMotionListener, ViewCallback, Notifier
{
	/**
	 * Delay passed to setHold and setDragDelay after a release of the mouse or of the scroll bar.
	 */
	private static final int LOAD_DELAY = 1200;

	JetGen jetGen = null;							// parent viewer
	private LoadingPanel view;
	private ScrollBar scroll = null;					// current scroll bar view

	private boolean loading = false;				// panel cleared flag
	private String message = "";

	private boolean scrolling = false;		// scroll state flag
	private boolean pressed = false;			// mouse is down within view
	private boolean hovered = false;			// mouse is within view
	private PageView dragged = null;					// page view picked on mouse press
	/**
	 * Encodes scroll bar placement: 300 means not attached, 100 west, 200 east.
	 */
	private int scrollbarSide = 300;

	private boolean scrollbarActive = true;
	private boolean dragModeActive = true;

	/**
	 * MODE_SINGLE lets the top reach the last content line; other modes stop where the view is
	 * filled by the last line.
	 */
	private int mode = AbstractTicker.MODE_SPAN;

	/**
	 * Starts as the wait cursor, which showLoading applies.
	 */
	private int cursorType = Cursor.WAIT_CURSOR;
	private Cursor defaultCursor = Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR );
	private Cursor handCursor = Cursor.getPredefinedCursor( Cursor.HAND_CURSOR );
	private Cursor waitCursor = Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR );

	private boolean highlightMode = false;
	private Preferences highlightTarget = null;
	private Color highlightColor = null;
	private Color backgroundColor = new Color(0);

	//* Sets up a profile viewer component
	//* @param parent - parent viewing panel
	public Viewer( JetGen parent )
	{
		setLayout( new BorderLayout( ) );

		jetGen = parent;
	}

	//* Get the pixel size of the displayed image
	//* @return displayed image size
	public Dimension getCurrentSize( )
	{
		// Requires showLoading to have created the view. Returns null when no page view exists.
		PageView pageView = this.view.getPageView( );
		if (pageView != null)
		{
			return this.view.getPageSize( pageView );
		}
		return null;
	}

	//* Get the text rendered image length
	//* @return length of image
	public int getLength( )
	{
		PageView pageView = this.view.getPageView( );
		if (pageView != null)
		{
			return this.view.getPageLength( pageView );
		}
		return -1;
	}

 	//* Get the styles of the displayed page
	//* @return page styles
	public Preferences[] getLayoutBoxes( )
	{
		if (this.view != null)
		{
			PageView pageView = this.view.getPageView( );
			if (pageView != null) if (pageView.page != null)
			{
				return pageView.page.layoutBoxes;
			}
		}
		return null;
	}

	//* Creates a text image
	//* @param text - text profile string
	//* @param isUpdate - flag to use current scroll position
	public void loadText( String text, boolean isUpdate )
	{
        Page page = null;
        String[] strings = new String[1];
        strings[0] = null;

        page = new Page( );
        strings[0] = text;

        // Null text leaves the page unparsed, with its defaults.
        if (strings[0] != null)
        {
            ArrayUtil.parseFile( null, strings, page, this );
			// These settings are overridden after parsing, so values from the text do not apply
			// here.
			page.margin = null;
			page.subtitle = null;
			page.header = null;
			page.spacing = null;
			page.handlers = new Border( );
			page.reloadInterval = -1;
			page.summary = null;
			page.mode = mode;
        }

		// The old top is read before setPages replaces the page view.
		int top = 0;
		if (isUpdate)
		{
			PageView oldView = this.view.getPageView( );
			if (oldView != null) top = this.view.getTop( oldView );
		}
		this.view.setPages( new Page[]{page} );
		this.view.setUserControlView( page.renderer );

		PageView newView = this.view.getPageView( );
		newView.setHighlightMode( this.highlightMode );
		newView.setHighlightColor( this.highlightColor );
		newView.setHighlightTarget( this.highlightTarget );

		if (isUpdate)
		{
			int pos = 0;
			int imageLength = newView.getContentHeight( );
			int viewLength = newView.getViewSize( ).height;
			// Example: content 1000 and view 300 give a largest top of 700, or 999 in MODE_SINGLE.
			if (this.mode == AbstractTicker.MODE_SINGLE)
				pos = imageLength - 1;
			else
				pos = imageLength - viewLength;
			if (pos < 0) pos = 0;
			// The old top is clamped so shorter text does not leave the view past its end.
			if (top > pos) top = pos;
			this.view.setPagePosition( newView, top );
		}
		if ((newView != null) && (this.scrollbarActive))
		{
			pageViewChanged( newView );
		}
		// The hold state is set again because the page view is new.
		this.view.setHoldState( this.pressed );
	}

	//* Constructs a loading panel
	//* @param caption - profile text loaded into the panel
	public void showLoading( String caption )
	{
		Color bg = new Color(0);
		Color fg = new Color(0xFFFFFF);
		// The old panel is disposed before it is replaced.
		if (this.view != null) this.view.dispose( );
		this.view = new LoadingPanel( );
		this.view.setBackgroundColor( this.backgroundColor );
		this.view.setListener( this );
		this.view.setMessage( "Loading", bg, fg );
		this.view.addMouseListener( this );
		this.view.addMouseMotionListener( this );
		// This also drops any scroll bar added earlier; loadContent builds and places a new one.
		removeAll( );
		this.scrollbarSide = 300;
		add( "Center", this.view );
		validate( );
		this.view.start( );
		setCursorType( this.cursorType );
		// Must run after the new view exists, because loadContent uses it.
		loadContent( caption );
		clearBusy( );
	}

	//* Disables the page view load indicator.
	public synchronized void clearBusy( )
	{
		if (this.view != null) this.view.setBusy( false );
	}

	//* Enables the page view load indicator.
	public synchronized void setBusy( )
	{
		if (this.view != null) this.view.setBusy( true );
	}

	//* Clears the panel.
	public synchronized void clearContent( )
	{
		// The view is disposed and detached but not cleared, so later calls still reach the
		// disposed panel.
		this.loading = true;
		if (this.view != null)
		{
			this.view.dispose( );
			this.view.setListener( null );
		}
	}

	//* Sets the image title and subtitle text.
	//* @param caption - title text
	//* @param note - sub-title
	public final synchronized void setTitles( String caption, String note )
	{
	}

	private void setNote( String text )
	{
	}

	//* Gets viewer component
	//* @return viewer
	public Component getComponent( )
	{
		return this;
	}

	//* Sets caption text.
	//* @param text - the text
	public synchronized void setCaption( String text )
	{
	}

	private void loadContent( String text )
	{
        Page page = null;
		Parameters params = new Parameters( );
        String[] strings = new String[1];
        strings[0] = null;

        page = new Page( );
        strings[0] = text;
		// The width is set before the ScrollBar is built from it.
		params.scrollbarWidth = 13;

        if (strings[0] != null)
        {
            ArrayUtil.parseFile( null, strings, page, this );
			page.margin = null;
			page.subtitle = null;
			page.header = null;
			page.spacing = null;
			page.handlers = new Border( );
			page.reloadInterval = -1;
			page.summary = null;
			page.mode = mode;
        }

		this.scrollbarActive = params.scrollbarActive;
		this.scroll = new ScrollBar( 0, params.scrollbarWidth );
		this.scroll.setMode( params.mode );
		this.scroll.setLength( params.length );

		this.scroll.configure( params.thumbSize, params.trackSize, params.minThumb, params.arrowSize,
			params.scrollbarLeftMargin, params.scrollbarRightMargin, params.reversed );
		// Only LEFT or RIGHT places the bar; any other side leaves it unattached and the width
		// unchanged.
		if (params.scrollbarPosition != null) if (params.scrollbarPosition.equals( "LEFT" ) || params.scrollbarPosition.equals( "RIGHT" ))
		{
			if (params.scrollbarPosition.equals( "LEFT" ))
			{
				add( "West",this.scroll );
				this.scrollbarSide = 100;
				validate( );
			}
			else
			if (params.scrollbarPosition.equals( "RIGHT" ))
			{
				add( "East",this.scroll );
				this.scrollbarSide = 200;
				validate( );
			}
		}

		this.view.setPages( new Page[]{page} );
		this.view.setUserControlView( page.renderer );

		PageView newView = this.view.getPageView( );
		newView.setHighlightMode( this.highlightMode );
		newView.setHighlightColor( this.highlightColor );
		newView.setHighlightTarget( this.highlightTarget );

		if (this.scroll != null)
		{
			this.scroll.setNotifier( this );
		}
		if ((newView != null) && (this.scrollbarActive))
		{
			pageViewChanged( newView );
		}
		// The drag mode is applied last, after the page and scroll bar are in place.
		this.dragModeActive = params.dragModeActive;
		this.view.setHoldState( this.pressed );
	}

	//* Turns dragging on.
	public void enableDragMode( )
	{
		this.dragModeActive = true;
	}

	//* Turns dragging off.
	public void disableDragMode( )
	{
		this.dragModeActive = false;
	}

	//* Places the scroll bar on the given side.
	//* @param side - 100 for west, 200 for east
	public void setScrollbarSide( int side )
	{
		if (this.scroll != null) if (this.scrollbarSide != side)
		{
			// A side of 300 means the bar is not attached, so there is nothing to remove.
			if (this.scrollbarSide != 300)
			{
				remove( this.scroll );
				this.scrollbarSide = 300;
			}
			// Any side other than 100 or 200 removes the bar without placing it again.
			if (side == 100)
			{
				add( "West",this.scroll );
				this.scrollbarSide = 100;
			}
			else
			if (side == 200)
			{
				add( "East",this.scroll );
				this.scrollbarSide = 200;
			}
			revalidate( );
		}
	}

	//* Removes the scroll bar from the panel.
	public void removeScroll( )
	{
		if (this.scroll != null) if (this.scrollbarSide != 300)
		{
			remove( this.scroll );
			this.scrollbarSide = 300;
			revalidate( );
		}
	}

	//* Turns the scroll bar on.
	public void enableScrollbar( )
	{
		if (!this.scrollbarActive)
		{
			PageView pageView = this.view.getPageView( );
			this.scrollbarActive = true;
			// Syncs the scroll bar with the current position once it is back on.
			pageViewChanged( pageView );
		}
	}

	//* Turns the scroll bar off.
	public void disableScrollbar( )
	{
		if (this.scrollbarActive)
		{
			this.scrollbarActive = false;
			// With the scroll bar off, pageViewChanged zeroes it.
			pageViewChanged( null );
		}
	}

	//* Change the mouse cursor
	private void setCursorType( int type )
	{
		this.cursorType = type;
		if (type == Cursor.HAND_CURSOR)
		{
			setCursor( this.handCursor );
		}
		else
		if (type == Cursor.WAIT_CURSOR)
		{
			setCursor( this.waitCursor );
		}
		else
		{
			setCursor( this.defaultCursor );
		}
	}

	// ** Scrolling Interface Methods **

	//* Set the mouse cursor and scroll position
	//* @param position - scroll position, ignored when negative
	//* @param cursorType - cursor type ID
	public void updateCursor( int position, int cursorType )
	{
		if (this.cursorType != cursorType)
		{
			setCursorType( cursorType );
		}

		// A negative position changes only the cursor.
		if (position >= 0) if (this.scroll != null) if (this.scrollbarActive)
		{
			this.scroll.setValue( position );
		}
		refresh2( );
	}

	//* Updates the scroll bar from the page view position and notifies the parent.
	//* @param pageView - page view requires update
    public void pageViewChanged( PageView pageView )
	{
		int top = this.view.getTop( pageView );
		int length = this.view.getPageLength( pageView );
		Dimension size = this.view.getPageSize( pageView );

		if ((this.scroll != null) && (size != null) && (this.scrollbarActive))
		{
			// Example: length 1000 and height 300 give a maximum of 1299 in MODE_SINGLE, so the
			// top can reach line 999.
			if (this.mode == AbstractTicker.MODE_SINGLE)
				this.scroll.setMaximum( length + size.height - 1 );
			else
				this.scroll.setMaximum( length );
			this.scroll.setThumbSize( size.height );
			this.scroll.setValue( top );
		}
		else
		if (this.scroll != null)
		{
			this.scroll.setMaximum( 0 );
			this.scroll.setThumbSize( 0 );
			this.scroll.setValue( 0 );
		}

		if (this.jetGen != null) this.jetGen.refreshTicker( );
	}

	//* Holds the page view while the scroll bar is pressed
	public void startScroll( )
	{
		if (this.scrollbarActive)
		{
			this.scrolling = true;
			PageView pageView = this.view.getPageView( );
			this.view.setHold( pageView, true, 0 );
		}
	}

	//* Releases the page view when the scroll bar is let go
	public void endScroll( )
	{
		if (this.scrollbarActive)
		{
			this.scrolling = false;
			PageView pageView = this.view.getPageView( );
			this.view.setHold( pageView, false, LOAD_DELAY );
		}
	}

	//* Scroll to the specified position in response to a ScrollBar event.
	//* @param scroll - scroll bar source
	//* @param position - scroll position
	public void scrollTo( ScrollBar scroll, long position )
	{
		PageView pageView = this.view.getPageView( );
		this.view.setPagePosition( pageView, (int) position );
	}

	private void refresh2( )
	{
	}

	//* Drag dispatcher
    	//* @param e - mouse event
	public void mouseDragged( MouseEvent e )
	{
		Point viewPoint = null;
		Point point = e.getPoint( );
 		// Drags always act on the page view picked at mouse press.
		PageView pageView = this.dragged;

		if ((pageView != null) && (this.dragModeActive))
		{
			Dimension size = this.view.getPageSize( pageView );
			if (size == null) return;
			viewPoint = this.view.getScrollPoint( );
			int imageLength = this.view.getPageLength( pageView );
			// Example: a scroll point at y 100 and a pointer at 80 move the top down by 20.
			int deltaY = viewPoint.y - point.y;
			int current = this.view.getTop( pageView );
			int pos = current + deltaY;
			if (this.mode == AbstractTicker.MODE_SINGLE)
			{
				if (pos >= imageLength) pos = imageLength - 1;
			}
			else
			{
				if (pos > imageLength - size.height) pos = imageLength - size.height;
			}
			// Applied after the upper clamp, so content shorter than the view gives 0.
			if (pos < 0) pos = 0;
			this.view.setPagePosition( pageView, pos );
		}

		// Hover and repaint run even when dragging is disabled.
		this.view.hoverAt( point.x, point.y );
		this.view.repaintView( );
	}

	//* Mouse move dispatcher
    	//* @param e - mouse event
	public void mouseMoved( MouseEvent e )
	{
		Point point = e.getPoint( );

		this.view.hoverAt( point.x, point.y );
		this.view.repaintView( );
	}

	//* Mouse click event dispatcher
    	//* @param e - mouse event
	public void mouseClicked( MouseEvent e )
	{
	}

	//* Mouse enter event dispatcher
    	//* @param e - mouse event
	public void mouseEntered( MouseEvent e )
	{
		Point point = e.getPoint( );

		this.hovered = true;
		this.view.setHovered( true );
		this.view.hoverAt( point.x, point.y );
		// While the button is held, the release handler decides the ticker.
		if (!this.pressed) this.view.startTicker( );
		this.view.repaintView( );
	}

	//* Mouse exit event dispatcher
    	//* @param e - mouse event
	public void mouseExited( MouseEvent e )
	{
		this.hovered = false;
		this.view.setHovered( false );
		if (!this.pressed) this.view.stopTicker( );
		this.view.repaintView( );
	}

	//* Mouse press event dispatcher
    	//* @param e - mouse event
	public void mousePressed( MouseEvent e )
	{
		Point point = e.getPoint( );

		this.pressed = true;
		this.dragged = this.view.pickPage( point.x, point.y, this.dragModeActive );
	}

	//* Mouse release event dispatcher
    	//* @param e - mouse event
	public void mouseReleased( MouseEvent e )
	{
		if ((this.view.userControlView != null) && (this.view.linkView != null))
		{
		}

		this.pressed = false;
		this.view.setHold( this.dragged, false, LOAD_DELAY );
		this.view.setDragDelay( this.dragged, LOAD_DELAY );
		// A release inside the view counts as a click; y is offset by the top into page
		// coordinates.
		if (!this.hovered) this.view.stopTicker( );
		else
		{
			PageView pageView = this.view.getPageView( );
			int top = this.view.getTop( pageView );
			this.jetGen.handleClick( e.getPoint( ).x, e.getPoint( ).y + top );
		}
	}

  	public void setHighlightMode( boolean highlightMode )
	{
		// The value is stored first so the next page view created by loadText or loadContent picks
		// it up.
		this.highlightMode = highlightMode;
		if (this.view == null) return;
		PageView pageView = this.view.getPageView( );
		if (pageView != null)
		{
			pageView.setHighlightMode( highlightMode );
			this.view.repaintView( );
		}
	}

  	public void setHighlightColor( Color color )
	{
		this.highlightColor = color;
		if (this.view == null) return;
		PageView pageView = this.view.getPageView( );
		if (pageView != null)
		{
			pageView.setHighlightColor( color );
			this.view.repaintView( );
		}
	}

  	public void setHighlightTarget( Preferences box )
	{
		this.highlightTarget = box;
		if (this.view == null) return;
		PageView pageView = this.view.getPageView( );
		if (pageView != null)
		{
			pageView.setHighlightTarget( box );
			this.view.repaintView( );
		}
	}

	public void setBackgroundColor( Color color )
	{
		this.backgroundColor = color;
		if (this.view != null) this.view.setBackgroundColor( color );
	}

	public Color getBackgroundColor( ) { return this.backgroundColor; }
}
