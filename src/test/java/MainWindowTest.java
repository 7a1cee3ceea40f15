/*
 * Tests the JetGen program through its windows with one shared instance: it is built once before
 * all tests, gets its template reloaded before each test, and has every frame disposed after the
 * last one. Helpers find the viewer's LoadingPanel, paint it into an off-screen image to count
 * pixels of one colour, send mouse events through CanvasTest, and write layer files into the
 * program's folder. Because the instance is shared, a test that holds the viewer still releases
 * the hold before it ends. The last tests start separate JVMs in temporary folders to check
 * quitting, a copied install and a start that cannot build its windows.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ui.scroll.ScrollBar;

/**
 * The program as it starts: JetGen with its layer editor and viewer windows, run on the event
 * thread in the program directory.
 */
public class MainWindowTest
{
	static JetGen jet;

	@BeforeClass
	public static void start()
	{
		// Deleting any session log left from an earlier run lets the shared instance start from
		// the template; the session test writes a log and deletes it again once its second
		// instance has read it.
		new File("jetsession.log").delete();
		jet = new JetGen();
		jet.initialize();
	}

	@Before
	public void template()
	{
		// Reloading before each test gives every test the seven-block template, whatever layer the
		// test before it opened, saved or cleared.
		Ui.edt(() -> jet.loadTemplate());
	}

	@AfterClass
	public static void stop()
	{
		Ui.edt(() -> { for (Frame f : Frame.getFrames()) f.dispose(); });
	}

	static LoadingPanel canvas(JetGen jet)
	{
		// Returns the first LoadingPanel found depth-first below the viewer, or null if there is
		// none.
		return Ui.find(jet.canvas, LoadingPanel.class);
	}

	static BufferedImage paint(LoadingPanel panel)
	{
		// The image takes the panel's current size, so a panel that has not been laid out yet
		// (width or height 0) makes the BufferedImage constructor throw.
		BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		Ui.edt(() -> { Graphics g = image.getGraphics(); panel.paint(g); g.dispose(); });
		return image;
	}

	static int count(BufferedImage image, Color color)
	{
		return CanvasTest.count(image, color);
	}

	static void mouse(LoadingPanel panel, int id, int x, int y)
	{
		CanvasTest.mouse(panel, id, x, y);
	}

	/** Clicks at a point of the layer while the viewer is held at the top. */
	static void click(JetGen jet, int x, int y)
	{
		LoadingPanel panel = canvas(jet);
		mouse(panel, MouseEvent.MOUSE_ENTERED, x, y);
		mouse(panel, MouseEvent.MOUSE_PRESSED, x, y);
		// Putting the page at position 0 between the press and the release holds the viewer at the
		// top, as the helper's comment says, so the release sent at the same x and y meets the
		// layer where the callers measured it.
		Ui.edt(() -> panel.setPagePosition(panel.getPageView(), 0));
		mouse(panel, MouseEvent.MOUSE_RELEASED, x, y);
		mouse(panel, MouseEvent.MOUSE_EXITED, x, y);
	}

	static Object editor(JetGen jet)
	{
		// The first component of the content panel is the open editor; the tests check its class
		// to see which editor a selection brought up.
		return jet.contentPanel.getComponent(0);
	}

	static File layerFile(String name, String text) throws Exception
	{
		// The name is joined directly to the program path, so a later bare name such as "bar.jet"
		// in settings.layerFile refers to the file written here.
		File file = new File(FontUtils.getAppPath() + name);
		PageParser.writeFile(text, null, file.getPath());
		file.deleteOnExit();
		return file;
	}

	@Test
	public void startsWithTheTemplateOrTheLastSession() throws Exception
	{
		assertTrue(jet.mainFrame.isShowing());
		assertTrue(jet.isShowing());
		assertTrue(editor(jet) instanceof TopLevelEditor);
		assertEquals("unnamed", jet.mainFrame.getTitle());
		assertEquals(7, jet.layer.blocks.size());
		LoadingPanel panel = canvas(jet);
		PageView view = panel.getPageView();
		int top = panel.getTop(view);
		// waitFor polls up to 200 times at 50 ms, about ten seconds, so this passes only if the
		// viewer scrolls by itself after starting.
		Ui.waitFor(() -> panel.getTop(view) != top);

		File project = File.createTempFile("session", ".prj");
		project.deleteOnExit();
		PageParser.writeFile("Layer={Name='ONE';File='one.jet'}", null, project.getPath());
		File layer = layerFile("session.jet", "LABEL='START';{TB={Text='from the last session'}}");
		PageParser.writeFile("ProjectFile='" + project.getPath() + "'\nLayerFile='" + layer.getPath() + "'\nWidth='320'\n"
			+ "Height='240'\nBGColor='0x000080'\nSelectionColor='0x00ff00'", null, "jetsession.log");
		// The second instance reads the session log written just above while it initializes, so
		// the log has to exist before this line and is removed right after.
		JetGen again = new JetGen();
		again.initialize();
		new File("jetsession.log").delete();
		assertEquals(project.getPath(), again.project.projectFile);
		// Each entry of the project's layer list is a String array whose first element is the
		// layer name, here ONE from Name='ONE'.
		assertEquals("ONE", ((String[])again.project.layers.elementAt(0))[0]);
		assertEquals(layer.getPath(), again.mainFrame.getTitle());
		// The label and the one braced block of the session layer give two blocks.
		assertEquals(2, again.layer.blocks.size());
		assertEquals(new Dimension(320, 240), again.canvas.getPreferredSize());
		assertEquals(new Color(0x000080), again.bgColorButton.getBackground());
		assertEquals(new Color(0x000080), canvas(again).getBackground());
		// SelectionColor 0x00ff00 is red 0, green 255, blue 0, which equals Color.green.
		assertEquals(Color.green, again.selectionColorButton.getBackground());
		Ui.edt(() -> { again.mainFrame.dispose(); again.dispose(); });
	}

	@Test
	public void viewerControls() throws Exception
	{
		LoadingPanel panel = canvas(jet);
		PageView view = panel.getPageView();
		ScrollBar bar = Ui.find(jet.canvas, ScrollBar.class);
		// startScroll and endScroll bracket the move; moving the bar to 120 puts the viewer's top
		// at 120.
		Ui.edt(() -> { jet.canvas.startScroll(); jet.canvas.scrollTo(bar, 120); });
		assertEquals(120, panel.getTop(view));
		Ui.edt(() -> jet.canvas.endScroll());

		mouse(panel, MouseEvent.MOUSE_PRESSED, 100, 150);
		int top = panel.getTop(view);
		mouse(panel, MouseEvent.MOUSE_DRAGGED, 100, 100);
		// Dragging from y 150 to y 100 moves the pointer 50 pixels up, which moves the top 50
		// pixels further down the page.
		assertEquals(top + 50, panel.getTop(view));
		mouse(panel, MouseEvent.MOUSE_RELEASED, 100, 100);

		// edit mode highlights and hides backgrounds; off, the yellow block background shows
		Color yellow = new Color(0xffff66);
		// The hold keeps the page still at position 0 so that successive paints can be compared;
		// the template starts in edit mode, so one click turns it off and a second click turns it
		// back on.
		Ui.edt(() -> { panel.setHoldState(true); panel.setPagePosition(view, 0); });
		assertEquals(0, count(paint(panel), yellow));
		Ui.edt(() -> jet.editModeBox.doClick());
		assertTrue(count(paint(panel), yellow) > 100);
		Ui.edt(() -> jet.editModeBox.doClick());
		assertEquals(0, count(paint(panel), yellow));

		// The button opens a modal colour chooser, so it runs later on the event thread; edt would
		// block until the dialog closed. The settings change only after OK, hence the wait.
		Ui.later(() -> jet.bgColorButton.doClick());
		Ui.chooseColor(new Color(0x202020));
		Ui.waitFor(() -> new Color(0x202020).equals(jet.settings.bgColor));
		assertEquals(new Color(0x202020), panel.getBackground());
		Ui.later(() -> jet.selectionColorButton.doClick());
		Ui.chooseColor(Color.magenta);
		Ui.waitFor(() -> Color.magenta.equals(jet.settings.selectionColor));

		jet.settings.width = 350;
		jet.settings.height = 280;
		// The resize button applies the width and height set directly in the settings, 350 by 280,
		// to the viewer.
		Ui.edt(() -> jet.resizeButton.doClick());
		assertEquals(new Dimension(350, 280), jet.canvas.getSize());
		Ui.edt(() -> panel.setHoldState(false));

		// the layer's SCROLLBAR commands, met as it scrolls, hide the bar and show it again
		layerFile("bar.jet", "{TB={Text='a'}}Commands={SCROLLBAR='HIDE'};SB='50';Commands={SCROLLBAR='RIGHT'};SB='300';");
		jet.settings.layerFile = "bar.jet";
		Ui.edt(() -> jet.openLayer(false));
		PageView bars = canvas(jet).getPageView();
		// Feeding the viewer the rows of the first and second positioned entries stands for
		// scrolling past the HIDE command and then the RIGHT command.
		Ui.edt(() -> bars.update(bars.page.positioned[0].row, bars.direction));
		assertNull(Ui.find(jet.canvas, ScrollBar.class));
		Ui.edt(() -> bars.update(bars.page.positioned[1].row, bars.direction));
		assertNotNull(Ui.find(jet.canvas, ScrollBar.class));
	}

	@Test
	public void clickingAnItemOpensItsEditor() throws Exception
	{
		LoadingPanel panel = canvas(jet);
		// The layout box stays null until the block is laid out, so the test waits for the
		// reloaded template to be laid out before reading coordinates.
		Ui.waitFor(() -> jet.layer.blocks.size() == 7 && ((Context)jet.layer.blocks.elementAt(1)).layoutBox != null);
		Context box = (Context)jet.layer.blocks.elementAt(1);
		Context text = (Context)box.container.items.elementAt(1);
		Preferences area = text.layoutBox;
		// Clicks halfway across the text's box and 5 pixels below its top; for x 10 and right 110
		// that is x 60.
		click(jet, (area.x + area.right) / 2, area.y + 5);
		assertSame(text, jet.selectedNode);
		assertTrue(editor(jet) instanceof TextBlockEditor);
		Ui.edt(() -> { panel.setHoldState(true); panel.setPagePosition(panel.getPageView(), 0); });
		BufferedImage image = paint(panel);
		ImageIO.write(image, "png", new File("../selected.png"));
		// A selection outline should cover more than ten rows of the box's width, so a box 100
		// wide needs over 1000 pixels of the selection colour.
		assertTrue(count(image, jet.settings.selectionColor) > (area.right - area.x) * 10);

		// inside the container but beside its blocks; the layer editor's commit put its own copy
		// of the container into the layer
		Context copy = (Context)jet.layer.blocks.elementAt(1);
		assertSame(box.container, copy.container);
		Preferences outer = copy.layoutBox;
		// One pixel inside the lower-left corner of the container's box misses both of its blocks.
		click(jet, outer.x + 1, outer.bottom - 1);
		assertSame(copy, jet.selectedNode);
		assertTrue(editor(jet) instanceof ContainerEditor);

		// empty space drops the selection and the highlight; the open editor stays
		click(jet, 200, 5);
		assertNull(jet.selectedNode);
		// Ui.get reads the field declared on the viewer's own class by reflection, so a field of
		// that name only in a superclass would throw.
		assertNull(Ui.get(jet.canvas, "highlightTarget"));
		assertTrue(editor(jet) instanceof ContainerEditor);

		layerFile("images.jet", "Images={Pic='../test-classes/pic.png'};{IB={Image='pic'}}");
		BufferedImage pic = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		// The picture is written before the layer is opened so that the relative path in Images
		// names an existing file when it loads.
		ImageIO.write(pic, "png", new File("../test-classes/pic.png"));
		jet.settings.layerFile = "images.jet";
		Ui.edt(() -> jet.openLayer(false));
		Context block = (Context)((Context)jet.layer.blocks.elementAt(0)).container.items.elementAt(0);
		Ui.waitFor(() -> block.layoutBox != null);
		click(jet, block.layoutBox.x + 5, block.layoutBox.y + 5);
		assertSame(block, jet.selectedNode);
		assertTrue(editor(jet) instanceof ImageBlockEditor);
		Ui.edt(() -> panel.setHoldState(false));
	}

	@Test
	public void newOpenAndSaveLayerThroughTheButtons() throws Exception
	{
		// With nothing selected the top-level editor is shown, and it holds the Load, Save and New
		// buttons.
		Ui.edt(() -> jet.selectNode(null, false));
		TopLevelEditor editor = (TopLevelEditor)editor(jet);
		File file = layerFile("opened.jet", "LABEL='OPENED';{TB={Text='opened layer'}}SB='10';");
		Ui.later(() -> Ui.button(editor, "LoadLayer").doClick());
		Ui.choose(file);
		Ui.waitFor(() -> "opened.jet".equals(jet.settings.layerFile));
		// Label, text container and SB give three blocks.
		assertEquals(3, jet.layer.blocks.size());
		assertEquals("opened.jet", jet.mainFrame.getTitle());

		TopLevelEditor opened = (TopLevelEditor)editor(jet);
		File saved = new File(FontUtils.getAppPath() + "saved.jet");
		// Deleting the file first means that saved.exists() can only turn true through this save.
		saved.delete();
		saved.deleteOnExit();
		Ui.later(() -> Ui.button(opened, "SaveLayer").doClick());
		// the extension is added
		Ui.choose(new File(FontUtils.getAppPath() + "saved"));
		Ui.waitFor(() -> saved.exists());
		assertEquals("saved.jet", jet.settings.layerFile);
		// What was saved must equal what serialising the current layer gives now.
		assertEquals(new LayerSerializer(jet.layer.blocks, jet.layer).serialize(),
			PageParser.readFile(null, "saved.jet"));

		Ui.later(() -> Ui.button(opened, "NewLayer").doClick());
		// Answers Yes in the confirmation dialog that the New button opens.
		Ui.answer("Yes");
		Ui.waitFor(() -> jet.layer.blocks.size() == 0);
		assertEquals("unnamed", jet.mainFrame.getTitle());
	}

	@Test
	public void infoAndHelp() throws Exception
	{
		Ui.edt(() -> jet.selectNode(null, false));
		Ui.later(() -> Ui.button((TopLevelEditor)editor(jet), "InfoButton").doClick());
		// window() returns the newest showing window that matches, waiting up to about ten seconds
		// for it.
		JDialog info = (JDialog)Ui.window(w -> w instanceof JDialog && "JetGen info".equals(((JDialog)w).getTitle()));
		Ui.edt(() -> info.dispose());

		layerFile("help.jet", "{TB={Text='a'} IB={}}");
		jet.settings.layerFile = "help.jet";
		Ui.edt(() -> jet.openLayer(false));
		Context box = (Context)jet.layer.blocks.elementAt(0);
		// A null node selects the layer editor; the nodes and the titles are paired by index.
		Context[] nodes = { null, box, (Context)box.container.items.elementAt(0), (Context)box.container.items.elementAt(1) };
		String[] titles = { "The Layer Editor", "The Container Editor", "The Text Block Editor", "The Image Block Editor" };
		for (int i = 0; i < nodes.length; i++) {
			Context node = nodes[i];
			Ui.edt(() -> jet.selectNode(node, false));
			Ui.edt(() -> Ui.button(jet.contentPanel, "HelpButton").doClick());
			assertTrue(jet.helpFrame.isShowing());
			LoadingPanel help = Ui.find(jet.helpPanel, LoadingPanel.class);
			// Waits until the help page has a view with content, since it loads after the button
			// is clicked.
			Ui.waitFor(() -> help.getPageView() != null && help.getPageView().getContentHeight() > 0);
			assertEquals("HELP", help.getPageView().page.frame);
			// The first text block of the first child of the second layout box holds the editor's
			// help title.
			Block first = help.getPageView().page.layoutBoxes[1].container.children[0].textBlock.blocks[0];
			assertEquals(titles[i], first.text);
		}
	}

	static File quit(String... args) throws Exception
	{
		// A new temporary working directory keeps the log and pages written on quitting apart from
		// the program's own folder.
		File dir = java.nio.file.Files.createTempDirectory("jetgen").toFile();
		String jvm = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		java.util.List<String> command = new java.util.ArrayList<String>(java.util.Arrays.asList(
			jvm, "-cp", System.getProperty("java.class.path"), "ExitDriver"));
		command.addAll(java.util.Arrays.asList(args));
		Process process = new ProcessBuilder(command).directory(dir).inheritIO().start();
		// The child gets 60 seconds to end, and only exit code 0 passes.
		assertTrue(process.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
		return dir;
	}

	/** The program, copied into a new folder whose name holds a space. */
	static File install() throws Exception
	{
		java.nio.file.Path from = new File(FontUtils.getAppPath()).toPath();
		// The folder name holds a space, so path handling gets tested on it.
		java.nio.file.Path to = java.nio.file.Files.createTempDirectory("jet gen");
		try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(from)) {
			// Files.walk lists each directory before its contents, and copying a directory creates
			// it empty, so parents exist before their files are copied; the root is skipped
			// because it already exists.
			for (java.nio.file.Path file : (Iterable<java.nio.file.Path>)files::iterator)
				if (!file.equals(from)) java.nio.file.Files.copy(file, to.resolve(from.relativize(file).toString()));
		}
		return to.toFile();
	}

	/** Prints the path the program makes of a file, as its choosers do. */
	public static class RelativePath
	{
		public static void main(String[] args)
		{
			// Prints without a newline, so the test can compare the whole output with the expected
			// name.
			System.out.print(FontUtils.toRelativePath(new File(args[0]).getAbsolutePath()));
		}
	}

	static Process start(File dir, String main, String... args) throws Exception
	{
		java.util.List<String> command = new java.util.ArrayList<String>(java.util.Arrays.asList(
			System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-cp", dir.getPath() + File.pathSeparator + new File("../test-classes").getAbsolutePath(), main));
		command.addAll(java.util.Arrays.asList(args));
		// Merging the error stream into the output lets the tests read an exception's text from
		// one stream.
		return new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
	}

	@Test
	public void aCopyInAnotherFolderRunsFromThere() throws Exception
	{
		// a file in the program's folder is the program's own, though the folder's name has a space
		File dir = install();
		Process path = start(dir, "MainWindowTest$RelativePath", new File(dir, "layer.jet").getPath());
		assertTrue(path.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
		// The \A delimiter reads the whole output as one token; a file inside the copied folder
		// comes back as the bare name.
		assertEquals("layer.jet", new java.util.Scanner(path.getInputStream()).useDelimiter("\\A").next());

		// without a tool bar icon the windows cannot be built: the program says why and ends
		new File(dir, "icons/add_label.gif").delete();
		Process broken = start(dir, "JetGen");
		assertTrue(broken.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
		// Exit code 1 and an exception in the output show that the program reported why it
		// stopped.
		assertEquals(1, broken.exitValue());
		assertTrue(new java.util.Scanner(broken.getInputStream()).useDelimiter("\\A").next().indexOf("Exception") >= 0);
	}

	@Test
	public void quittingWritesTheSessionAndThePages() throws Exception
	{
		// demo.prj is passed as the program's argument; the session log then records it, with the
		// layer left unnamed.
		File dir = quit("demo.prj");
		String[] log = { PageParser.readFile(dir.getPath() + File.separator, "jetsession.log") };
		Background session = PageParser.parseSettings(log);
		assertNotNull(log[0]);
		assertEquals("demo.prj", session.projectFile);
		assertEquals("unnamed", session.layerFile);
		String page = PageParser.readFile(dir.getPath() + File.separator, "jetindex.html");
		String script = PageParser.readFile(dir.getPath() + File.separator, "jetjsindex.html");
		assertTrue(page.indexOf("<PARAM NAME=ProjectFile VALUE=\"demo.prj\">") > 0);
		// Only the script page carries MAYSCRIPT.
		assertTrue(page.indexOf("MAYSCRIPT") < 0);
		assertTrue(script.indexOf(" MAYSCRIPT>") > 0);

		// Without a project argument the session log is still written but no index page is.
		dir = quit();
		assertTrue(new File(dir, "jetsession.log").exists());
		assertFalse(new File(dir, "jetindex.html").exists());
	}
}
