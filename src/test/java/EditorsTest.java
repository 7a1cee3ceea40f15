/*
 * Drives each layer editor and dialog of the main window through the action commands its buttons
 * send, then checks the edited layer, the page the viewer shows and the text of the file saved
 * from it. The main window is started once for the class, and every test begins from a freshly
 * loaded template. open writes and loads a layer, entry reads a top-level block of the layer,
 * viewed reads the viewer's page, and save writes the layer through the Save button and a file
 * chooser. Actions that open a dialog run through Ui.later, so the test thread can go on to answer
 * it with Ui.choose, Ui.chooseColor or Ui.answer.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.util.Vector;

import javax.swing.JDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every editor and dialog, driven through its own actions on the event thread: the change
 * reaches the layer, the viewer and the saved file.
 */
public class EditorsTest
{
	/**
	 * The shared main window, taken from MainWindowTest once for all tests.
	 */
	static JetGen jet;

	@BeforeClass
	public static void start()
	{
		MainWindowTest.start();
		jet = MainWindowTest.jet;
	}

	@AfterClass
	public static void stop()
	{
		MainWindowTest.stop();
	}

	@Before
	public void template()
	{
		// The template's first row is the label HOME, which layerEditor relies on.
		Ui.edt(() -> jet.loadTemplate());
	}

	static Object editor()
	{
		// The current editor is the first child of the content panel; selecting a node or loading
		// a layer replaces it, so callers fetch it again after such a step.
		return jet.contentPanel.getComponent(0);
	}

	static void act(Object editor, String command)
	{
		// Sends the command string to the editor as an action event, as its button would.
		Ui.act((java.awt.event.ActionListener)editor, command);
	}

	/** The layer as the viewer shows it now. */
	static Page viewed()
	{
		// Reads what the viewer shows, so the checks see what apply pushed to the view and not
		// only the editor's copy.
		return MainWindowTest.canvas(jet).getPageView().page;
	}

	/** Saves the layer through the Save button and returns the file's text. */
	static String save()
	{
		// The old file is deleted first, so waitFor sees the new save and not a leftover one.
		File file = new File(FontUtils.getAppPath() + "edited.jet");
		file.delete();
		file.deleteOnExit();
		// saveLayer opens a chooser, so it runs later on the event thread while Ui.choose picks
		// the file.
		Ui.later(() -> jet.saveLayer());
		Ui.choose(file);
		Ui.waitFor(() -> file.exists());
		return PageParser.readFile(null, "edited.jet");
	}

	static Context entry(int i)
	{
		// A top-level block as the layer stores it; editors change these only when they apply.
		return (Context)jet.layer.blocks.elementAt(i);
	}

	static void open(String text)
	{
		File file = new File(FontUtils.getAppPath() + "opened.jet");
		file.deleteOnExit();
		// The layer file name is set in settings before openLayer(false) loads it, so each test
		// can start from its own text.
		PageParser.writeFile(text, null, file.getPath());
		jet.settings.layerFile = "opened.jet";
		Ui.edt(() -> jet.openLayer(false));
	}

	@Test
	public void layerEditor()
	{
		TopLevelEditor top = (TopLevelEditor)editor();
		// The editor's working rows, kept apart from jet.layer.blocks until Apply.
		Vector blocks = Ui.get(top, "blocks");
		// the label HOME is selected; a container, a label, a space block and commands go after it
		act(top, "NewContainerBlock");
		act(top, "NewLabel");
		Ui.type(top, "nameField", "second");
		act(top, "NewSpaceBlock");
		Ui.pick(top, "spaceCombo", "FULLSCREEN");
		act(top, "NewCommandBlock");
		CommandEditor commands = Ui.get(top, "blockEditor");
		// the new sequence has no list yet: Move Down does nothing
		act(commands, "MoveDownCommand");
		Ui.pick(commands, "availableCommandList", CommandEditor.scrollingSpeedName);
		act(commands, "AddCommand");
		Ui.type(commands, "valueField", "77");
		act(top, "NewSpaceBlock");
		Ui.type(top, "sizeField", "15");
		// The template's seven rows plus the five new ones make twelve.
		assertEquals(12, blocks.size());
		// move the 15 pixel space block up, the commands down again, remove the empty container
		act(top, "MoveUpBlock");
		act(top, "MoveDownBlock");
		act(top, "MoveUpBlock");
		// Rows now run HOME, the container, SECOND, FULLSCREEN, 15 and the commands, so the 15
		// pixel block is row 4; removing row 1 then leaves eleven.
		assertEquals("15", ((Context)blocks.elementAt(4)).profile.value);
		Ui.pick(top, "blockTable", 1);
		act(top, "RemoveBlock");
		assertEquals(11, blocks.size());
		// The layer still holds its seven template blocks, because only Apply copies the rows
		// over.
		assertEquals(7, jet.layer.blocks.size());

		act(top, "Apply");
		assertEquals(11, jet.layer.blocks.size());
		// Label names are stored upper-case, so the typed second becomes SECOND.
		assertEquals("SECOND", entry(1).profile.value);
		assertEquals("SECOND", viewed().labels[1].name);
		String text = save();
		// The saved order shows the container gone and the two space blocks and the command block
		// after the new label.
		assertTrue(text, text.indexOf("LABEL='HOME';LABEL='SECOND';SB='FULLSCREEN';SB='15';Commands={SPEED='77'};{") > 0);

		// a second Apply on the same row keeps what was edited after the first one
		Ui.pick(top, "blockTable", 4);
		// Row 4 is the command block: HIDE is added and applied, then removed and applied again,
		// which leaves only SPEED='77'.
		add(commands, CommandEditor.hideLayerName, null, null);
		act(top, "Apply");
		act(commands, "RemoveCommand");
		act(top, "Apply");
		assertEquals(1, entry(4).profile.commands.size());

		// Reset shows the row's stored label again, even when that row was selected
		Ui.pick(top, "blockTable", 0);
		Ui.type(top, "nameField", "typed");
		act(top, "Reset");
		assertEquals("HOME", ((javax.swing.JTextField)Ui.get(top, "nameField")).getText());

		// Reset takes back what was not applied
		act(top, "NewLabel");
		// NewLabel gives twelve rows in the editor; Reset falls back to the eleven that were
		// applied, and the layer is untouched.
		assertEquals(12, ((Vector)Ui.get(top, "blocks")).size());
		act(top, "Reset");
		assertEquals(11, ((Vector)Ui.get(top, "blocks")).size());
		assertEquals(11, jet.layer.blocks.size());

		// removing the selected row 0 shows the block that takes its place
		act(top, "RemoveBlock");
		// SECOND moves up from row 1 into row 0 and is shown.
		assertEquals("SECOND", ((javax.swing.JTextField)Ui.get(top, "nameField")).getText());

		// Reset of an empty layer leaves no row selected, so Remove finds nothing to remove
		Ui.edt(() -> jet.newLayer(false));
		TopLevelEditor empty = (TopLevelEditor)editor();
		act(empty, "NewLabel");
		act(empty, "NewLabel");
		act(empty, "Reset");
		// Reset dropped both unapplied labels, so the list stays at zero.
		act(empty, "RemoveBlock");
		assertEquals(0, ((Vector)Ui.get(empty, "blocks")).size());
	}

	/** Adds a command in the command editor of the showing dialog and accepts. */
	static void addCommand(String name, String field, String value)
	{
		// Finds the showing dialog that holds a CommandEditor; the caller must have opened it with
		// Ui.later.
		CommandEditor commands = Ui.dialogWith(CommandEditor.class);
		Ui.pick(commands, "availableCommandList", name);
		act(commands, "AddCommand");
		// field is null for commands that take no value.
		if (field != null) Ui.type(commands, field, value);
		act(commands, "Accept");
	}

	/**
	 * Two named images, a font BIG and two containers: the first sets BIG and blue text over two
	 * text blocks, and the second holds one text block.
	 */
	static final String LAYER = "Images={Back='back.gif';Front='front.gif'};Fonts={Name='BIG';Size='20';Font='Serif'};"
		+ "{Font='BIG'; Color='0x0000ff'; TB={Text='one'} TB={Text='two'}}{TB={Text='three'}}";

	@Test
	public void containerEditor()
	{
		open(LAYER);
		// Selecting the first container shows a ContainerEditor for it.
		Ui.edt(() -> jet.selectNode(entry(0), false));
		ContainerEditor box = (ContainerEditor)editor();
		// Index 1 of the structure combo saves as Columns and index 1 of the alignment combo as
		// Center, as the asserts below show.
		Ui.pick(box, "structureCombo", 1);
		Ui.pick(box, "alignCombo", 1);
		Ui.type(box, "topMargin", "4");
		Ui.type(box, "bottomMargin", "5");
		Ui.type(box, "leftMargin", "6");
		Ui.type(box, "rightMargin", "7");
		// Each colour button opens a chooser, so the action runs later and Ui.chooseColor answers
		// the choosers in the order the buttons were pressed.
		Ui.later(() -> act(box, "TextColor"));
		Ui.chooseColor(new Color(0x112233));
		Ui.later(() -> act(box, "OffMouseTextColor"));
		Ui.chooseColor(new Color(0x445566));
		Ui.later(() -> act(box, "OnMouseTextColor"));
		Ui.chooseColor(new Color(0x778899));
		Ui.later(() -> act(box, "BGColor"));
		Ui.chooseColor(new Color(0x00ff00));
		Ui.pick(box, "bgImageCombo", "FRONT");
		Ui.pick(box, "fontCombo", "DEFAULT");
		Ui.type(box, "targetField", "_top");
		Ui.type(box, "urlField", "http://x");
		Ui.type(box, "jsField", "go()");
		Ui.later(() -> act(box, "EditCommands"));
		addCommand(CommandEditor.pauseScrollingName, "valueField", "100");
		// a top-level container inherits nothing: Accept closes the default view
		Ui.later(() -> act(box, "ViewDefaultCommands"));
		Ui.answer("Accept");

		// Rows become one, two, new text, image, new container; the container moves up and back
		// and is removed, then MoveUp lifts the image above the new text, giving the order checked
		// below.
		Ui.pick(box, "blockTable", 1);
		act(box, "NewTextBlock");
		act(box, "NewImageBlock");
		act(box, "NewContainerBlock");
		act(box, "MoveUp");
		act(box, "MoveDown");
		act(box, "RemoveBlock");
		act(box, "MoveUp");
		act(box, "apply");
		// apply writes the editor's copy into the layer's first entry.
		Document applied = entry(0).container;
		assertEquals(4, applied.items.size());
		assertNotNull(((Context)applied.items.elementAt(2)).imageBlock);
		assertNotNull(((Context)applied.items.elementAt(3)).textBlock);
		assertEquals("Center", entry(0).alignment);
		// The viewer's box for this container carries the applied columns, green background,
		// margins, text colour and the pause of 100.
		BoxStyle shown = viewed().layoutBoxes[0].container;
		assertEquals(BoxStyle.LAYOUT_COLUMNS, shown.layoutMode);
		assertEquals(Color.green, shown.background);
		assertEquals(4, shown.topMargin);
		assertEquals(7, shown.rightMargin);
		assertEquals(new Color(0x112233), shown.children[0].textBlock.blocks[0].color);
		assertEquals(100, shown.fragment.commands[0].number);
		assertEquals("go()", shown.jsCall);
		String text = save();
		// The keys are saved in a fixed order, so the container's whole prefix is compared as one
		// string.
		assertTrue(text, text.indexOf("{Center; Columns; BGTopMargin='4'; BGBottomMargin='5'; BGLeftMargin='6'; BGRightMargin='7'; "
			+ "BGColor='0x00ff00'; BGImage='FRONT'; Font='DEFAULT'; Color='0x112233'; OffMouseColor='0x445566'; OnMouseColor='0x778899'; "
			+ "JSCall='go()'; Target='_top'; URL='http://x'; Commands={PAUSE='100'};TB={") > 0);

		// from a block inside: next, previous, parent and the layer editor
		Context first = (Context)entry(0).container.items.elementAt(0);
		Ui.edt(() -> jet.selectNode(first, false));
		// Each Edit action moves jet.selectedNode and swaps the editor, so editor() is read again
		// after each one.
		act(editor(), "EditNextElement");
		assertSame(entry(0).container.items.elementAt(1), jet.selectedNode);
		act(editor(), "EditPreviousElement");
		assertSame(first, jet.selectedNode);
		act(editor(), "EditParentContainer");
		assertSame(entry(0), jet.selectedNode);
		assertTrue(editor() instanceof ContainerEditor);

		// copy this container, paste it over the second one, which has no font of its own: the
		// pasted font shows as set
		act(editor(), "CopyContainerBlock");
		act(editor(), "EditTopLevel");
		assertTrue(editor() instanceof TopLevelEditor);
		Ui.edt(() -> jet.selectNode(entry(1), false));
		assertFalse(((javax.swing.JCheckBox)Ui.get(editor(), "fontLock")).isSelected());
		act(editor(), "PasteContainerBlock");
		assertTrue(((javax.swing.JCheckBox)Ui.get(editor(), "fontLock")).isSelected());
		// Pasting fills only the editor; apply is needed before the layer and the viewer change.
		act(editor(), "apply");
		assertEquals("Columns", entry(1).container.layout);
		assertEquals(4, entry(1).container.items.size());
		assertEquals(BoxStyle.LAYOUT_COLUMNS, viewed().layoutBoxes[1].container.layoutMode);

		// Reset shows the stored font again and, for an emptied list, leaves no row selected
		open("Fonts={Name='BIG';Size='20'};{}");
		Ui.edt(() -> jet.selectNode(entry(0), false));
		ContainerEditor empty = (ContainerEditor)editor();
		// The chosen BIG and the two new text blocks are not applied, so reset drops them all.
		Ui.pick(empty, "fontCombo", "BIG");
		act(empty, "NewTextBlock");
		act(empty, "NewTextBlock");
		act(empty, "reset");
		assertEquals("DEFAULT", ((javax.swing.JComboBox)Ui.get(empty, "fontCombo")).getSelectedItem());
		assertFalse(((javax.swing.JCheckBox)Ui.get(empty, "fontLock")).isSelected());
		act(empty, "RemoveBlock");
		act(empty, "apply");
		// Since reset showed no font, apply stores null.
		assertNull(entry(0).container.font);
	}

	@Test
	public void textBlockEditor()
	{
		open(LAYER);
		// one is the first text block of the first container, so it inherits BIG and blue from it.
		Context one = (Context)entry(0).container.items.elementAt(0);
		Ui.edt(() -> jet.selectNode(one, false));
		TextBlockEditor text = (TextBlockEditor)editor();
		// what the container sets shows as the default
		assertEquals("BIG", ((javax.swing.JTextField)Ui.get(text, "fontField")).getText());
		assertEquals(Color.blue, ((javax.swing.JButton)Ui.get(text, "defaultTextColorButton")).getBackground());

		Ui.later(() -> act(text, "TextColor"));
		Ui.chooseColor(new Color(0x010203));
		Ui.pick(text, "fontCombo", "DEFAULT");
		// The new component after the first one is made active, and its typed text becomes its
		// ActiveText.
		act(text, "NewTextComponent");
		Ui.click(text, "activeTextRadio");
		Ui.type(text, "textArea", "click me");
		Ui.later(() -> act(text, "OnMouseTextColor"));
		Ui.chooseColor(new Color(0x0a0b0c));
		Ui.click(text, "underlineCheck");
		Ui.type(text, "raiseLowerField", "-2");
		Ui.type(text, "lineHeightField", "18");
		Ui.type(text, "targetField", "_blank");
		Ui.type(text, "urlField", "http://y");
		Ui.type(text, "jsField", "f()");
		Ui.later(() -> act(text, "EditCommands"));
		addCommand(CommandEditor.jumpToLabelName, "argumentField", "HOME");
		// Copy then paste puts a separate copy of the active component after it, as assertNotSame
		// checks below.
		act(text, "CopyTextComponent");
		act(text, "PasteTextComponent");
		// A fourth component takes its text from note.txt.
		act(text, "NewTextComponent");
		Ui.click(text, "fileTextRadio");
		Ui.type(text, "contentFileField", "note.txt");
		Ui.pick(text, "contentAlignCombo", 1);
		Ui.click(text, "widthLock");
		Ui.type(text, "widthField", "60");
		Ui.type(text, "contentTopField", "3");
		Ui.type(text, "backgroundLeftField", "2");
		Ui.later(() -> act(text, "BGColor"));
		Ui.chooseColor(new Color(0xffeedd));
		Ui.pick(text, "bgImageCombo", "BACK");
		act(text, "apply");

		Snapshot applied = one.textBlock;
		// Four components: the original text, the active one, its pasted copy and the file one.
		assertEquals(4, applied.children.size());
		Settings active = (Settings)applied.children.elementAt(1);
		assertEquals("click me", active.activeText);
		// The -2 typed into raiseLowerField is stored as -2 and saved as Up='2'.
		assertEquals(Integer.valueOf(-2), active.raiseLower);
		Settings pasted = (Settings)applied.children.elementAt(2);
		assertEquals("click me", pasted.activeText);
		assertNotSame(active, pasted);
		// In the viewer, blocks[0] is the text one with the chosen colour and blocks[1] is the
		// active link with its hover colour, underline, line height and JUMP command.
		Preferences shown = viewed().layoutBoxes[0].container.children[0];
		assertEquals(Shape.ALIGN_CENTER, shown.textBlock.alignment);
		assertEquals(new Color(0xffeedd), shown.textBlock.bgColor);
		Block link = shown.textBlock.blocks[1];
		assertEquals(new Color(0x0a0b0c), link.hoverColor);
		assertTrue(link.underline);
		assertEquals(18, link.lineHeight);
		assertEquals("HOME", link.fragment.commands[0].argument);
		assertEquals(new Color(0x010203), shown.textBlock.blocks[0].color);
		String saved = save();
		// TextAlignment Center comes from index 1 of contentAlignCombo, and Width from the locked
		// width field.
		assertTrue(saved, saved.indexOf("TB={TextAlignment='Center'; Width='60'; TopMargin='3'; BGLeftMargin='2'; BGColor='0xffeedd'; "
			+ "BGImage='BACK'; Font='DEFAULT'; Color='0x010203'; Text='one'; OnMouseColor='0x0a0b0c'; UnderLine='Yes'; Up='2'; "
			+ "LineHeight='18'; JSCall='f()'; Target='_blank'; URL='http://y'; Commands={JUMP='HOME'};ActiveText='click me'; ") > 0);
		assertTrue(saved, saved.indexOf("File='note.txt'; }") > 0);

		// copy the whole block onto the second one
		act(editor(), "CopyTextBlock");
		act(editor(), "EditNextElement");
		act(editor(), "PasteTextBlock");
		act(editor(), "apply");
		assertEquals(4, ((Context)entry(0).container.items.elementAt(1)).textBlock.children.size());

		// a block without text opens with the container's defaults, and text can be added
		open("{Font='BIG'; TB={Width='50'}}");
		Context bare = (Context)entry(0).container.items.elementAt(0);
		Ui.edt(() -> jet.selectNode(bare, false));
		assertTrue(editor() instanceof TextBlockEditor);
		assertEquals("BIG", ((javax.swing.JTextField)Ui.get(editor(), "fontField")).getText());
		act(editor(), "NewTextComponent");
		act(editor(), "apply");
		assertEquals(1, bare.textBlock.children.size());
	}

	@Test
	public void imageBlockEditor()
	{
		// A third container with two image blocks is appended, so entry(2) holds them; image names
		// show upper-case.
		open(LAYER + "{IB={Image='back'} IB={Image='front'}}");
		Context first = (Context)entry(2).container.items.elementAt(0);
		Ui.edt(() -> jet.selectNode(first, false));
		ImageBlockEditor image = (ImageBlockEditor)editor();
		Ui.pick(image, "imageCombo", "FRONT");
		Ui.pick(image, "activeImageCombo", "BACK");
		// Index 2 of the alignment combo saves as Right, and index 1 of the content alignment as
		// ImageAlignment Center.
		Ui.pick(image, "alignmentCombo", 2);
		Ui.pick(image, "contentAlignmentCombo", 1);
		Ui.type(image, "topField", "1");
		Ui.type(image, "bottomField", "2");
		Ui.type(image, "leftField", "3");
		Ui.type(image, "rightField", "4");
		// With the width lock set, the 40 typed in the border width field is saved as Width='40'.
		Ui.click(image, "widthLockBox");
		Ui.type(image, "borderWidthField", "40");
		Ui.type(image, "targetField", "main");
		Ui.type(image, "urlField", "http://z");
		Ui.type(image, "jsField", "g()");
		Ui.later(() -> act(image, "EditCommands"));
		addCommand(CommandEditor.loadLayerName, "argumentField", "next.jet");
		act(image, "CopyImageBlock");
		act(image, "apply");
		// The block alignment is stored on its Context, while the image alignment is stored on the
		// image block itself.
		assertEquals("Right", first.alignment);
		ItemLayout shown = viewed().layoutBoxes[2].container.children[0].imageBlock;
		assertEquals(Preferences.ALIGN_RIGHT, viewed().layoutBoxes[2].container.children[0].alignment);
		assertEquals(ItemLayout.ALIGN_CENTER, shown.alignment);
		assertEquals(40, shown.width);
		assertEquals(3, shown.leftMargin);
		assertEquals("g()", shown.jsCall);
		assertEquals("next.jet", shown.fragment.commands[0].argument);
		String saved = save();
		assertTrue(saved, saved.indexOf("IB={Right; ImageAlignment='Center'; Width='40'; TopMargin='1'; BottomMargin='2'; LeftMargin='3'; "
			+ "RightMargin='4'; Image='FRONT'; ActiveImage='BACK'; JSCall='g()'; Target='main'; URL='http://z'; Commands={LOAD='next.jet'};}") > 0);

		// The copied block is pasted onto the second image block, which takes the copied image and
		// URL.
		act(image, "EditNextElement");
		act(editor(), "PasteImageBlock");
		act(editor(), "apply");
		Row second = ((Context)entry(2).container.items.elementAt(1)).imageBlock;
		assertEquals("FRONT", second.image);
		assertEquals("http://z", second.url);
	}

	/** Adds a command in the given command editor; the argument goes into its field. */
	static void add(CommandEditor commands, String name, String field, String value)
	{
		Ui.pick(commands, "availableCommandList", name);
		act(commands, "AddCommand");
		// A field name ending in Field is typed into; any other name is a combo picked by value.
		if (field != null && field.endsWith("Field")) Ui.type(commands, field, value);
		else if (field != null) Ui.pick(commands, field, value);
	}

	/** The command editor of the dialog opened from the given one. */
	static CommandEditor nestedIn(CommandEditor outer)
	{
		// Waits for a dialog holding a CommandEditor other than outer, which is the one a
		// reassignment or event button opened from it.
		java.awt.Container w = (java.awt.Container)Ui.window(d -> d instanceof JDialog
			&& Ui.find((JDialog)d, CommandEditor.class) != null && Ui.find((JDialog)d, CommandEditor.class) != outer);
		return Ui.find(w, CommandEditor.class);
	}

	@Test
	public void commandEditor()
	{
		// The macro FAST is what the free-macro choices below pick.
		open("Macros={Fast={SPEED='200'}};" + LAYER);
		Ui.edt(() -> jet.selectNode(entry(0), false));
		ContainerEditor box = (ContainerEditor)editor();
		Ui.later(() -> act(box, "EditCommands"));
		CommandEditor commands = Ui.dialogWith(CommandEditor.class);
		add(commands, CommandEditor.referenceLayerName, "argumentField", "back");
		add(commands, CommandEditor.pauseScrollingName, "valueField", "250");
		add(commands, CommandEditor.scrollingSpeedName, "valueField", "60");
		add(commands, CommandEditor.scrollingDirectionName, "optionCombo", "BACK");
		add(commands, CommandEditor.jumpToLabelName, "argumentField", "HOME");
		add(commands, CommandEditor.startScrollingName, "valueField", "1");
		add(commands, CommandEditor.stopScrollingName, "valueField", "2");
		add(commands, CommandEditor.loadLayerName, "argumentField", "a.jet");
		add(commands, CommandEditor.scrollbarStatusName, "optionCombo", "LEFT");
		add(commands, CommandEditor.dragModeStatusName, "optionCombo", "OFF");
		// The background colour command takes its value from the chooser, not from a field.
		add(commands, CommandEditor.backgroundColorName, null, null);
		Ui.later(() -> act(commands, "ColorButton"));
		Ui.chooseColor(new Color(0x123456));
		// SET opens a nested command editor, and its SPEED='5' is saved as SET={SPEED='5'}.
		add(commands, CommandEditor.reassignCommandName, null, null);
		Ui.later(() -> act(commands, "ReassignmentButton"));
		CommandEditor nested = nestedIn(commands);
		add(nested, CommandEditor.scrollingSpeedName, "valueField", "5");
		act(nested, "Accept");
		// Reassigning MouseOnLink to the free macro FAST is saved as MouseOnLink='FAST'.
		add(commands, CommandEditor.reassignEventMacroName, "optionCombo", "MouseOnLink");
		Ui.later(() -> act(commands, "ReassignmentButton"));
		CommandEditor macro = nestedIn(commands);
		Ui.click(macro, "freeMacroRadio");
		Ui.pick(macro, "freeMacroCombo", "FAST");
		act(macro, "Accept");
		// The named command is saved as the bare upper-case name STEP.
		add(commands, CommandEditor.reassignNamedCommandName, "argumentField", "step");
		add(commands, CommandEditor.hideLayerName, null, null);
		// reorder and remove: HIDE goes up one, then is removed
		act(commands, "MoveUpCommand");
		act(commands, "MoveDownCommand");
		act(commands, "MoveUpCommand");
		act(commands, "RemoveCommand");
		// with the selection cleared, Move Down and the value field change nothing
		Ui.edt(() -> ((javax.swing.JList)Ui.get(commands, "commandList")).clearSelection());
		act(commands, "MoveDownCommand");
		// With no row selected, the 999 changes no command, as the saved text shows.
		Ui.type(commands, "valueField", "999");
		act(commands, "Accept");
		act(box, "apply");
		String saved = save();
		assertTrue(saved, saved.indexOf("Commands={LAYER='back';PAUSE='250';SPEED='60';DIRECTION='BACK';JUMP='HOME';START='1';STOP='2';"
			+ "LOAD='a.jet';SCROLLBAR='LEFT';DRAGMODE='OFF';SETBGCOLOR='0x123456';SET={SPEED='5'};MouseOnLink='FAST';STEP};TB=") > 0);

		// Cancel keeps what was there; a free macro replaces the sequence
		Ui.later(() -> act(editor(), "EditCommands"));
		CommandEditor cancelled = Ui.dialogWith(CommandEditor.class);
		add(cancelled, CommandEditor.hideLayerName, null, null);
		act(cancelled, "Cancel");
		// Fourteen commands remain: the fifteen added less HIDE, and the HIDE added in the
		// cancelled dialog never arrives.
		assertEquals(14, ((Document)Ui.get(editor(), "container")).commands.commands.size());
		Ui.later(() -> act(editor(), "EditCommands"));
		CommandEditor free = Ui.dialogWith(CommandEditor.class);
		Ui.click(free, "freeMacroRadio");
		Ui.pick(free, "freeMacroCombo", "FAST");
		act(free, "Accept");
		act(editor(), "apply");
		// A free macro is stored as the command value and saved as Commands='FAST'.
		assertEquals("FAST", entry(0).container.commands.value);
		assertTrue(save().indexOf("{Font='BIG'; Color='0x0000ff'; Commands='FAST';TB=") > 0);
	}

	/**
	 * Event names in dialog order; each button's command is the name plus MacroButton.
	 */
	static final String[] EVENTS = { "Init", "MouseEnter", "MouseExit", "MouseOnLink", "MouseOffLink", "MousePressed",
		"MouseReleased", "ReloadRequest", "ReloadIndication", "ShowLayer", "HideLayer", "LayerResized" };

	@Test
	public void layerSettings()
	{
		open(LAYER);
		Ui.later(() -> act(editor(), "LayerSettings"));
		LayerSettingsDialog dialog = (LayerSettingsDialog)Ui.window(w -> w instanceof LayerSettingsDialog);
		Ui.type(dialog, "baseWidthField", "120");
		Ui.type(dialog, "reloadIntervalField", "30");
		Ui.type(dialog, "layerFileField", "next.jet");
		Ui.pick(dialog, "scrollingModeBox", "NORMAL");
		CommandEditor free = Ui.get(dialog, "freeMacroEditor");
		// Event i gets SPEED 10 + i, so LayerResized, at i = 11, gets 21.
		for (int i = 0; i < EVENTS.length; i++) {
			String button = EVENTS[i] + "MacroButton";
			Ui.later(() -> act(dialog, button));
			CommandEditor event = nestedIn(free);
			add(event, CommandEditor.scrollingSpeedName, "valueField", "" + (10 + i));
			act(event, "Accept");
		}
		// unchecking a handler removes it
		Ui.click(dialog, "layerResizedMacroBox");
		// Two macros are added and the second is removed; the first, picked at row 0 and renamed,
		// keeps its JUMP='TOP' and is stored upper-case as RENAMED.
		Ui.type(free, "nameField", "my macro");
		add(free, CommandEditor.jumpToLabelName, "argumentField", "TOP");
		act(dialog, "AddFreeMacro");
		act(dialog, "ClearFreeMacro");
		Ui.type(free, "nameField", "other");
		act(dialog, "AddFreeMacro");
		act(dialog, "RemoveFreeMacro");
		Ui.pick(dialog, "freeMacroList", 0);
		Ui.type(free, "nameField", "renamed");
		act(dialog, "ModifyFreeMacro");
		act(dialog, "Accept");

		assertEquals(120, jet.layer.baseWidth);
		// reloadInterval is kept as the typed text, baseWidth as a number.
		assertEquals("30", jet.layer.reloadInterval);
		assertEquals("next.jet", jet.layer.reloadFile);
		assertEquals("NORMAL", jet.layer.scrollingMode);
		// The unchecked LayerResized handler is gone, so the saved list ends with ShowLayer 19 and
		// HideLayer 20.
		assertNull(jet.layer.layerResized);
		assertEquals(1, jet.layer.macros.size());
		assertEquals("RENAMED", ((Profile)jet.layer.macros.elementAt(0)).name);
		String saved = save();
		// Layer settings and event handlers are written before any block, so the saved text starts
		// with them.
		assertTrue(saved, saved.startsWith("BaseWidth='120';ScrollingMode='NORMAL';RELOADINTERVAL='30';RELOADFILE='next.jet';"
			+ "Init={SPEED='10'};MouseEnter={SPEED='11'};MouseExit={SPEED='12'};MouseOnLink={SPEED='13'};MouseOffLink={SPEED='14'};"
			+ "MousePressed={SPEED='15'};MouseReleased={SPEED='16'};ReloadRequest={SPEED='17'};ReloadIndication={SPEED='18'};"
			+ "ShowLayer={SPEED='19'};HideLayer={SPEED='20'};Macros={RENAMED={Name='RENAMED';JUMP='TOP'};}"));
	}

	@Test
	public void fontsAndImages()
	{
		open(LAYER);
		Ui.later(() -> act(editor(), "EditFontButton"));
		FontManagerDialog fonts = (FontManagerDialog)Ui.window(w -> w instanceof FontManagerDialog);
		Ui.type(fonts, "nameField", "heading");
		Ui.type(fonts, "sizeField", "16");
		// Index 2 of the font combo is saved as Courier, as the saved text below shows.
		Ui.pick(fonts, "fontCombo", 2);
		Ui.click(fonts, "boldCheck");
		act(fonts, "AddFont");
		Ui.type(fonts, "sizeField", "18");
		// The added font goes from 16 to 18, and the scrap font is added and then removed, leaving
		// HEADING as the third entry.
		act(fonts, "ModifyFont");
		Ui.type(fonts, "nameField", "scrap");
		act(fonts, "AddFont");
		act(fonts, "RemoveFont");
		act(fonts, "Accept");
		assertEquals(3, jet.layer.fonts.size());
		FontSpec heading = (FontSpec)jet.layer.fonts.elementAt(2);
		assertEquals("HEADING", heading.name);
		assertEquals(18, heading.size);
		assertEquals(java.awt.Font.BOLD, heading.style);

		Ui.later(() -> act(editor(), "EditImageButton"));
		ImageListDialog images = (ImageListDialog)Ui.window(w -> w instanceof ImageListDialog);
		Ui.type(images, "nameField", "logo");
		Ui.type(images, "fileField", "logo.gif");
		act(images, "AddImage");
		// Row 2 is the new LOGO after BACK and FRONT; its file becomes logo2.gif, and the scrap
		// image at row 3 is removed.
		Ui.pick(images, "imageList", 2);
		Ui.type(images, "fileField", "logo2.gif");
		act(images, "ModifyImage");
		Ui.type(images, "nameField", "scrap");
		act(images, "AddImage");
		Ui.pick(images, "imageList", 3);
		act(images, "RemoveImage");
		act(images, "Accept");
		assertEquals(3, jet.layer.images.size());
		assertEquals("logo2.gif", ((ImageEntry)jet.layer.images.elementAt(2)).file);

		// both can be chosen in the editors now
		Ui.edt(() -> jet.selectNode(entry(1), false));
		ContainerEditor box = (ContainerEditor)editor();
		Ui.pick(box, "fontCombo", "HEADING");
		Ui.pick(box, "bgImageCombo", "LOGO");
		act(box, "apply");
		// The second container's first text block now shows the 18 point HEADING font.
		assertEquals(18, viewed().layoutBoxes[1].container.children[0].textBlock.blocks[0].font.getSize());
		String saved = save();
		assertTrue(saved, saved.indexOf("Images={BACK='back.gif';FRONT='front.gif';LOGO='logo2.gif';}") > 0);
		assertTrue(saved, saved.indexOf("Name='HEADING';Size='18';Font='Courier';Style='BOLD'}") > 0);
		assertTrue(saved, saved.indexOf("{BGImage='LOGO'; Font='HEADING'; TB={Text='three'; }}") > 0);

		// a style of the DialogInput family shows with it in the form
		open("Fonts={Name='FORM';Size='12';Font='DialogInput'};" + LAYER);
		Ui.later(() -> act(editor(), "EditFontButton"));
		FontManagerDialog form = (FontManagerDialog)Ui.window(w -> w instanceof FontManagerDialog);
		// Picking the font's row loads its family into the family combo.
		Ui.pick(form, "fontListView", 1);
		assertEquals("DialogInput", ((javax.swing.JComboBox)Ui.get(form, "fontCombo")).getSelectedItem());
		act(form, "Accept");
	}

	@Test
	public void projectSettings()
	{
		// Two small layers that start scrolling at once, written under the app path for the
		// project to name.
		for (String name : new String[] { "p1.jet", "p2.jet" }) {
			File file = new File(FontUtils.getAppPath() + name);
			file.deleteOnExit();
			PageParser.writeFile("Init={START};{TB={Text='" + name + "'}}SB='400';", null, file.getPath());
		}
		File saved = new File(FontUtils.getAppPath() + "proj.prj");
		saved.delete();
		saved.deleteOnExit();
		Ui.later(() -> act(editor(), "ProjectSettings"));
		ProjectSettingsDialog dialog = (ProjectSettingsDialog)Ui.window(w -> w instanceof ProjectSettingsDialog);
		// New clears the dialog; back and front both start on p2.jet, and front gets user control.
		act(dialog, "New");
		Ui.type(dialog, "layerNameField", "back");
		Ui.type(dialog, "layerFileField", "p2.jet");
		act(dialog, "AddLayer");
		Ui.type(dialog, "layerNameField", "front");
		Ui.type(dialog, "layerFileField", "p2.jet");
		Ui.click(dialog, "userControlCheckBox");
		act(dialog, "AddLayer");
		// The check is cleared again, so extra is added without user control.
		Ui.click(dialog, "userControlCheckBox");
		Ui.type(dialog, "layerNameField", "extra");
		act(dialog, "AddLayer");
		// extra moves up, back and up again and is then removed, leaving back and front.
		act(dialog, "MoveUpLayer");
		act(dialog, "MoveDownLayer");
		act(dialog, "MoveUpLayer");
		act(dialog, "RemoveLayer");
		Ui.pick(dialog, "layerList", 0);
		// back is changed to p1.jet, as the stored layers show.
		Ui.type(dialog, "layerFileField", "p1.jet");
		act(dialog, "ModifyLayer");
		// Index 1 of the drag mode combo turns drag mode off, and index 1 of the position combo
		// puts the bar on the left.
		Ui.pick(dialog, "dragModeCombo", 1);
		Ui.pick(dialog, "displayPositionCombo", 1);
		Ui.type(dialog, "displayWidthField", "14");
		Ui.type(dialog, "leftMarginField", "2");
		Ui.type(dialog, "rightMarginField", "3");
		Ui.later(() -> act(dialog, "BGColor"));
		Ui.chooseColor(new Color(0x203040));
		Ui.later(() -> act(dialog, "SBSliderColor"));
		Ui.chooseColor(Color.orange);
		Ui.type(dialog, "assignedWidthField", "360");
		Ui.type(dialog, "assignedHeightField", "260");
		// The settings are saved, the dialog cleared with New and the file loaded back, so Accept
		// applies what was read from disk.
		Ui.later(() -> act(dialog, "Save"));
		Ui.choose(saved);
		Ui.waitFor(() -> saved.exists());
		act(dialog, "New");
		Ui.later(() -> act(dialog, "Load"));
		Ui.choose(saved);
		Ui.waitFor(() -> "proj.prj".equals(((ProjectSettings)Ui.get(dialog, "settings")).projectFile));
		act(dialog, "Accept");
		// The test waits for the assigned width before reading any results.
		Ui.waitFor(() -> jet.settings.width == 360);

		ProjectSettings project = jet.project;
		assertEquals("proj.prj", project.projectFile);
		assertEquals(2, project.layers.size());
		assertArrayEquals(new String[] { "BACK", "p1.jet" }, (String[])project.layers.elementAt(0));
		assertArrayEquals(new String[] { "FRONT", "p2.jet" }, (String[])project.layers.elementAt(1));
		// userControlIndex 1 is FRONT, the second layer.
		assertEquals(1, project.userControlIndex);
		assertFalse(project.dragModeActive);
		assertEquals("Left", project.scrollbarPosition);
		assertEquals(14, project.scrollbarWidth);
		assertEquals(3, project.scrollbarRightMargin);
		assertEquals(new Color(0x203040), project.bgColor);
		assertEquals(Color.orange, project.scrollbarSliderColor);
		assertEquals(360, jet.settings.width);
		assertEquals(260, jet.settings.height);

		// Run project plays it
		Ui.later(() -> act(editor(), "RunProject"));
		// A question comes first and is answered No before the preview frame shows.
		Ui.answer("No");
		Ui.waitFor(() -> jet.previewFrame != null && jet.previewFrame.isShowing());
		LoadingPanel play = Ui.find(jet.previewPanel, LoadingPanel.class);
		Ui.waitFor(() -> play.getPageView() != null && play.getPageView().getContentHeight() > 400);
		assertEquals("FRONT", play.getPageView().page.frame);
		assertEquals(new Color(0x203040), play.getBackground());
		// A bar on the left sits at BorderLayout.WEST of the preview panel.
		assertNotNull(((java.awt.BorderLayout)jet.previewPanel.getLayout()).getLayoutComponent(java.awt.BorderLayout.WEST));
		Ui.edt(() -> { jet.previewPanel.close(); jet.previewFrame.dispose(); });
	}

	@Test
	public void pasteBeforeAnyCopyIsRefused()
	{
		// With every copied block cleared, each paste below has nothing to paste.
		jet.copiedContainer = null;
		jet.copiedTextBlock = null;
		jet.copiedImageBlock = null;
		jet.copiedTextComponent = null;
		open(LAYER + "{IB={Image='back'}}");
		Ui.edt(() -> jet.selectNode(entry(0), false));
		act(editor(), "PasteContainerBlock");
		act(editor(), "apply");
		// The first container keeps the font BIG and its two text blocks.
		assertEquals("BIG", entry(0).container.font);
		assertEquals(2, entry(0).container.items.size());

		Context text = (Context)entry(0).container.items.elementAt(0);
		Ui.edt(() -> jet.selectNode(text, false));
		act(editor(), "PasteTextBlock");
		act(editor(), "PasteTextComponent");
		act(editor(), "apply");
		assertEquals(1, text.textBlock.children.size());
		assertEquals("one", ((Settings)text.textBlock.children.elementAt(0)).text);

		Context image = (Context)entry(2).container.items.elementAt(0);
		Ui.edt(() -> jet.selectNode(image, false));
		act(editor(), "PasteImageBlock");
		act(editor(), "apply");
		// The image block keeps back, shown upper-case as BACK.
		assertEquals("BACK", image.imageBlock.image);
	}
}
