/*
 * Drives the scrolling canvas, its scroll bar and the project player, mostly on the event thread
 * through Ui.edt, and checks what they show and report. Layers are written to temporary files or
 * parsed from text, a player or canvas is started, and the asserts read scroll tops, listener
 * fields and pixel counts from off-screen paints. Several checks rely on the ticker, so a sleep
 * between two reads of a scroll top shows whether the view moved or was held. The last test needs
 * no window and checks only how the bar clamps its value.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.Test;

import ui.scroll.Notifier;
import ui.scroll.ScrollBar;

/**
 * The canvas (LoadingPanel), its scroll bar and the project player (PreviewPanel).
 */
public class CanvasTest
{
	/** A listener that records what the canvas tells it. */
	static class Listener implements ViewCallback, Notifier
	{
		/**
		 * Counts pageViewChanged calls, so a resize can be checked to report exactly once.
		 */
		int events = 0;
		/**
		 * Starts at -1, which is neither Cursor.DEFAULT_CURSOR nor Cursor.WAIT_CURSOR, so the
		 * cursor asserts pass only once updateCursor has run.
		 */
		int cursor = -1;
		int position = -2;
		/**
		 * Set through setScrollbarSide; commandsAreRoutedByLayer expects 100 after
		 * SCROLLBAR='LEFT'.
		 */
		int side = 0;
		/**
		 * Starts true, so assertFalse can pass only if disableDragMode ran.
		 */
		boolean dragMode = true;

		public void setCaption(String caption) {}
		public void enableDragMode() { dragMode = true; }
		public void disableDragMode() { dragMode = false; }
		public void setScrollbarSide(int side) { this.side = side; }
		public void repaint() {}
		public void show() {}
		public void hide() {}
		public void setLocation(int x, int y) {}
		public void pageViewChanged(PageView view) { events++; }
		public Component getComponent() { return null; }
		/**
		 * The Notifier scroll calls are ignored; only updateCursor is recorded.
		 */
		public void scrollTo(ScrollBar scroll, long position) {}
		public void startScroll() {}
		public void endScroll() {}
		public void updateCursor(int position, int cursorType) { this.position = position; this.cursor = cursorType; }
	}

	/**
	 * Writes the text to a .jet file that is deleted when the JVM exits; previewPlaysAProject puts
	 * its path into the project text.
	 */
	static File write(String text) throws Exception
	{
		File file = File.createTempFile("layer", ".jet");
		file.deleteOnExit();
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
		return file;
	}

	/**
	 * Paints the component into an RGB image of its current size without any screen; a width or
	 * height of 0 makes the BufferedImage constructor throw, so each caller sizes the component
	 * first.
	 */
	static BufferedImage shot(Component component)
	{
		BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		component.paint(g);
		g.dispose();
		return image;
	}

	/**
	 * Compares only the RGB bits through the 0xffffff mask, so alpha is ignored; Color.yellow, for
	 * example, matches the project's slider colour 0xffff00.
	 */
	static int count(BufferedImage image, Color color)
	{
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if ((image.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff)) n++;
		return n;
	}

	static void mouse(Component c, int id, int x, int y)
	{
		// A button-1 event at (x, y) with one click and no modifiers, dispatched on the event
		// thread so the canvas listeners handle it as they would a real press.
		Ui.edt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	/**
	 * Each page's frame is named L plus its index, which is how LAYER='L1' in
	 * commandsAreRoutedByLayer addresses the second page.
	 */
	static Page[] pages(String... texts)
	{
		Page[] pages = new Page[texts.length];
		for (int i = 0; i < texts.length; i++) {
			pages[i] = EngineTest.parse(texts[i]);
			pages[i].frame = "L" + i;
		}
		return pages;
	}

	/**
	 * One text block followed by a 600 pixel space block gives a layer taller than the 100 or 150
	 * pixel canvases, so it has room to scroll.
	 */
	static final String TALL = "{TB={Width='100'; Text='tall'}}SB='600';";

	@Test
	public void previewPlaysAProject() throws Exception
	{
		// The back layer starts scrolling at speed 50 and sets the canvas background to green; its
		// own blue background lets a later paint show whether it is hidden.
		File back = write("Init={SPEED='50';START;SETBGCOLOR='0x00ff00'};"
			+ "{BGColor='0x0000ff'; BGMargin='0'; TB={Width='100'; Text='back layer'}}SB='600';");
		// The front layer also starts scrolling, and its MousePressed handler hides the back
		// layer, which the press later in this test sets off.
		File front = write("Init={SPEED='50';START};MousePressed={LAYER='BACK';HIDE};"
			+ "SB='100';{BGColor='0xff0000'; TB={Width='50'; Text='front layer'}}SB='800';");
		// Back is listed first and front gets UserControl, so front is the view the canvas returns
		// and the bar drives; RIGHT puts the bar at BorderLayout.EAST, where it is read below.
		String project = "BGColor='0x000000'\nDragMode='ON'\nScrollbarPosition='RIGHT'\nScrollbarWidth='15'\n"
			+ "ScrollbarSliderColor='0xffff00'\n"
			+ "Layer={\nName='back'\nFile='" + back.getPath() + "'\n}\n"
			+ "Layer={\nName='front'\nFile='" + front.getPath() + "'\nUserControl\n}";
		PreviewPanel preview = new PreviewPanel();
		JFrame frame = new JFrame("Project Preview");
		Ui.edt(() -> {
			preview.setPreferredSize(new Dimension(300, 200));
			frame.getContentPane().add(preview);
			frame.pack();
			frame.setVisible(true);
			preview.setContent(new Dimension(300, 200), null, project);
		});
		LoadingPanel canvas = (LoadingPanel)((java.awt.BorderLayout)preview.getLayout()).getLayoutComponent(java.awt.BorderLayout.CENTER);
		ScrollBar bar = (ScrollBar)((java.awt.BorderLayout)preview.getLayout()).getLayoutComponent(java.awt.BorderLayout.EAST);
		assertNotNull(bar);
		PageView user = canvas.getPageView();
		// Loading is not finished on return, so the test waits until the front layer is taller
		// than its 800 pixel space block.
		Ui.waitFor(() -> user.getContentHeight() > 800);
		assertEquals("FRONT", user.page.frame);
		// Green comes from the back layer's SETBGCOLOR, which shows that its Init ran.
		Ui.waitFor(() -> Color.green.equals(canvas.getBackground()));
		// both layers scroll by their own Init
		int[] before = { canvas.getTop(user), 0 };
		// The back layer's view is taken from the panel's pages field; index 0 is the first Layer
		// entry.
		PageView other = ((Page[])Ui.get(preview, "pages"))[0].renderer;
		before[1] = canvas.getTop(other);
		// Half a second of ticker time must move both tops, because each layer runs START from its
		// own Init.
		Thread.sleep(500);
		assertTrue(canvas.getTop(user) != before[0]);
		assertTrue(canvas.getTop(other) != before[1]);

		BufferedImage image = shot(frame.getContentPane());
		// The image is also written one directory above the working directory; only its yellow
		// pixel count is asserted.
		ImageIO.write(image, "png", new File("../preview.png"));
		assertTrue(count(image, Color.yellow) > 0);

		// the scroll bar moves the user-control layer
		Ui.edt(() -> { preview.startScroll(); preview.scrollTo(bar, 300); });
		assertEquals(300, canvas.getTop(user));
		Ui.edt(() -> preview.endScroll());
		// dragging moves it too, and the press hides the back layer
		mouse(canvas, MouseEvent.MOUSE_PRESSED, 100, 150);
		int top = canvas.getTop(user);
		mouse(canvas, MouseEvent.MOUSE_DRAGGED, 100, 110);
		assertEquals(top + 40, canvas.getTop(user));
		mouse(canvas, MouseEvent.MOUSE_RELEASED, 100, 110);
		// Both views are moved so the back layer's top would be on screen; with no blue pixel
		// painted, the earlier press must have hidden it.
		Ui.edt(() -> user.setPosition(user.getContentHeight() - 200));
		other.setPosition(0);
		BufferedImage hidden = shot(canvas);
		assertEquals(0, count(hidden, Color.blue));
		Ui.edt(() -> { preview.close(); frame.dispose(); });
	}

	@Test
	public void helpIsAProjectAndAMissingOneShowsAMessage() throws Exception
	{
		PreviewPanel help = new PreviewPanel();
		Ui.edt(() -> {
			help.setSize(550, 450);
			// With a null project text, setContent loads the named project file instead.
			help.setContent(new Dimension(550, 450), "help/texteditor.prj", null);
			help.doLayout();
		});
		LoadingPanel canvas = (LoadingPanel)help.getComponent(0);
		// 539 is the panel's 550 less the 11 pixel default width of the ScrollBar with no margins,
		// set by hand because the panel is not in a shown window.
		Ui.edt(() -> canvas.setSize(539, 450));
		PageView view = canvas.getPageView();
		Ui.waitFor(() -> view.getContentHeight() > 450);
		int top = canvas.getTop(view);
		Thread.sleep(500);
		// The help project scrolls by itself within half a second.
		assertTrue(canvas.getTop(view) > top);
		assertTrue(count(shot(canvas), Color.black) > 100);

		// A project file that cannot be found leaves the canvas with no page view, yet it still
		// paints more than 20 black pixels of its message.
		PreviewPanel missing = new PreviewPanel();
		Ui.edt(() -> {
			missing.setSize(300, 200);
			missing.setContent(new Dimension(300, 200), "help/none.prj", null);
			missing.doLayout();
		});
		LoadingPanel empty = (LoadingPanel)missing.getComponent(0);
		assertNull(empty.getPageView());
		assertTrue(count(shot(empty), Color.black) > 20);
		help.close();
	}

	@Test
	public void canvasScrollsHoldsAndReports() throws Exception
	{
		Listener listener = new Listener();
		LoadingPanel canvas = new LoadingPanel();
		canvas.setSize(200, 100);
		canvas.setListener(listener);
		// start runs the ticker, and setBusy(false) clears the busy state that later brings the
		// wait cursor.
		canvas.start();
		canvas.setPages(pages(TALL));
		canvas.setBusy(false);
		PageView view = canvas.getPageView();
		int top = canvas.getTop(view);
		Thread.sleep(300);
		assertTrue("scrolls by its ticker", canvas.getTop(view) > top);

		// A pick with true at a point on the page returns that view and holds it: after a short
		// settle, two reads 300 ms apart must match.
		assertSame(view, canvas.pickPage(10, 10, true));
		Thread.sleep(200);
		top = canvas.getTop(view);
		Thread.sleep(300);
		assertEquals("held", top, canvas.getTop(view));
		// setPagePosition still moves a held view, to exactly 250.
		canvas.setPagePosition(view, 250);
		assertEquals(250, canvas.getTop(view));
		// Releasing with pickPage(false) returns null, and setHold(view, false, 0) lets the ticker
		// move the view past 250 again.
		assertNull(canvas.pickPage(10, 10, false));
		canvas.setHold(view, false, 0);
		Thread.sleep(300);
		assertTrue(canvas.getTop(view) > 250);

		int events = listener.events;
		// The resize event is dispatched directly so the canvas handles it before the asserts; the
		// page then takes the 150 pixel height and the listener hears exactly one pageViewChanged.
		canvas.setSize(200, 150);
		canvas.dispatchEvent(new java.awt.event.ComponentEvent(canvas, java.awt.event.ComponentEvent.COMPONENT_RESIZED));
		assertEquals(150, canvas.getPageSize(view).height);
		assertEquals(events + 1, listener.events);
		// Painting reports the cursor and scroll position through updateCursor; the position is
		// checked to within 30 pixels because the ticker keeps moving.
		shot(canvas);
		assertEquals(Cursor.DEFAULT_CURSOR, listener.cursor);
		assertEquals(canvas.getTop(view), listener.position, 30);
		canvas.setBusy(true);
		shot(canvas);
		assertEquals(Cursor.WAIT_CURSOR, listener.cursor);
		canvas.dispose();
	}

	@Test
	public void commandsAreRoutedByLayer() throws Exception
	{
		Listener listener = new Listener();
		LoadingPanel canvas = new LoadingPanel();
		canvas.setSize(200, 100);
		canvas.setListener(listener);
		// MouseEnter sets SPEED on L1, on the page itself and on a name that matches no page;
		// MouseExit gives L1 user control, and MousePressed takes it back, turns drag mode off and
		// moves the bar left.
		Page[] pages = pages("MouseEnter={LAYER='L1';SPEED='11';LAYER='SELF';SPEED='22';LAYER='NOWHERE';SPEED='33'};"
			+ "MouseExit={LAYER='L1';SETUSERCONTROL};MousePressed={SETUSERCONTROL;DRAGMODE='OFF';SCROLLBAR='LEFT'}" + TALL, TALL);
		canvas.setPages(pages);
		PageView first = pages[0].renderer;
		PageView second = pages[1].renderer;
		// Handlers are run by event code; the asserts show that 60 runs MouseEnter, 70 MouseExit
		// and 40 MousePressed.
		first.runHandler(first.page, 60);
		// The 33 meant for NOWHERE reaches neither page, so each keeps the rate aimed at it.
		assertEquals(22, first.rate);
		assertEquals(11, second.rate);
		// SETUSERCONTROL aimed at another layer comes back to the host once, from that layer
		first.runHandler(first.page, 70);
		assertSame(second, canvas.getPageView());
		first.runHandler(first.page, 40);
		assertSame(first, canvas.getPageView());
		assertFalse(listener.dragMode);
		assertEquals(100, listener.side);
	}

	@Test
	public void theScrollBarKeepsItsValueInRange()
	{
		ScrollBar bar = new ScrollBar(0, 11);
		bar.setMaximum(100);
		bar.setThumbSize(30);
		// With maximum 100 and thumb 30 the limit is 100 - 30 = 70, so 500 clamps to 70 and -5 to
		// 0.
		bar.setValue(500);
		assertEquals(70, bar.getValue());
		bar.setValue(-5);
		assertEquals(0, bar.getValue());
		bar.setValue(50);
		// A thumb of 80 drops the limit to 20, and setThumbSize clamps the stored 50 down to 20.
		bar.setThumbSize(80);
		assertEquals(20, bar.getValue());
	}
}
