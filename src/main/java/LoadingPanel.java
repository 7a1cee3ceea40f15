import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

import ui.scroll.Notifier;

//* The canvas that shows the pages of a layer or of a project, one PageView each, painted over
//* the background in the order given (the last on top). It is the ViewHost of its PageViews:
//* it repaints them as they tick, carries out the commands they hand on and tells its listener
//* when the layout changed (pageViewChanged) and which cursor to show (updateCursor).
public class LoadingPanel extends JPanel implements ViewHost
{
	PageView userControlView = null;					// page view moved by the scroll bar and dragging
	PageView linkView = null;					// page view whose link is under the mouse

	private PageView[] views = new PageView[0];
	private ViewCallback listener = null;

	private String message = null;				// shown while busy
	private Color messageBg = Color.black;
	private Color messageFg = Color.white;
	private boolean busy = true;
	private boolean started = false;

	private boolean hovered = false;
	private int mouseX = -1;
	private int mouseY = -1;
	private Point scrollPoint = new Point();

	//* Sets up an empty canvas that lays its pages out again when it is resized.
	public LoadingPanel( )
	{
		setOpaque( true );
		addComponentListener( new ComponentAdapter( ) {
			public void componentResized( ComponentEvent e )
			{
				for (int i = 0; i < views.length; i++)
					if (views[i] != null) views[i].resize( getSize( ) );
				if (listener != null && userControlView != null) listener.pageViewChanged( userControlView );
			}
		} );
	}

	public Component getComponent( )
	{
		return this;
	}

	//* Clears the hover state.
	public void reset( )
	{
		setHovered( false );
	}

	//* Replaces the pages: the old page views are disposed and each page gets a new one, which
	//* also becomes its renderer. A page without a frame gets an empty one, so commands aimed at
	//* another layer reach the host. A null page gives a null page view.
	public synchronized void setPages( Page[] pages )
	{
		dispose( );
		views = new PageView[pages.length];
		for (int i = 0; i < pages.length; i++)
		{
			if (pages[i] == null) continue;
			if (pages[i].frame == null) pages[i].frame = "";
			views[i] = new PageView( this, pages[i], getSize( ), this );
			pages[i].renderer = views[i];
			if (started) views[i].start( 0 );
		}
		if (views.length > 0) userControlView = views[0];
		repaint( );
	}

	public void setUserControlView( PageView pageView )
	{
		this.userControlView = pageView;
	}

	public PageView getPageView( )
	{
		return this.userControlView;
	}

	public Dimension getPageSize( PageView pageView )
	{
		if (pageView == null) return null;
		return pageView.getViewSize( );
	}

	public int getPageLength( PageView pageView )
	{
		if (pageView == null) return -1;
		return pageView.getContentHeight( );
	}

	public int getTop( PageView pageView )
	{
		if (pageView == null) return 0;
		return pageView.getPosition( );
	}

	public void setPagePosition( PageView pageView, int position )
	{
		if (pageView == null) return;
		pageView.setPosition( position );
		repaint( );
	}

	//* Holds or releases every page view.
	public void setHoldState( boolean hold )
	{
		for (int i = 0; i < views.length; i++)
			if (views[i] != null) views[i].setHold( hold, 0 );
	}

	//* Holds the page view, or releases it to wait delay milliseconds before its next step.
	public void setHold( PageView pageView, boolean hold, int delay )
	{
		if (pageView != null) pageView.setHold( hold, delay );
	}

	//* Puts the next automatic step of the page view delay milliseconds off, unless it pauses.
	public void setDragDelay( PageView pageView, int delay )
	{
		if (pageView != null && pageView.deadline != AbstractTicker.NEVER)
			pageView.setDeadline( System.currentTimeMillis( ) + delay );
	}

	//* Returns the page view a drag from (x, y) moves and holds it; null when dragging is off.
	public PageView pickPage( int x, int y, boolean enabled )
	{
		this.scrollPoint = new Point( x, y );
		if (!enabled || this.userControlView == null) return null;
		this.userControlView.setHold( true, 0 );
		return this.userControlView;
	}

	//* The last point of the mouse in the canvas.
	public Point getScrollPoint( )
	{
		return new Point( this.scrollPoint );
	}

	public void hoverAt( int x, int y )
	{
		this.mouseX = x;
		this.mouseY = y;
		this.scrollPoint = new Point( x, y );
	}

	public void setHovered( boolean hovered )
	{
		this.hovered = hovered;
		if (!hovered)
		{
			this.mouseX = -1;
			this.mouseY = -1;
		}
	}

	public void repaintView( )
	{
		repaint( );
	}

	//* Starts the tickers of the page views, and of those the next setPages makes.
	public synchronized void start( )
	{
		this.started = true;
		for (int i = 0; i < views.length; i++)
			if (views[i] != null) views[i].start( 0 );
	}

	//* Lets the tickers step again.
	public void startTicker( )
	{
		for (int i = 0; i < views.length; i++)
			if (views[i] != null) views[i].setPaused( false );
	}

	//* Keeps the tickers where they are.
	public void stopTicker( )
	{
		for (int i = 0; i < views.length; i++)
			if (views[i] != null) views[i].setPaused( true );
	}

	public void setBackgroundColor( Color color )
	{
		setBackground( color );
		repaint( );
	}

	public void setListener( ViewCallback listener )
	{
		this.listener = listener;
	}

	public void setMessage( String message, Color bg, Color fg )
	{
		this.message = message;
		this.messageBg = bg;
		this.messageFg = fg;
		repaint( );
	}

	//* While busy the message is shown instead of the pages.
	public void setBusy( boolean busy )
	{
		this.busy = busy;
		repaint( );
	}

	//* Stops and drops every page view.
	public synchronized void dispose( )
	{
		for (int i = 0; i < views.length; i++)
			if (views[i] != null) views[i].dispose( );
		views = new PageView[0];
		userControlView = null;
		linkView = null;
	}

	private PageView findView( String frame )
	{
		for (int i = 0; i < views.length; i++)
			if (views[i] != null && views[i].page.frame.equals( frame )) return views[i];
		return null;
	}

	//* Carries out a command a page hands on. A command aimed at another layer goes to that
	//* layer's view, or nowhere when there is none; the host's own commands are done here and
	//* never go back to a view.
	public Fragment dispatch( Page page, CellData cell )
	{
		if (cell.target != Fragment.TARGET_SELF && cell.target != Fragment.TARGET_HOST
			&& cell.layer != null && !cell.layer.equals( page.frame ))
		{
			PageView target = findView( cell.layer );
			if (target == null) return null;
			return target.processCommand( cell );
		}
		if (cell.code == Fragment.CMD_SETUSERCONTROL)
		{
			this.userControlView = page.renderer;
			if (listener != null) listener.pageViewChanged( this.userControlView );
		}
		else if (cell.code == Fragment.CMD_SETBGCOLOR)
			setBackgroundColor( PageParser.parseColor( cell.argument, getBackground( ) ) );
		else if (cell.code == Fragment.CMD_DRAGMODE && listener != null)
		{
			if ("OFF".equals( cell.argument )) listener.disableDragMode( );
			else listener.enableDragMode( );
		}
		else if (cell.code == Fragment.CMD_SCROLLBAR && listener != null)
		{
			if ("LEFT".equals( cell.argument )) listener.setScrollbarSide( 100 );
			else if ("RIGHT".equals( cell.argument )) listener.setScrollbarSide( 200 );
			else if ("HIDE".equals( cell.argument )) listener.setScrollbarSide( 300 );
		}
		return null;
	}

	//* A page view has a new page: the listener hears of it when it is the user-control view's.
	public void notifyPage( Page page, int position )
	{
		if (listener != null && page.renderer == this.userControlView) listener.pageViewChanged( this.userControlView );
		repaint( );
	}

	protected void paintComponent( Graphics g )
	{
		PageView hover = null;
		super.paintComponent( g );
		if (this.busy || this.views.length == 0)
		{
			if (this.message != null)
			{
				g.setColor( this.messageBg );
				g.fillRect( 0, 0, getWidth( ), getHeight( ) );
				g.setFont( new Font( "SansSerif", Font.PLAIN, 12 ) );
				FontMetrics metrics = g.getFontMetrics( );
				g.setColor( this.messageFg );
				g.drawString( this.message, (getWidth( ) - metrics.stringWidth( this.message )) / 2, getHeight( ) / 2 );
			}
			if (this.busy) updateCursor( -1, Cursor.WAIT_CURSOR );
			return;
		}
		PageView[] shown = this.views;
		for (int i = 0; i < shown.length; i++)
		{
			if (shown[i] == null) continue;
			Graphics pg = g.create( );
			shown[i].paintPage( pg, shown[i].page, this.hovered, shown[i].getPosition( ), this.mouseX, this.mouseY, false );
			pg.dispose( );
			if (shown[i].hoverFragment != null || shown[i].hoverJsCall != null || shown[i].hoverUrl != null)
				hover = shown[i];
		}
		this.linkView = hover;
		updateCursor( this.userControlView == null ? -1 : getTop( this.userControlView ), hover != null ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR );
	}

	private void updateCursor( int top, int cursor )
	{
		if (this.listener instanceof Notifier) ((Notifier)this.listener).updateCursor( top, cursor );
	}
}
