import java.awt.Component;
import java.net.URL;

class FileLoader extends Thread
{
	private Component owner = null;
	private URL url = null;
	private String fileName = null;
	private String frame = null;
	private PageView view = null;

	private Page startPage = null;
	private int timeout = -1;
	private long deadline = -1;

	/* Constructor */

	public FileLoader( String fileName, String frame, URL url, int timeout, PageView view, Component owner )
	{
		// The page is captured at construction so run can tell when the view has since moved to
		// another page.
		this.startPage = view.page;
		this.view = view;
		this.fileName = fileName;
		this.frame = frame;
		this.url = url;
		this.owner = owner;
		this.timeout = timeout;
		if (timeout > 0)
		{
			// Only the deadline is clamped to at least five seconds; the timeout field keeps the
			// value passed in. A timeout of 2 gives a deadline 5000 ms ahead. Zero or less leaves
			// the deadline at -1, so run stops waiting at once.
			if (timeout < 5) timeout = 5;
			this.deadline = System.currentTimeMillis( ) + (timeout * 1000);
		}
		// The thread starts only when file name, view and owner are all set; otherwise run never
		// executes.
		if (this.fileName == null) return;
		if (this.view == null) return;
		if (this.owner == null) return;
		this.start( );
	}

	/* Initiate read and parsing process */

	public void run( )
	{
		Page page = null;
		String[] strings = new String[1];
		strings[0] = null;

		this.setPriority( Thread.MIN_PRIORITY );

		// wait until the deadline passes, the view is disposed or the page changes

		while (!view.disposed)
		{
			// The page changed while waiting, so this load is stale and is dropped.
			if (this.startPage != view.page) return;
			if (this.deadline <= System.currentTimeMillis( )) break;
			try { Thread.sleep( 1000 ); }
			catch (InterruptedException e) { }
		}
		// Another load already holds or finished the view, so this one yields.
		if (view.ready) return;
		if (view.disposed) return;
		if (this.startPage != view.page) return;

		// Ready is claimed before reading and released on each failure, so a later loader can try
		// again.
		view.ready = true;
		view.runHandler( this.startPage, Border.RELOADREQUEST );

		page = new Page( );
		page.url = this.fileName;
		page.frame = this.frame;
		page.renderer = view;

		// read the file

		if (url != null)
			strings[0] = ArrayUtil.readFile( this.url,this.fileName );
		else
			strings[0] = PageParser.readFile( null, this.fileName );
		if (strings[0] == null)
		{
			view.ready = false;
			System.out.println( "error reading file: "+this.fileName );
			return;
		}

		if (view.disposed) return;

		// parse the file contents into the page

		if (url != null)
			ArrayUtil.parseFile( this.url, strings, page, this.owner );
		else
		    ArrayUtil.parseFile( null, strings, page, this.owner );
		// parseFile reports failure by setting the shared slot to null; the one-element array
		// carries the text in and the status out.
		if (strings[0] == null)
		{
			view.ready = false;
			System.out.println( "error parsing file: "+this.fileName );
			return;
		}
		if (view.disposed) return;
		// Checked again because the view's page may have changed during the read and parse.
		if (this.startPage != view.page) return;

		view.setPage( page );

		return;
	}
}
