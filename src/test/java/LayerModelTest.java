/*
 * Tests the editor side of the layer model. PageParser.parsePage fills a TickerSettings from layer
 * text, parseLayers builds ProjectSettings from project text, and parseSettings builds a
 * Background from session text. Each parser takes its text in a one-element array and reports
 * failure by setting that slot to null, which most tests check. LayerSerializer turns a parsed
 * layer back into text, and parsing that output again must give the same text. Parsed content
 * comes back as Vectors of Context, Settings, Command and Profile objects, so the helpers cast
 * elements by index.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.util.Vector;

import org.junit.Test;

/**
 * The editor's layer model: PageParser reads layer, project and session text, LayerSerializer
 * writes the layer back.
 */
public class LayerModelTest
{
	/** The text JetGen.loadTemplate builds. */
	static final String TEMPLATE =
		"BaseWidth='100';ScrollingMode='TICKER';Init={DIRECTION='FORWARD';SPEED='40';START='0'};"
		+ "MouseOnLink={PAUSE};MouseOffLink={CONTINUE;PAUSE='1200'};"
		+ "Fonts={Name='TITLE';Size='24';Font='TimesRoman';Style='ITALIC'+'BOLD' | "
		+ "Name='TEXT';Size='12';Font='TimesRoman';" + " | "
		+ "Name='TEXTBOLD';Size='12';Font='Helvetica';Style='BOLD' | "
		+ "Name='TOPIC';Size='16';Font='TimesRoman';Style='ITALIC'+'BOLD'}"
		+ "LABEL='HOME';"
		+ "{"
		+ "TB={TextAlignment='Center'; Width='100'; BottomMargin='10'; "
		+ "Font='TITLE'; Color='0x66ff33'; UnderLine='Yes'; Text='Template'; }"
		+ "TB={Center; TextAlignment='center'; Width='80'; TopMargin='10'; "
		+ "Font='TEXTBOLD'; Text='JET - Java Extended Ticker - provides the web designer with a "
		+ "powerful tool to display information in an automatically vertical scrolling window."
		+ "\n"
		+ "The multitude of possibilities to present the information and the options the "
		+ "user gets to navigate through them will enable the author to layout the information "
		+ "in an appealing manner that also fits to its content.'; }"
		+ "TB={Center; TextAlignment='Center'; TopMargin='20'; LeftMargin='5'; RightMargin='5'; "
		+ "BGTopMargin='20'; BGColor='0xffff66'; Font='TEXT'; Color='0xff3333'; "
		+ "Text='This is a template with some components and some predefined font styles'; }"
		+ "}SB='CENTER';Commands={PAUSE='4000'};"
		+ "{"
		+ "TB={TextAlignment='Center'; Width='100'; Font='TEXTBOLD'; Text='Press this '; "
		+ "Font='TOPIC'; OffMouseColor='0x00ffff'; UnderLine='Yes'; Commands={JUMP='home'};"
		+ "ActiveText='Active Component'; Font='TEXTBOLD'; UnderLine='No'; Text='  to jump to the top of this layer.'; }"
		+ "}SB='CENTER';Commands={PAUSE='2000'};";

	/** A layer that uses every keyword the parser knows. */
	static final String FULL =
		"BaseWidth='120';ScrollingMode='Normal';ReloadInterval='30';ReloadFile='next.jet';\n"
		+ "// a comment line\n"
		+ "Init={DIRECTION='FORWARD';SPEED='40';START='0'};MouseEnter={PAUSE};MouseExit={CONTINUE};\n"
		+ "MouseOnLink={PAUSE};MouseOffLink={CONTINUE;PAUSE='1200'};MousePressed={STOP='2'};\n"
		+ "MouseReleased={START='2'};ReloadRequest={RELOAD};ReloadIndication={HIDEINCREMENT};\n"
		+ "ShowLayer={SHOW};HideLayer={HIDE};LayerResized={JUMP='home'};\n"
		+ "Macros={GoHome={JUMP='HOME';SPEED='10'} | Alias='GOHOME'};\n"
		+ "Images={Logo='logo.gif';Btn='btn.gif'};\n"
		+ "Fonts={Name='TITLE';Size='24';Font='TimesRoman';Style='ITALIC'+'BOLD' | Name='TEXT';Size='12';Font='Helvetica'};\n"
		+ "LABEL='home';\n"
		+ "{COLUMNS; Center; BGMargin='3'; BGColor='0x112233'; BGImage='logo'; Font='text'; Color='0xff0000';\n"
		+ " OffMouseColor='0x00ff00'; OnMouseColor='0x0000ff'; JSCall='f()'; Target='_top'; URL='http://x';\n"
		+ " Commands={PAUSE='100'};\n"
		+ " TB={Left; TextAlignment='Right'; Width='50'; Margin='2'; TopMargin='4'; BGMargin='1'; BGRightMargin='6';\n"
		+ "  BGColor='0x445566'; BGImage='btn';\n"
		+ "  Font='title'; Color='0x010203'; UnderLine='Yes'; Up='3'; LineHeight='12'; Text='Hello';\n"
		+ "  OffMouseColor='0x0a0b0c'; OnMouseColor='0x0d0e0f'; Down='2'; LineHeight='normal'; JSCall='go()';\n"
		+ "  Target='main'; URL='http://y'; Commands={LAYER='_self';SET={SPEED='5'};MOUSEONLINK={PAUSE}};\n"
		+ "  ActiveText='Click'; UnderLine='No'; File='more.txt'}\n"
		+ " IB={Right; ImageAlignment='Center'; Width='30'; Margin='1'; BottomMargin='5'; Image='logo';\n"
		+ "  ActiveImage='btn'; JSCall='h()'; Target='t'; URL='u'; Commands={LOAD='a.jet'}}\n"
		+ " {ROWS; Top; TB={Text='inner'}}\n"
		+ "}\n"
		+ "SB='20';SB='center';Commands={Name='x';TOP;PAUSE='4000';LOADPROJECT='p.prj';SCROLLBAR='left';\n"
		+ " DRAGMODE='off';SETBGCOLOR='0xffffff';SETUSERCONTROL;LOWERSTOPPRIORITY='1';SWITCHSHOWHIDE;GOHOME};\n";

	/**
	 * A fixture that fails to parse stops here with "parse error", since the parser nulls the slot
	 * on failure.
	 */
	static TickerSettings parse(String text)
	{
		String[] S = { text };
		TickerSettings layer = new TickerSettings();
		PageParser.parsePage(S, layer);
		assertNotNull("parse error", S[0]);
		return layer;
	}

	static String write(TickerSettings layer)
	{
		// Serializes the layer's block list together with the layer's own settings.
		return new LayerSerializer(layer.blocks, layer).serialize();
	}

	/**
	 * The accessors below cast raw Vector elements by index; a wrong index throws and a wrong kind
	 * of element fails the cast.
	 */
	static Context entry(TickerSettings layer, int i)
	{
		return (Context)layer.blocks.elementAt(i);
	}

	static Context child(Context parent, int i)
	{
		return (Context)parent.container.items.elementAt(i);
	}

	static Command command(Profile p, int i)
	{
		return (Command)p.commands.elementAt(i);
	}

	@Test
	public void parsesTheTemplate()
	{
		// TEMPLATE is also laid out by EngineTest, so both sides read the same text.
		TickerSettings layer = parse(TEMPLATE);
		assertEquals(100, layer.baseWidth);
		assertEquals("TICKER", layer.scrollingMode);
		assertEquals("SPEED", command(layer.init, 1).name);
		assertEquals("40", command(layer.init, 1).argument);
		assertEquals("PAUSE", command(layer.mouseOnLink, 0).name);
		assertEquals("1200", command(layer.mouseOffLink, 1).argument);
		// Five entries for the four named fonts, with TITLE at index 1.
		assertEquals(5, layer.fonts.size());
		FontSpec title = (FontSpec)layer.fonts.elementAt(1);
		assertEquals("TITLE", title.name);
		assertEquals(24, title.size);
		// Style='ITALIC'+'BOLD' is stored as 3, the sum of the AWT BOLD and ITALIC constants.
		assertEquals(3, title.style);
		// LABEL, container, SB, Commands, container, SB, Commands
		assertEquals(7, layer.blocks.size());
		assertEquals("HOME", entry(layer, 0).profile.value);
		Context box = entry(layer, 1);
		assertEquals(3, box.container.items.size());
		Snapshot tb = child(box, 1).textBlock;
		// The Center keyword inside a TB is stored upper-cased on the child's Context, apart from
		// the block's TextAlignment.
		assertEquals("CENTER", child(box, 1).alignment);
		assertEquals(Integer.valueOf(80), tb.width);
		Settings text = (Settings)tb.children.elementAt(0);
		assertEquals("TEXTBOLD", text.font);
		// The newline inside the quoted text is kept.
		assertTrue(text.text.indexOf('\n') > 0);
		assertEquals("CENTER", entry(layer, 2).profile.value);
		assertEquals("4000", command(entry(layer, 3).profile, 0).argument);
		Vector items = entry(layer, 4).container.items;
		Vector runs = ((Context)items.elementAt(0)).textBlock.children;
		Settings active = (Settings)runs.elementAt(1);
		assertEquals("Active Component", active.activeText);
		// The OffMouseColor given before ActiveText becomes the active run's colour string,
		// unchanged.
		assertEquals("0x00ffff", active.color);
		// The JUMP argument comes back upper-cased as HOME.
		assertEquals("HOME", command(active.commands, 0).argument);
		// UnderLine='No' on the third run is stored as Boolean FALSE.
		assertEquals(Boolean.FALSE, ((Settings)runs.elementAt(2)).underline);
	}

	@Test
	public void parsesEveryKeyword()
	{
		TickerSettings layer = parse(FULL);
		assertEquals(120, layer.baseWidth);
		// ScrollingMode is upper-cased, while ReloadInterval stays a string.
		assertEquals("NORMAL", layer.scrollingMode);
		assertEquals("30", layer.reloadInterval);
		assertEquals("next.jet", layer.reloadFile);
		// Each handler is paired with the name of its first command, in the order they appear in
		// FULL.
		Profile[] handlers = { layer.init, layer.mouseEnter, layer.mouseExit, layer.mouseOnLink, layer.mouseOffLink,
			layer.mousePressed, layer.mouseReleased, layer.reloadRequest, layer.reloadIndication, layer.showLayer, layer.hideLayer, layer.layerResized };
		String[] first = { "DIRECTION", "PAUSE", "CONTINUE", "PAUSE", "CONTINUE", "STOP", "START", "RELOAD",
			"HIDEINCREMENT", "SHOW", "HIDE", "JUMP" };
		for (int i = 0; i < handlers.length; i++)
			assertEquals(first[i], command(handlers[i], 0).name);
		assertEquals("HOME", command(layer.layerResized, 0).argument);
		// GoHome is stored as GOHOME with its two commands, and the Alias after the bar becomes a
		// second Profile whose value is GOHOME.
		Profile macro = (Profile)layer.macros.elementAt(0);
		assertEquals("GOHOME", macro.name);
		assertEquals(2, macro.commands.size());
		assertEquals("GOHOME", ((Profile)layer.macros.elementAt(1)).value);
		// Image names are upper-cased; file names are kept as written.
		ImageEntry logo = (ImageEntry)layer.images.elementAt(0);
		assertEquals("LOGO", logo.name);
		assertEquals("logo.gif", logo.file);

		Context box = entry(layer, 1);
		Document doc = box.container;
		assertEquals("CENTER", box.alignment);
		assertEquals("COLUMNS", doc.layout);
		// The container's BGMargin='3' shows up as bgRightMargin 3.
		assertEquals(Integer.valueOf(3), doc.bgRightMargin);
		assertEquals("0x112233", doc.bgColor);
		assertEquals("LOGO", doc.bgImage);
		assertEquals("TEXT", doc.font);
		assertEquals("0xff0000", doc.color);
		assertEquals("0x00ff00", doc.offMouseColor);
		assertEquals("0x0000ff", doc.onMouseColor);
		assertEquals("f()", doc.jsCall);
		assertEquals("_top", doc.target);
		assertEquals("http://x", doc.url);
		assertEquals("100", command(doc.commands, 0).argument);

		Snapshot tb = child(box, 0).textBlock;
		assertEquals("LEFT", child(box, 0).alignment);
		// TextAlignment keeps its spelling Right, while the Left keyword is upper-cased on the
		// Context.
		assertEquals("Right", tb.textAlignment);
		// Margin='2' gives rightMargin 2 and the later TopMargin='4' sets the top; likewise
		// BGMargin='1' gives bgTopMargin 1 beside the explicit BGRightMargin='6'.
		assertEquals(Integer.valueOf(4), tb.topMargin);
		assertEquals(Integer.valueOf(2), tb.rightMargin);
		assertEquals(Integer.valueOf(1), tb.bgTopMargin);
		assertEquals(Integer.valueOf(6), tb.bgRightMargin);
		assertEquals("0x445566", tb.bgColor);
		assertEquals("BTN", tb.bgImage);
		// Three runs: the Text, the ActiveText and the File.
		assertEquals(3, tb.children.size());
		Settings text = (Settings)tb.children.elementAt(0);
		assertEquals("Hello", text.text);
		assertEquals("TITLE", text.font);
		assertEquals(Boolean.TRUE, text.underline);
		// Up='3' is stored as raiseLower -3, and Down='2' on the next run as 2.
		assertEquals(Integer.valueOf(-3), text.raiseLower);
		assertEquals(Integer.valueOf(12), text.lineHeight);
		Settings active = (Settings)tb.children.elementAt(1);
		assertEquals("Click", active.activeText);
		// The OffMouseColor set after the first Text applies to the next run, the active one.
		assertEquals("0x0a0b0c", active.color);
		assertEquals("0x0d0e0f", active.onMouseColor);
		assertEquals("go()", active.jsCall);
		assertEquals("main", active.target);
		assertEquals("http://y", active.url);
		// LineHeight='normal' goes to lineHeightFont upper-cased, separate from the numeric
		// lineHeight 12 of the first run.
		assertEquals("NORMAL", active.lineHeightFont);
		assertEquals(Integer.valueOf(2), active.raiseLower);
		// LAYER='_self' is stored with the argument SELF.
		assertEquals("SELF", command(active.commands, 0).argument);
		Command set = command(active.commands, 1);
		assertEquals("SET", set.name);
		// SET keeps its nested commands in its own sequence.
		assertEquals("SPEED", ((Command)set.sequence.elementAt(0)).name);
		Settings file = (Settings)tb.children.elementAt(2);
		assertEquals("more.txt", file.file);
		// The File run has no commands: the link commands stay with the ActiveText run.
		assertNull(file.commands);

		Row ib = child(box, 1).imageBlock;
		assertEquals("Center", ib.imageAlignment);
		assertEquals(Integer.valueOf(30), ib.width);
		// Margin='1' fills the right margin, and BottomMargin='5' overrides the bottom.
		assertEquals(Integer.valueOf(5), ib.bottomMargin);
		assertEquals(Integer.valueOf(1), ib.rightMargin);
		assertEquals("LOGO", ib.image);
		assertEquals("BTN", ib.activeImage);
		assertEquals("h()", ib.jsCall);
		assertEquals("t", ib.target);
		assertEquals("u", ib.url);
		assertEquals("a.jet", command(ib.commands, 0).argument);

		Context inner = child(box, 2);
		assertEquals("ROWS", inner.container.layout);
		assertEquals("TOP", inner.alignment);
		assertEquals("inner", ((Settings)child(inner, 0).textBlock.children.elementAt(0)).text);

		// Entries 2 and 3 are the two spacers, the second upper-cased to CENTER.
		assertEquals("20", entry(layer, 2).profile.value);
		assertEquals("CENTER", entry(layer, 3).profile.value);
		Profile commands = entry(layer, 4).profile;
		// Name='x' on the commands block becomes X, and TOP is stored as its position rather than
		// as one of its commands.
		assertEquals("X", commands.name);
		assertEquals("TOP", commands.position);
		String[] names = { "PAUSE", "LOADPROJECT", "SCROLLBAR", "DRAGMODE", "SETBGCOLOR", "SETUSERCONTROL",
			"LOWERSTOPPRIORITY", "SWITCHSHOWHIDE", "GOHOME" };
		// Commands written without a value have a null argument; SCROLLBAR and DRAGMODE values are
		// upper-cased, while the colour, the file and the number are kept.
		String[] args = { "4000", "p.prj", "LEFT", "OFF", "0xffffff", null, "1", null, null };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], command(commands, i).name);
			assertEquals(args[i], command(commands, i).argument);
		}
	}

	@Test
	public void serializerWritesBackWhatTheParserRead()
	{
		// The first write normalizes case and order, so parsing and writing that text again must
		// reproduce it character for character.
		for (String source : new String[] { TEMPLATE, FULL }) {
			String once = write(parse(source));
			String twice = write(parse(once));
			assertEquals(once, twice);
		}
		// The written FULL layer must contain each fragment below, e.g. the IB's Margin='1'
		// written out as TopMargin 1, LeftMargin 1 and RightMargin 1 beside BottomMargin 5.
		String text = write(parse(FULL));
		String[] expected = { "BaseWidth='120';", "ScrollingMode='NORMAL';", "RELOADINTERVAL='30';",
			"RELOADFILE='next.jet';", "LayerResized={JUMP='HOME'};", "Macros={GOHOME={Name='GOHOME';JUMP='HOME';SPEED='10'};ALIAS='GOHOME';}",
			"Images={LOGO='logo.gif';BTN='btn.gif';}", "Style='ITALIC'+'BOLD' | Name='TEXT'",
			"BGRightMargin='3'; BGColor='0x112233'; BGImage='LOGO'; Font='TEXT'; Color='0xff0000'; "
				+ "OffMouseColor='0x00ff00'; OnMouseColor='0x0000ff'; JSCall='f()'; Target='_top'; URL='http://x'; Commands={PAUSE='100'};",
			"OffMouseColor='0x0a0b0c'; OnMouseColor='0x0d0e0f'; Down='2'; LineHeight='NORMAL'; JSCall='go()'; "
				+ "Target='main'; URL='http://y'; Commands={LAYER='SELF';SET={SPEED='5'};MOUSEONLINK={PAUSE}};ActiveText='Click';",
			"Up='3'; LineHeight='12'; Text='Hello';", "UnderLine='No'; File='more.txt';",
			"IB={RIGHT; ImageAlignment='Center'; Width='30'; TopMargin='1'; BottomMargin='5'; LeftMargin='1'; RightMargin='1'; "
				+ "Image='LOGO'; ActiveImage='BTN'; JSCall='h()'; Target='t'; URL='u'; Commands={LOAD='a.jet'};}",
			"{TOP; ROWS; TB={Text='inner'; }}", "SB='20';SB='CENTER';",
			"Commands={Name='X';TOP;PAUSE='4000';LOADPROJECT='p.prj';SCROLLBAR='LEFT';DRAGMODE='OFF';"
				+ "SETBGCOLOR='0xffffff';SETUSERCONTROL;LOWERSTOPPRIORITY='1';SWITCHSHOWHIDE;GOHOME};" };
		// indexOf makes each fragment a substring check, so the order of the fragments in the text
		// is not tested.
		for (String part : expected)
			assertTrue(part + " in " + text, text.indexOf(part) >= 0);
	}

	/**
	 * Project text has one key per line; each Layer block gives a name, a file and an optional
	 * UserControl.
	 */
	static final String PROJECT =
		"BGColor='0x123456'\nDragMode='OFF'\nScrollbarActive='NO'\nScrollbarPosition='left'\n"
		+ "ScrollbarWidth='15'\nScrollbarLeftMargin='2'\nScrollbarRightMargin='3'\n"
		+ "ScrollbarMarginColor='0x000001'\nScrollbarBGColor='0x000002'\nScrollbarButtonColor='0x000003'\n"
		+ "ScrollbarSliderColor='0x000004'\nScrollbarLineColor='0x000005'\nScrollbarArrowColor='0x000006'\n"
		+ "ScrollbarActiveArrowColor='0x000007'\n"
		+ "Layer={\nName='back'\nFile='back.jet'\n}\nLayer={\nName='Front'\nFile='front.jet'\nUserControl\n}";

	@Test
	public void readsAProjectFile()
	{
		String[] S = { PROJECT };
		// parseLayers returns the settings and reports errors through the array slot, as parsePage
		// does.
		ProjectSettings project = PageParser.parseLayers(S);
		assertNotNull(S[0]);
		assertEquals(new Color(0x123456), project.bgColor);
		assertFalse(project.dragModeActive);
		assertFalse(project.scrollbarActive);
		assertEquals("LEFT", project.scrollbarPosition);
		assertEquals(15, project.scrollbarWidth);
		assertEquals(2, project.scrollbarLeftMargin);
		assertEquals(3, project.scrollbarRightMargin);
		// The seven scrollbar colours are written as 0x000001 to 0x000007 in this order, so colour
		// i must equal new Color(i + 1).
		Color[] colors = { project.scrollbarMarginColor, project.scrollbarBgColor, project.scrollbarButtonColor,
			project.scrollbarSliderColor, project.scrollbarLineColor, project.scrollbarArrowColor,
			project.scrollbarActiveArrowColor };
		for (int i = 0; i < colors.length; i++)
			assertEquals(new Color(i + 1), colors[i]);
		assertEquals(2, project.layers.size());
		// Each layer is a name and file pair with the name upper-cased; UserControl on the second
		// layer makes userControlIndex 1.
		assertArrayEquals(new String[] { "BACK", "back.jet" }, (String[])project.layers.elementAt(0));
		assertArrayEquals(new String[] { "FRONT", "front.jet" }, (String[])project.layers.elementAt(1));
		assertEquals(1, project.userControlIndex);

		// the project settings dialog writes the same values back
		String[] again = { ProjectSettingsDialog.toProjectText(project) };
		ProjectSettings copy = PageParser.parseLayers(again);
		assertNotNull(again[0]);
		assertEquals(ProjectSettingsDialog.toProjectText(project), ProjectSettingsDialog.toProjectText(copy));
		assertEquals(project.scrollbarActiveArrowColor, copy.scrollbarActiveArrowColor);
		assertEquals(project.userControlIndex, copy.userControlIndex);
	}

	@Test
	public void readsTheSessionSettings()
	{
		// Session settings written by JetGen.buildSettingsText are read back by parseSettings,
		// checking that each field survives the trip.
		Background written = new Background();
		written.projectFile = "demo.prj";
		written.layerFile = "layers/a.jet";
		written.width = 500;
		written.height = 350;
		written.bgColor = new Color(0x102030);
		written.selectionColor = new Color(0x405060);
		String[] S = { new JetGen().buildSettingsText(written) };
		Background settings = PageParser.parseSettings(S);
		assertNotNull(S[0]);
		assertEquals("demo.prj", settings.projectFile);
		assertEquals("layers/a.jet", settings.layerFile);
		assertEquals(500, settings.width);
		assertEquals(350, settings.height);
		assertEquals(new Color(0x102030), settings.bgColor);
		assertEquals(new Color(0x405060), settings.selectionColor);
	}

	/**
	 * The timeout fails the test if any of these parses does not return within 10 seconds.
	 */
	@Test(timeout = 10000)
	public void anUnknownKeywordIsAParseError()
	{
		// An unknown keyword at the top level, inside a TB, or in session text each null the slot.
		String[] S = { "BaseWidth='100';Bogus='1';LABEL='A';" };
		PageParser.parsePage(S, new TickerSettings());
		assertNull(S[0]);
		S = new String[] { "{TB={Text='a'; Blink='Yes'}}" };
		PageParser.parsePage(S, new TickerSettings());
		assertNull(S[0]);
		S = new String[] { "Width='10'\nColour='0x000000'" };
		PageParser.parseSettings(S);
		assertNull(S[0]);
		// a block where a command name belongs ends the parse
		S = new String[] { "Commands={PAUSE {SPEED='5'}};" };
		PageParser.parsePage(S, new TickerSettings());
		assertNull(S[0]);
	}

	@Test
	public void aLayerWithoutNameIsAParseError()
	{
		// The second Layer has no Name: the parse fails but the first layer is kept, and the
		// UserControl of the rejected layer leaves userControlIndex at -1.
		String[] S = { "Layer={Name='a';File='a.jet'}\nLayer={File='b.jet';UserControl}" };
		ProjectSettings project = PageParser.parseLayers(S);
		assertNull(S[0]);
		assertEquals(1, project.layers.size());
		assertEquals(-1, project.userControlIndex);
	}

	@Test
	public void aBadColourKeepsTheDefault()
	{
		// BGColor='purple' leaves bgColor black and scrollbarBgColor ends up green, and neither
		// value fails the parse.
		String[] S = { "BGColor='purple'\nScrollbarBGColor='#00ff00'" };
		ProjectSettings project = PageParser.parseLayers(S);
		assertNotNull(S[0]);
		assertEquals(Color.black, project.bgColor);
		assertEquals(Color.green, project.scrollbarBgColor);
		// In layer text a bad colour also does not fail the parse; it leaves the colour null on
		// both the container and the run.
		TickerSettings layer = parse("{Color='nope'; TB={Color='0xzz'; Text='a'}}");
		assertNull(entry(layer, 0).container.color);
		assertNull(((Settings)child(entry(layer, 0), 0).textBlock.children.elementAt(0)).color);
	}
}
