/*
 * Tests the runtime side end to end: each case writes layer text, parses it into a Page with
 * ArrayUtil.parseFile, and wraps it in a PageView of a given screen size. It then checks the
 * laid-out boxes, the pixels painted into an offscreen image, or the state that running handlers
 * leaves on the view. The common path is parse, then view, then paint, then a hasColor probe of a
 * rectangle. One shared Host stands in for the surrounding window: it supplies the component used
 * for parsing and font metrics and counts notifications and dispatched cells. Because that host is
 * shared, tests read its counters before acting and compare against that baseline.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.junit.Test;

/**
 * The runtime engine: ArrayUtil.parseFile turns layer text into a Page, PageView lays it out,
 * paints it and runs its commands.
 */
public class EngineTest
{
	/** A ViewHost that records what the view hands it. */
	static class Host implements ViewHost
	{
		/**
		 * Passed to parseFile and to every PageView; aSpaceNeverBreaksTheLine also measures text
		 * with its font metrics so a run fills a line exactly.
		 */
		JPanel component = new JPanel();
		/**
		 * Collects each CellData handed to dispatch, in order; commandsAndEventsRun empties it
		 * before checking which cell arrives.
		 */
		Vector dispatched = new Vector();
		/**
		 * Incremented by notifyPage and never reset, so its value carries over from earlier tests.
		 */
		int notified = 0;

		public void repaint() {}
		public void reset() {}
		public Component getComponent() { return component; }
		/**
		 * Records the cell and returns no fragment.
		 */
		public Fragment dispatch(Page page, CellData cell) { dispatched.addElement(cell); return null; }
		public void notifyPage(Page page, int position) { notified++; }
	}

	/**
	 * One host for all tests and all views, so its counters and component are shared across them.
	 */
	static Host host = new Host();

	/**
	 * parseFile reports failure by setting the only slot of the array to null, so a fixture that
	 * does not parse fails here with "parse error"; the frame is set to MAIN only after parsing.
	 */
	static Page parse(String text)
	{
		String[] S = { text };
		Page page = new Page();
		ArrayUtil.parseFile(null, S, page, host.component);
		assertNotNull("parse error", S[0]);
		page.frame = "MAIN";
		return page;
	}

	static PageView view(String text, int width, int height)
	{
		// The width and height given here are what relative Width values and the screen-height
		// spacer tags are measured against in the layout tests.
		return new PageView(host, parse(text), new Dimension(width, height), host.component);
	}

	static BufferedImage paint(PageView view, int scroll)
	{
		// The image is exactly the view size, so every probe coordinate must stay within
		// 0..width-1 and 0..height-1 or getRGB throws.
		BufferedImage image = new BufferedImage(view.getViewSize().width, view.getViewSize().height, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		// Every call through this helper passes -1, -1 and false for the remaining arguments;
		// mouseOnLinkRunsWhenTheLinkIsHovered calls paintPage itself to pass a pointer position
		// instead.
		view.paintPage(g, view.page, false, scroll, -1, -1, false);
		return image;
	}

	/**
	 * Bounds are inclusive on both axes, so hasColor(image, 0, 0, 399, 60, c) scans 400 columns by
	 * 61 rows and returns on the first match; the alpha byte is masked off on both sides before
	 * comparing.
	 */
	static boolean hasColor(BufferedImage image, int x0, int y0, int x1, int y1, Color color)
	{
		for (int x = x0; x <= x1; x++)
			for (int y = y0; y <= y1; y++)
				if ((image.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff)) return true;
		return false;
	}

	static File imageFile(int width, int height) throws Exception
	{
		// Writes a blank image of the requested size to a temporary PNG deleted when the JVM
		// exits; only its dimensions matter, and they come back as imageWidth and imageHeight.
		File file = File.createTempFile("jet", ".png");
		file.deleteOnExit();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	@Test
	public void layerTextBecomesALaidOutPage() throws Exception
	{
		// Lays out the template shared with LayerModelTest in a 400 by 300 view.
		PageView template = view(LayerModelTest.TEMPLATE, 400, 300);
		Page page = template.page;
		assertEquals(AbstractTicker.MODE_SINGLE, page.mode);
		// bottom is an inclusive pixel row, so the content height is one past the last box's
		// bottom.
		assertEquals(page.layoutBoxes[page.layoutBoxes.length - 1].bottom + 1, page.contentHeight);
		assertEquals("HOME", page.labels[0].name);
		// the first container holds three text blocks, stacked
		Preferences box = page.layoutBoxes[1];
		assertEquals(3, box.container.children.length);
		Preferences second = box.container.children[1];
		assertTrue(second.y > box.container.children[0].bottom);
		// Width='80' of BaseWidth 100 on 400 pixels, centered
		assertEquals(40, second.x);
		assertEquals(359, second.right);
		TextBox[] lines = second.textBlock.blocks[0].lines;
		assertTrue(lines.length > 3);
		for (int i = 0; i < lines.length; i++) {
			// Line coordinates are relative to the 320 pixel block, columns 0 to 319, which is why
			// rows stay below 320 and are mirrored against 319.
			assertTrue(lines[i].right < 320);
			// centered text: the space left and right of each row is the same within a pixel
			assertTrue(Math.abs(lines[i].left - (319 - lines[i].right)) <= 1);
			if (i > 0) assertTrue(lines[i].top > lines[i - 1].top);
		}
		// LeftMargin='5', RightMargin='5', TopMargin='20' around the text of the third block
		Preferences third = box.container.children[2];
		assertTrue(third.textBlock.blocks[0].lines[0].left >= 5);
		// The first line starts exactly at TopMargin 20, again measured from the block's top.
		assertEquals(20, third.textBlock.blocks[0].lines[0].top);
		BufferedImage image = paint(template, 0);
		// The title's 0x66ff33 must show somewhere in the top 61 rows.
		assertTrue(hasColor(image, 0, 0, 399, 60, new Color(0x66ff33)));
		// BGTopMargin='20' keeps the yellow background out of the block's first 20 rows: it must
		// appear from y + 21 down and not from y to y + 19.
		assertTrue(hasColor(image, third.x + 1, third.y + 21, third.right - 1, third.bottom - 1, new Color(0xffff66)));
		assertFalse(hasColor(image, third.x + 1, third.y, third.right - 1, third.y + 19, new Color(0xffff66)));

		File logo = imageFile(40, 20);
		// A second layer in a 200 by 100 view covers an image file, a named 20 point font, text
		// colour, a COLUMNS container with a 2 pixel background margin, then a label, a 10 pixel
		// spacer and a commands entry.
		PageView full = view("Images={Logo='" + logo.getPath() + "'};Fonts={Name='BIG';Size='20';Font='Serif'};"
			+ "{BGColor='0x0000ff'; BGMargin='2'; COLUMNS; Font='BIG'; Color='0xff0000';"
			+ " TB={Width='50'; Text='left'} IB={ImageAlignment='Center'; Width='100'; TopMargin='3'; Image='logo'}}"
			+ "LABEL='END';SB='10';Commands={PAUSE='1'};", 200, 100);
		Preferences row = full.page.layoutBoxes[0];
		Preferences text = row.container.children[0];
		Preferences picture = row.container.children[1];
		assertEquals(20, text.textBlock.blocks[0].font.getSize());
		assertEquals(new Color(0xff0000), text.textBlock.blocks[0].color);
		// side by side: the image block starts right of the text block on the same row
		assertEquals(text.right + 1, picture.x);
		assertEquals(text.y, picture.y);
		// The image block reports the 40 by 20 size of the file written above.
		assertEquals(40, picture.imageBlock.imageWidth);
		assertEquals(20, picture.imageBlock.imageHeight);
		// Bottom is y plus TopMargin 3 plus the 20 pixel image height, less one for the inclusive
		// row.
		assertEquals(picture.y + 3 + 20 - 1, picture.bottom);
		// Width is the share of the view up to the right edge of the block
		assertEquals(199, picture.right);
		// ImageAlignment='Center' places the 40 pixel image at (99 - 40) / 2, which truncates to
		// 29.
		assertEquals((99 - 40) / 2, picture.imageBlock.imageX);
		BufferedImage painted = paint(full, 0);
		// Red text must be painted somewhere between the top of the view and the text block's
		// bottom.
		assertTrue(hasColor(painted, 0, 0, 199, text.bottom, new Color(0xff0000)));
		// The container's blue background shows just inside its 2 pixel BGMargin.
		assertTrue(hasColor(painted, 2, 2, 4, 4, Color.blue));
		// Only the 10 pixel spacer adds to the row's height here; the label and the commands entry
		// add none.
		assertEquals(row.bottom + 10 + 1, full.page.contentHeight);
		// the highlight of a selected image block reaches its last column
		full.setHighlightMode(true);
		full.setHighlightColor(Color.magenta);
		full.setHighlightTarget(picture);
		// Only the single column at picture.right is probed, so the highlight has to cover that
		// inclusive edge.
		assertTrue(hasColor(paint(full, 0), picture.right, picture.y, picture.right, picture.bottom, Color.magenta));
	}

	/**
	 * Every event handler gets a distinct command so each can be fired and told apart; the layer
	 * also defines the macro FAST, a label MID between two 400 pixel spacers, a commands block
	 * named STEP, and a link whose commands address another layer and then this one.
	 */
	static final String COMMANDS =
		"ScrollingMode='NORMAL';Init={SPEED='50';DIRECTION='FORWARD';START='2'};"
		+ "MouseEnter={STOP='3'};MouseExit={START='1'};MousePressed={START='3'};MouseReleased={DIRECTION='BACK';SPEED='20'};"
		+ "ReloadRequest={JUMP='mid'};ReloadIndication={PAUSE='5000'};ShowLayer={PAUSE};HideLayer={CONTINUE};"
		+ "LayerResized={SET='FAST';STEP={SPEED='7'};MOUSEONLINK='FAST'};"
		+ "Macros={FAST={SPEED='200'}};"
		+ "{TB={Text='top'}}SB='400';LABEL='MID';SB='400';Commands={Name='STEP';TOP;SPEED='9'};"
		+ "{TB={Commands={LAYER='OTHER';HIDE;LAYER='SELF';SHOW}; ActiveText='link'}}SB='400';";

	@Test
	public void commandsAndEventsRun() throws Exception
	{
		PageView view = view(COMMANDS, 200, 100);
		Page page = view.page;
		// runHandler takes a handler number; going by the effects asserted below, 10 runs Init, 60
		// MouseEnter, 70 MouseExit, 40 MousePressed, 50 MouseReleased, 100 ShowLayer, 80
		// ReloadRequest, 90 ReloadIndication, 110 HideLayer and 120 LayerResized.
		view.runHandler(page, 10);
		assertNotNull("Init starts the ticker", view.ticker);
		assertEquals(50, view.rate);
		assertEquals(AbstractTicker.DIRECTION_UP, view.direction);
		int start = view.getPosition();
		// Gives the ticker thread time to advance; the test only requires the position to have
		// grown.
		Thread.sleep(400);
		assertTrue("the ticker moves forward", view.getPosition() > start);

		view.runHandler(page, 60);
		assertNull("STOP='3' stops it", view.ticker);
		view.runHandler(page, 70);
		// After a stop with priority 3, a start with priority 1 leaves the ticker stopped, while a
		// start with priority 3 runs it again.
		assertNull("START='1' is below the stop priority", view.ticker);
		view.runHandler(page, 40);
		assertNotNull("START='3' reaches it", view.ticker);

		view.runHandler(page, 50);
		assertEquals(AbstractTicker.DIRECTION_DOWN, view.direction);
		assertEquals(20, view.rate);

		view.runHandler(page, 100);
		// PAUSE without a value sets the deadline to NEVER.
		assertEquals(AbstractTicker.NEVER, view.deadline);
		Thread.sleep(200);
		// JUMP='mid' moves to the row of label MID even while paused; that label follows a 400
		// pixel spacer, so its row is above zero.
		view.runHandler(page, 80);
		assertEquals(page.labels[0].row, view.getPosition());
		assertTrue(view.getPosition() > 0);
		view.runHandler(page, 90);
		// PAUSE='5000' puts the deadline about five seconds ahead; the check allows one second of
		// slack.
		assertTrue(view.deadline > System.currentTimeMillis() + 4000);
		view.runHandler(page, 110);
		// CONTINUE resets the deadline to 0.
		assertEquals(0, view.deadline);

		// SET replaces the running handler's own commands, STEP={...} the named block's,
		// MOUSEONLINK='FAST' the handler of that event
		view.runHandler(page, 120);
		// After one run of LayerResized, SET='FAST' has replaced the handler's own commands with
		// the macro's SPEED='200', and STEP={SPEED='7'} has replaced the commands of the block
		// named STEP.
		assertEquals(200, page.handlers.layerResized.commands[0].number);
		Fragment step = page.named[0];
		assertEquals("STEP", step.name);
		assertEquals(7, step.commands[0].number);
		// Updating at the STEP block's row runs its replaced commands, so the rate becomes 7.
		view.update(step.row, view.direction);
		assertEquals(7, view.rate);
		// Running LayerResized again now runs the macro's SPEED='200'.
		view.runHandler(page, 120);
		assertEquals(200, view.rate);
		assertEquals(200, page.handlers.mouseOnLink.commands[0].number);

		// a command for another layer goes to the host; LAYER='SELF' comes back to this one
		host.dispatched.removeAllElements();
		// The link's box is second to last, just before the trailing spacer.
		Preferences link = page.layoutBoxes[page.layoutBoxes.length - 2];
		Fragment commands = link.container.children[0].textBlock.blocks[0].fragment;
		CellData hide = commands.commands[0];
		assertEquals("OTHER", hide.layer);
		// The cell addressed to layer OTHER yields null here, and the host receives that same
		// object.
		assertNull(view.processCommand(hide));
		assertSame(hide, host.dispatched.elementAt(0));
		// The SHOW that follows LAYER='SELF' is the second command and carries target -100.
		assertEquals(-100, commands.commands[1].target);
		// Stops the ticker that Init started.
		view.stop();
	}

	@Test
	public void mouseOnLinkRunsWhenTheLinkIsHovered()
	{
		// The link is the second run of the text block, so the word to hover is the first line of
		// blocks[1].
		PageView view = view("MouseOnLink={SPEED='33'};MouseOffLink={SPEED='44'};{TB={Text='plain '; Commands={JUMP='X'}; ActiveText='link'}}", 200, 100);
		TextBox word = view.page.layoutBoxes[0].container.children[0].textBlock.blocks[1].lines[0];
		int x = word.left + 2;
		int y = word.top + 2;
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		// With the pointer two pixels inside the word, painting runs MouseOnLink (SPEED 33),
		// records the link fragment as hovered and draws the word in yellow.
		view.paintPage(image.getGraphics(), view.page, true, 0, x, y, false);
		assertEquals(33, view.rate);
		assertSame(view.page.layoutBoxes[0].container.children[0].textBlock.blocks[1].fragment, view.hoverFragment);
		assertTrue(hasColor(image, word.left, word.top, word.right, word.bottom, Color.yellow));
		// Moving the pointer to the bottom-right corner, away from the word, runs MouseOffLink
		// (SPEED 44) and clears the hover.
		view.paintPage(image.getGraphics(), view.page, true, 0, 199, 99, false);
		assertEquals(44, view.rate);
		assertNull(view.hoverFragment);
	}

	@Test
	public void aLayerFileLoadsInTheBackground() throws Exception
	{
		// The layer is written to a real temporary file because loadPage is given a path.
		File file = File.createTempFile("layer", ".jet");
		file.deleteOnExit();
		FileWriter out = new FileWriter(file);
		out.write("Init={SPEED='25'};{TB={Text='loaded'}}SB='300';");
		out.close();
		Page empty = new Page();
		empty.frame = "BACK";
		int notified = host.notified;
		// The view starts on an empty page in frame BACK; loadPage replaces view.page once the
		// file has loaded.
		PageView view = new PageView(host, empty, new Dimension(200, 100), host.component);
		view.loadPage(file.getPath(), "BACK", -1);
		// Polls every 50 ms, for at most 100 tries or about 5 seconds, until the page object
		// changes.
		for (int i = 0; i < 100 && view.page == empty; i++) Thread.sleep(50);
		assertNotSame(empty, view.page);
		assertEquals(file.getPath(), view.page.url);
		assertEquals("BACK", view.page.frame);
		assertSame(view, view.page.renderer);
		assertTrue(view.getContentHeight() > 300);
		// Exactly one notification for the load, counted from the shared host's value taken
		// before.
		assertEquals(notified + 1, host.notified);
		assertEquals("Init ran", 25, view.rate);
		assertFalse(view.ready);
	}

	@Test
	public void spacerTagsPlaceTheContentInAScreen()
	{
		// The block is full width with a 20 pixel top margin, so its height falls between 20 and
		// the 100 pixel view height.
		String block = "{TB={Width='100'; TopMargin='20'; Text='x'}}";
		int height = view(block, 200, 100).page.contentHeight;
		assertTrue(height > 20 && height < 100);
		// CENTER pads above and below so the block sits in the middle of one view height
		Page center = view(block + "SB='center';", 200, 100).page;
		assertEquals(100, center.contentHeight);
		// Under CENTER the block becomes layoutBoxes[1], so a padding box comes before it; a 40
		// pixel block would sit at (100 - 40) / 2 = 30.
		assertEquals((100 - height) / 2, center.layoutBoxes[1].y);
		// TOP fills the rest of the view after it, BOTTOM puts the view height minus it above
		Page top = view(block + "SB='top';", 200, 100).page;
		// Under TOP no box precedes the block, which stays at index 0 with y 0, and padding after
		// it fills one view height.
		assertEquals(0, top.layoutBoxes[0].y);
		assertEquals(100, top.contentHeight);
		Page bottom = view(block + "SB='bottom';", 200, 100).page;
		// Under BOTTOM a box of 100 - height precedes the block, which then ends at the bottom of
		// the view.
		assertEquals(100 - height, bottom.layoutBoxes[1].y);
		assertEquals(100, bottom.contentHeight);
		// FULLSCREEN is one view height; CLEARSCREEN less the spacers right before it
		assertEquals(height + 100, view(block + "SB='fullscreen';", 200, 100).page.contentHeight);
		assertEquals(height + 100, view(block + "SB='30';SB='clearscreen';", 200, 100).page.contentHeight);
		assertEquals(height + 30, view(block + "SB='30';", 200, 100).page.contentHeight);
	}

	@Test
	public void containersStackOrSitSideBySide()
	{
		// Three quarter-width children, the last aligned Right.
		String children = "TB={Width='25'; Text='a'} TB={Width='25'; Text='b'} TB={Right; Width='25'; Text='c'}";
		Preferences rows = view("{" + children + "}", 200, 100).page.layoutBoxes[0];
		Preferences columns = view("{COLUMNS; " + children + "}", 200, 100).page.layoutBoxes[0];
		Preferences[] r = rows.container.children;
		Preferences[] c = columns.container.children;
		assertEquals(r[0].bottom + 1, r[1].y);
		assertEquals(r[0].x, r[1].x);
		// In a rows container the Right child ends at the container's right edge, so its x is the
		// container right minus its own right - x span.
		assertEquals(rows.right - (r[2].right - r[2].x), r[2].x);
		// In COLUMNS each child starts one pixel past the previous right edge on the same top,
		// including the Right-aligned one.
		assertEquals(c[0].right + 1, c[1].x);
		assertEquals(c[0].y, c[1].y);
		assertEquals(c[1].right + 1, c[2].x);
	}

	@Test
	public void contentWrapsAroundBelowItsEnd()
	{
		// A 100 pixel view holding a green box followed by a 150 pixel spacer.
		PageView view = view("{BGColor='0x00ff00'; TB={Width='100'; Text='a'}}SB='150';", 100, 100);
		int contentHeight = view.page.contentHeight;
		int boxHeight = view.page.layoutBoxes[0].bottom + 1;
		// scrolled so that the end of the content is in the view: the start shows again below it
		BufferedImage image = paint(view, contentHeight - 50);
		assertTrue(hasColor(image, 0, 50, 99, 50 + boxHeight - 1, Color.green));
		assertFalse(hasColor(image, 0, 0, 99, 49, Color.green));
		// scrolled so that only the last row of the box is left at the top of the view
		assertTrue(hasColor(paint(view, boxHeight - 1), 0, 0, 99, 0, Color.green));
	}

	@Test
	public void textRunsTakeWhatEarlierRunsAndContainersSet()
	{
		// The container sets OffMouseColor blue and font BIG; the text block sets red and
		// underline; each later run keeps what earlier runs set until it is changed.
		Block[] runs = view("Fonts={Name='BIG';Size='20'};{OffMouseColor='0x0000ff'; Font='BIG'; TB={Color='0xff0000'; UnderLine='Yes'; "
			+ "Text='a'; ActiveText='b'; OffMouseColor='0x00ff00'; ActiveText='c'; ActiveText='d'; UnderLine='No'; Text='e'}}", 200, 100)
			.page.layoutBoxes[0].container.children[0].textBlock.blocks;
		// Plain Text runs take Color red; ActiveText runs take the OffMouseColor in force, blue
		// from the container until the block sets green.
		Color[] colors = { Color.red, Color.blue, Color.green, Color.green, Color.red };
		for (int i = 0; i < runs.length; i++) {
			assertEquals("run " + i, colors[i], runs[i].color);
			assertEquals(20, runs[i].font.getSize());
			assertEquals(i < 4, runs[i].underline);
		}
		// An active run gets yellow as its hover colour by default, and a plain run has none.
		assertEquals(Color.yellow, runs[1].hoverColor);
		assertNull(runs[4].hoverColor);
	}

	@Test
	public void aSpaceNeverBreaksTheLine()
	{
		// the first run fills the line exactly; the space that opens the second run does not end
		// the line, and the word after it starts the next line without it
		Block plain = view("{TB={Text='a'}}", 200, 100).page.layoutBoxes[0].container.children[0].textBlock.blocks[0];
		// The width of ten 'a' in the default font becomes the view width, so the first run fills
		// a 100 percent wide block exactly.
		int width = host.component.getFontMetrics(plain.font).stringWidth("aaaaaaaaaa");
		Block[] runs = view("{TB={Width='100'; Text='aaaaaaaaaa'; Text=' bb'}}", width, 100).page.layoutBoxes[0].container.children[0].textBlock.blocks;
		// The second run has a single line holding "bb" without the leading space, starting at
		// left 0 on a lower line.
		assertEquals(1, runs[1].lines.length);
		assertEquals("bb", runs[1].lines[0].text);
		assertEquals(0, runs[1].lines[0].left);
		assertTrue(runs[1].lines[0].top > runs[0].lines[0].top);
	}

	@Test
	public void aParseErrorClearsTheText()
	{
		// Blink is not a keyword the parser knows, so parseFile nulls the slot.
		String[] S = { "TB={Text='a'} Blink='yes';" };
		ArrayUtil.parseFile(null, S, new Page(), host.component);
		assertNull(S[0]);
	}
}
