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
import javax.swing.SwingUtilities;

import ui.scroll.Notifier;
import ui.scroll.ScrollBar;

//* Plays a whole project as the generated HTML page would: every layer of the project is a page
//* of one LoadingPanel, named by the layer's NAME and loaded from its file; the project's
//* background, scroll bar and drag mode apply, and the user-control layer is the one the scroll
//* bar and dragging move. Used for the project preview and for help.
public class PreviewPanel extends JPanel implements ViewCallback, Notifier, MouseListener, MouseMotionListener
{
	private static final int LOAD_DELAY = 1200;

	private LoadingPanel view = null;
	private ScrollBar scroll = null;
	private Page[] pages = new Page[0];
	private Dimension size = null;

	private boolean dragMode = true;
	private boolean scrollbarActive = true;
	private PageView dragged = null;

	public PreviewPanel( )
	{
		super( new BorderLayout( ) );
	}

	//* Shows the project given as text, or read from projectFile when the text is null.
	//* A project that can't be read shows a message.
	public void setContent( Dimension size, String projectFile, String projectText )
	{
		String[] text = { projectText };
		if (projectFile != null) text[0] = PageParser.readFile( null, projectFile );
		ProjectSettings project = PageParser.parseLayers( text );

		close( );
		removeAll( );
		this.size = size;
		this.view = new LoadingPanel( ) {
			// the project's own commands: another project, and the scroll bar on or off
			public Fragment dispatch( Page page, CellData cell )
			{
				if (cell.code == Fragment.CMD_LOADPROJECT && cell.argument != null)
					loadProject( cell.argument );
				else if (cell.code == Fragment.CMD_SCROLLBAR && ("ON".equals( cell.argument ) || "OFF".equals( cell.argument )))
				{
					scrollbarActive = "ON".equals( cell.argument );
					pageViewChanged( getPageView( ) );
				}
				else return super.dispatch( page, cell );
				return null;
			}
		};
		this.view.setListener( this );
		this.view.addMouseListener( this );
		this.view.addMouseMotionListener( this );
		add( this.view, BorderLayout.CENTER );

		if (project == null || text[0] == null)
		{
			this.view.setMessage( "Cannot read the project " + (projectFile != null ? projectFile : ""), Color.white, Color.black );
			validate( );
			return;
		}
		this.view.setMessage( "Loading...", Color.white, Color.black );
		this.view.setBackgroundColor( project.bgColor );
		this.dragMode = project.dragModeActive;
		this.scrollbarActive = project.scrollbarActive;
		this.scroll = new ScrollBar( 0, project.scrollbarWidth );
		this.scroll.configure( 0, 0, 0, 0, project.scrollbarLeftMargin, project.scrollbarRightMargin, false );
		this.scroll.setColors( project.scrollbarMarginColor, project.scrollbarBgColor, project.scrollbarButtonColor,
			project.scrollbarSliderColor, project.scrollbarLineColor, project.scrollbarArrowColor, project.scrollbarActiveArrowColor );
		this.scroll.setNotifier( this );
		if ("LEFT".equals( project.scrollbarPosition )) setScrollbarSide( 100 );
		else if ("RIGHT".equals( project.scrollbarPosition )) setScrollbarSide( 200 );
		validate( );

		this.pages = new Page[project.layers.size( )];
		for (int i = 0; i < this.pages.length; i++)
		{
			this.pages[i] = new Page( );
			this.pages[i].frame = ((String[])project.layers.elementAt( i ))[0];
		}
		this.view.setPages( this.pages );
		this.view.setUserControlView( null );
		if (project.userControlIndex >= 0 && project.userControlIndex < this.pages.length)
			this.view.setUserControlView( this.pages[project.userControlIndex].renderer );
		for (int i = 0; i < this.pages.length; i++)
		{
			String file = ((String[])project.layers.elementAt( i ))[1];
			if (file != null) this.pages[i].renderer.loadPage( file, this.pages[i].frame, -1 );
		}
		this.view.setBusy( false );
	}

	//* Stops the project.
	public void close( )
	{
		if (this.view != null) this.view.dispose( );
		this.pages = new Page[0];
	}

	private void loadProject( final String file )
	{
		SwingUtilities.invokeLater( new Runnable( ) {
			public void run( )
			{
				setContent( size, file, null );
			}
		} );
	}

	// runs the handler of an event in every layer
	private void runEvent( int kind )
	{
		for (int i = 0; i < this.pages.length; i++)
			if (this.pages[i].renderer != null)
				this.pages[i].renderer.runHandler( this.pages[i].renderer.page, kind );
	}

	// ** ViewCallback **

	public void setCaption( String caption )
	{
	}

	//* Drag mode on.
	public void enableDragMode( )
	{
		this.dragMode = true;
	}

	//* Drag mode off.
	public void disableDragMode( )
	{
		this.dragMode = false;
	}

	//* Places the scroll bar: 100 west, 200 east, anything else hides it.
	public void setScrollbarSide( int side )
	{
		if (this.scroll == null) return;
		remove( this.scroll );
		if (side == 100) add( this.scroll, BorderLayout.WEST );
		else if (side == 200) add( this.scroll, BorderLayout.EAST );
		revalidate( );
	}

	public Component getComponent( )
	{
		return this;
	}

	//* Keeps the scroll bar in step with the user-control layer.
	public void pageViewChanged( PageView pageView )
	{
		if (this.scroll == null) return;
		Dimension viewSize = this.view.getPageSize( pageView );
		if (this.scrollbarActive && viewSize != null)
		{
			this.scroll.setMaximum( this.view.getPageLength( pageView ) );
			this.scroll.setThumbSize( viewSize.height );
			this.scroll.setValue( this.view.getTop( pageView ) );
		}
		else
		{
			this.scroll.setMaximum( 0 );
			this.scroll.setThumbSize( 0 );
			this.scroll.setValue( 0 );
		}
	}

	// ** Notifier **

	public void scrollTo( ScrollBar scroll, long position )
	{
		if (this.scrollbarActive) this.view.setPagePosition( this.view.getPageView( ), (int) position );
	}

	public void startScroll( )
	{
		if (this.scrollbarActive) this.view.setHold( this.view.getPageView( ), true, 0 );
	}

	public void endScroll( )
	{
		if (this.scrollbarActive) this.view.setHold( this.view.getPageView( ), false, LOAD_DELAY );
	}

	public void updateCursor( int position, int cursorType )
	{
		if (getCursor( ).getType( ) != cursorType) setCursor( Cursor.getPredefinedCursor( cursorType ) );
		if (position >= 0 && this.scroll != null && this.scrollbarActive) this.scroll.setValue( position );
	}

	// ** Mouse **

	public void mousePressed( MouseEvent e )
	{
		this.dragged = this.view.pickPage( e.getX( ), e.getY( ), this.dragMode );
		runEvent( Border.MOUSEPRESSED );
	}

	public void mouseDragged( MouseEvent e )
	{
		if (this.dragged != null)
		{
			Point last = this.view.getScrollPoint( );
			int position = this.view.getTop( this.dragged ) + last.y - e.getY( );
			this.view.setPagePosition( this.dragged, Math.max( 0, Math.min( position, this.dragged.maxPosition ) ) );
		}
		this.view.hoverAt( e.getX( ), e.getY( ) );
		this.view.repaintView( );
	}

	public void mouseReleased( MouseEvent e )
	{
		this.view.setHold( this.dragged, false, LOAD_DELAY );
		this.view.setDragDelay( this.dragged, LOAD_DELAY );
		this.dragged = null;
		runEvent( Border.MOUSERELEASED );
	}

	public void mouseMoved( MouseEvent e )
	{
		this.view.hoverAt( e.getX( ), e.getY( ) );
		this.view.repaintView( );
	}

	public void mouseEntered( MouseEvent e )
	{
		this.view.setHovered( true );
		this.view.hoverAt( e.getX( ), e.getY( ) );
		runEvent( Border.MOUSEENTER );
	}

	public void mouseExited( MouseEvent e )
	{
		this.view.setHovered( false );
		runEvent( Border.MOUSEEXIT );
		this.view.repaintView( );
	}

	//* A click on a link runs its commands.
	public void mouseClicked( MouseEvent e )
	{
		if (this.view.linkView != null) this.view.linkView.runFragment( this.view.linkView.hoverFragment );
	}
}
