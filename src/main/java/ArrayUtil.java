import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

/**
 * Static helpers of the runtime engine: reading a layer file relative to a URL, turning layer
 * text into the Page that PageView lays out and paints, and the arrays PageView keeps.
 * The layer text is read by PageParser.parsePage, so the editor and the canvas read one language.
 * This class only has static functions. No constructor.
 */
public class ArrayUtil
{
	/* Command codes that PageView.processCommand and the host read, by command name. */
	private static final String[] COMMAND_NAMES = { "JUMP", "CONTINUE", "SPEED", "START", "STOP",
		"LOWERSTOPPRIORITY", "RELOAD", "LOAD", "HIDE", "SHOW", "HIDEINCREMENT", "SHOWINCREMENT",
		"SWITCHSHOWHIDE", "SETUSERCONTROL", "LOADPROJECT", "SCROLLBAR", "DRAGMODE", "SETBGCOLOR", "SET",
		"INIT", "MOUSEENTER", "MOUSEEXIT", "MOUSEONLINK", "MOUSEOFFLINK", "MOUSEPRESSED", "MOUSERELEASED",
		"RELOADREQUEST", "RELOADINDICATION", "SHOWLAYER", "HIDELAYER", "LAYERRESIZED" };
	private static final int[] COMMAND_CODES = { Fragment.CMD_JUMP, Fragment.CMD_CONTINUE,
		Fragment.CMD_SPEED, Fragment.CMD_START, Fragment.CMD_STOP, Fragment.CMD_LOWERSTOPPRIORITY,
		Fragment.CMD_RELOAD, Fragment.CMD_LOAD, Fragment.CMD_HIDE, Fragment.CMD_SHOW,
		Fragment.CMD_HIDEINCREMENT, Fragment.CMD_SHOWINCREMENT, Fragment.CMD_SWITCHSHOWHIDE,
		Fragment.CMD_SETUSERCONTROL, Fragment.CMD_LOADPROJECT, Fragment.CMD_SCROLLBAR,
		Fragment.CMD_DRAGMODE, Fragment.CMD_SETBGCOLOR, Fragment.CMD_SET, Fragment.CMD_INIT,
		Fragment.CMD_MOUSEENTER, Fragment.CMD_MOUSEEXIT, Fragment.CMD_MOUSEONLINK,
		Fragment.CMD_MOUSEOFFLINK, Fragment.CMD_MOUSEPRESSED, Fragment.CMD_MOUSERELEASED,
		Fragment.CMD_RELOADREQUEST, Fragment.CMD_RELOADINDICATION, Fragment.CMD_SHOWLAYER,
		Fragment.CMD_HIDELAYER, Fragment.CMD_LAYERRESIZED };

	/* Spacer keywords and the tags PageView.alignLine reads. */
	private static final String[] SPACER_NAMES = { "CENTER", "FIXCENTER", "TOP", "BOTTOM", "FIXBOTTOM",
		"FULLSCREEN", "CLEARSCREEN" };
	private static final int[] SPACER_TAGS = { Fragment.CENTER, Fragment.FIXCENTER, Fragment.TOP,
		Fragment.BOTTOM, Fragment.FIXBOTTOM, Fragment.FULLSCREEN, Fragment.CLEARSCREEN };

	/* Returns the fragments of v in the same order. */
	public static Fragment[] toFragmentArray(Vector v)
	{
		Fragment[] array = new Fragment[v.size()];
		v.copyInto(array);
		return array;
	}

	/* Returns the boxes of v in the same order, or null when v is empty. */
	public static Preferences[] toLayoutArray(Vector v)
	{
		if (v == null || v.size() == 0) return null;
		Preferences[] array = new Preferences[v.size()];
		v.copyInto(array);
		return array;
	}

	/* Reads the file S relative to the URL base and returns its contents, or null on error. */
	public static String readFile(URL base, String S)
	{
		StringBuffer r = new StringBuffer();
		int b;
		if (S == null) return null;
		try
		{
			BufferedReader im = new BufferedReader(new InputStreamReader(new URL(base, S).openStream()));
			while ((b = im.read()) != -1)
				r.append((char) b);
			im.close();
		}
		catch (Exception e)
		{ return null; }
		return r.toString();
	}

	/** Parses the layer text text[0] into page. text[0] is set to null on a parse error.
	@param	base	the files the layer names are read relative to it, or to the working directory when null
	@param	owner	the component that waits for the layer's images
	**/
	public static void parseFile(URL base, String[] text, Page page, Component owner)
	{
		TickerSettings layer = new TickerSettings();
		Vector fragments = new Vector();
		Vector boxes = new Vector();

		PageParser.parsePage(text, layer);
		if (text[0] == null) return;

		page.baseWidth = layer.baseWidth;
		if (layer.scrollingMode.equals("NORMAL")) page.mode = AbstractTicker.MODE_SPAN;
		else page.mode = AbstractTicker.MODE_SINGLE;
		page.reloadInterval = PageParser.parseIntOr(layer.reloadInterval, -1);
		if (layer.reloadFile != null) page.redirectUrl = layer.reloadFile;
		page.images = loadImages(base, layer.images, owner);

		page.handlers.init = toFragment(layer.init);
		page.handlers.mouseOnLink = toFragment(layer.mouseOnLink);
		page.handlers.mouseOffLink = toFragment(layer.mouseOffLink);
		page.handlers.mousePressed = toFragment(layer.mousePressed);
		page.handlers.mouseReleased = toFragment(layer.mouseReleased);
		page.handlers.mouseEnter = toFragment(layer.mouseEnter);
		page.handlers.mouseExit = toFragment(layer.mouseExit);
		page.handlers.reloadRequest = toFragment(layer.reloadRequest);
		page.handlers.reloadIndication = toFragment(layer.reloadIndication);
		page.handlers.showLayer = toFragment(layer.showLayer);
		page.handlers.hideLayer = toFragment(layer.hideLayer);
		page.handlers.layerResized = toFragment(layer.layerResized);

		for (int i = 0; i < layer.macros.size(); i++)
			fragments.addElement(toFragment((Profile)layer.macros.elementAt(i)));
		page.macros = toFragmentArray(fragments);

		for (int i = 0; i < layer.blocks.size(); i++)
			boxes.addElement(toBox((Context)layer.blocks.elementAt(i), new BoxStyle(), layer, page, base));
		page.boxes = toLayoutArray(boxes);
	}

	/* Loads the image of each entry; an image that can't be loaded stays null. */
	private static Vector loadImages(URL base, Vector entries, Component owner)
	{
		MediaTracker tracker = new MediaTracker(owner);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		ImageEntry entry = null;

		for (int i = 0; i < entries.size(); i++)
		{
			entry = (ImageEntry)entries.elementAt(i);
			try
			{
				if (base != null) entry.image = toolkit.createImage(new URL(base, entry.file));
				else entry.image = toolkit.createImage(entry.file);
				tracker.addImage(entry.image, i);
			}
			catch (Exception e) { }
		}
		try { tracker.waitForAll(); }
		catch (InterruptedException e) { }
		for (int i = 0; i < entries.size(); i++)
			if (tracker.isErrorID(i)) ((ImageEntry)entries.elementAt(i)).image = null;
		return entries;
	}

	private static Image findImage(Page page, String name)
	{
		for (int i = 0; name != null && i < page.images.size(); i++)
		{
			ImageEntry entry = (ImageEntry)page.images.elementAt(i);
			if (name.equals(entry.name)) return entry.image;
		}
		return null;
	}

	/* The font named name in the layer's font list; a missing name gives the default font. */
	private static Font findFont(TickerSettings layer, String name)
	{
		FontSpec spec = new FontSpec();
		for (int i = 0; name != null && i < layer.fonts.size(); i++)
			if (name.equals(((FontSpec)layer.fonts.elementAt(i)).name))
				spec = (FontSpec)layer.fonts.elementAt(i);
		return new Font(spec.family, spec.style, spec.size);
	}

	/* CENTER 30, RIGHT 50, BOTTOM 20, anything else 40. */
	private static int toAlignment(String name)
	{
		if (name == null) return Preferences.ALIGN_DEFAULT;
		name = name.replace('i','I').toUpperCase();
		if (name.equals("CENTER")) return Preferences.ALIGN_CENTER;
		if (name.equals("RIGHT")) return Preferences.ALIGN_RIGHT;
		if (name.equals("BOTTOM")) return Preferences.ALIGN_BOTTOM;
		return Preferences.ALIGN_DEFAULT;
	}

	private static int toInt(Integer value, int otherwise)
	{
		if (value == null) return otherwise;
		return value.intValue();
	}

	/* A command block as a fragment: its name, its commands, or the macro it names. */
	private static Fragment toFragment(Profile profile)
	{
		if (profile == null) return null;
		Fragment fragment = new Fragment();
		fragment.name = profile.name;
		fragment.macro = profile.value;
		fragment.commands = toCommands(profile.commands);
		if ("TOP".equals(profile.position)) fragment.position = Fragment.TOP;
		return fragment;
	}

	/* Codes each command as processCommand reads it. LAYER='X' aims the commands after it at
	layer X, and LAYER='SELF' back at this layer. */
	private static CellData[] toCommands(Vector items)
	{
		Vector cells = new Vector();
		String layer = null;

		if (items == null) return null;
		for (int i = 0; i < items.size(); i++)
		{
			Command command = (Command)items.elementAt(i);
			if (command.name.equals("LAYER"))
			{
				layer = command.argument;
				if ("SELF".equals(layer)) layer = null;
				continue;
			}
			CellData cell = new CellData();
			cell.argument = command.argument;
			cell.number = PageParser.parseIntOr(command.argument, -1);
			cell.children = toCommands(command.sequence);
			cell.code = Fragment.CMD_SET_NAMED;
			cell.name = command.name;
			for (int j = 0; j < COMMAND_NAMES.length; j++)
				if (command.name.equals(COMMAND_NAMES[j])) cell.code = COMMAND_CODES[j];
			if (command.name.equals("PAUSE"))
			{
				if (command.argument != null) cell.code = Fragment.CMD_PAUSE_FOR;
				else cell.code = Fragment.CMD_PAUSE;
			}
			else if (command.name.equals("DIRECTION"))
			{
				cell.code = Fragment.CMD_DIRECTION;
				if ("BACK".equals(command.argument)) cell.number = AbstractTicker.DIRECTION_DOWN;
				else cell.number = AbstractTicker.DIRECTION_UP;
			}
			// The project commands go to the host; the others to the layer they are aimed at.
			if (cell.code == Fragment.CMD_LOADPROJECT || cell.code == Fragment.CMD_SCROLLBAR
				|| cell.code == Fragment.CMD_DRAGMODE || cell.code == Fragment.CMD_SETBGCOLOR)
				cell.target = Fragment.TARGET_HOST;
			else if (layer != null)
			{
				cell.target = Fragment.TARGET_LAYER;
				cell.layer = layer;
			}
			cells.addElement(cell);
		}
		CellData[] array = new CellData[cells.size()];
		cells.copyInto(array);
		return array;
	}

	/* One top-level or nested item as a box; style holds the text defaults of the containers
	around it. */
	private static Preferences toBox(Context item, BoxStyle style, TickerSettings layer, Page page, URL base)
	{
		Preferences box = new Preferences();
		box.alignment = toAlignment(item.alignment);

		if (item.profile != null)
		{
			Profile data = item.profile;
			if ("LABEL".equals(data.blockType))
			{
				box.fragment = new Fragment();
				box.fragment.type = Fragment.TYPE_LABEL;
				box.fragment.name = data.value;
			}
			else if ("SB".equals(data.blockType))
			{
				box.fragment = new Fragment();
				box.fragment.type = Fragment.TYPE_SPACE;
				box.fragment.spaceSize = PageParser.parseIntOr(data.value, 0);
				for (int j = 0; j < SPACER_NAMES.length; j++)
					if (SPACER_NAMES[j].equals(data.value)) box.fragment.spaceMode = SPACER_TAGS[j];
			}
			else box.fragment = toFragment(data);
		}
		else if (item.container != null)
		{
			Document document = item.container;
			BoxStyle box1 = new BoxStyle();
			if ("COLUMNS".equals(document.layout)) box1.layoutMode = BoxStyle.LAYOUT_COLUMNS;
			box1.font = style.font;
			if (document.font != null) box1.font = findFont(layer, document.font);
			box1.normalColor = PageParser.parseColor(document.color, style.normalColor);
			box1.activeColor = PageParser.parseColor(document.offMouseColor, style.activeColor);
			box1.onMouseColor = PageParser.parseColor(document.onMouseColor, style.onMouseColor);
			box1.background = PageParser.parseColor(document.bgColor, null);
			box1.bgImage = findImage(page, document.bgImage);
			box1.topMargin = toInt(document.bgTopMargin, 0);
			box1.bottomMargin = toInt(document.bgBottomMargin, 0);
			box1.leftMargin = toInt(document.bgLeftMargin, 0);
			box1.rightMargin = toInt(document.bgRightMargin, 0);
			box1.fragment = toFragment(document.commands);
			box1.jsCall = document.jsCall;
			box1.url = document.url;
			box1.target = document.target;
			if (document.items != null && document.items.size() > 0)
			{
				box1.children = new Preferences[document.items.size()];
				for (int i = 0; i < box1.children.length; i++)
					box1.children[i] = toBox((Context)document.items.elementAt(i), box1, layer, page, base);
			}
			box.container = box1;
		}
		else if (item.textBlock != null)
		{
			Snapshot view = item.textBlock;
			Shape shape = new Shape();
			shape.width = toInt(view.width, -1);
			shape.alignment = toAlignment(view.textAlignment);
			shape.topMargin = toInt(view.topMargin, 0);
			shape.bottomMargin = toInt(view.bottomMargin, 0);
			shape.leftMargin = toInt(view.leftMargin, 0);
			shape.rightMargin = toInt(view.rightMargin, 0);
			shape.bgTopMargin = toInt(view.bgTopMargin, 0);
			shape.bgBottomMargin = toInt(view.bgBottomMargin, 0);
			shape.bgLeftMargin = toInt(view.bgLeftMargin, 0);
			shape.bgRightMargin = toInt(view.bgRightMargin, 0);
			shape.bgColor = PageParser.parseColor(view.bgColor, null);
			shape.bgImage = findImage(page, view.bgImage);
			if (view.children != null && view.children.size() > 0)
				shape.blocks = toBlocks(view.children, style, layer, base);
			box.textBlock = shape;
		}
		else if (item.imageBlock != null)
		{
			Row model = item.imageBlock;
			ItemLayout bounds = new ItemLayout();
			bounds.width = toInt(model.width, -1);
			bounds.topMargin = toInt(model.topMargin, 0);
			bounds.bottomMargin = toInt(model.bottomMargin, 0);
			bounds.leftMargin = toInt(model.leftMargin, 0);
			bounds.rightMargin = toInt(model.rightMargin, 0);
			bounds.alignment = toAlignment(model.imageAlignment);
			bounds.image = findImage(page, model.image);
			bounds.activeImage = findImage(page, model.activeImage);
			bounds.jsCall = model.jsCall;
			bounds.url = model.url;
			bounds.target = model.target;
			bounds.fragment = toFragment(model.commands);
			box.imageBlock = bounds;
		}
		return box;
	}

	/* The text runs of a text block. What a run does not set comes from the runs before it in the
	block (a colour only from runs of its own kind, active or not), then from the containers
	around it, as the text block editor shows it. */
	private static Block[] toBlocks(Vector items, BoxStyle style, TickerSettings layer, URL base)
	{
		Block[] blocks = new Block[items.size()];
		Settings carried = new Settings();		// what the runs so far set
		String activeColor = null;

		for (int i = 0; i < blocks.length; i++)
		{
			Settings item = (Settings)items.elementAt(i);
			Block block = new Block();
			boolean active = (item.activeText != null);
			if (item.font != null) carried.font = item.font;
			if (item.color != null && active) activeColor = item.color;
			else if (item.color != null) carried.color = item.color;
			if (item.onMouseColor != null) carried.onMouseColor = item.onMouseColor;
			if (item.underline != null) carried.underline = item.underline;
			if (item.raiseLower != null) carried.raiseLower = item.raiseLower;
			if (item.lineHeight != null || item.lineHeightFont != null)
			{
				carried.lineHeight = item.lineHeight;
				carried.lineHeightFont = item.lineHeightFont;
			}
			if (item.jsCall != null) carried.jsCall = item.jsCall;
			if (item.url != null) carried.url = item.url;
			if (item.target != null) carried.target = item.target;
			if (item.commands != null) carried.commands = item.commands;

			block.font = style.font;
			if (carried.font != null || block.font == null) block.font = findFont(layer, carried.font);
			if (carried.lineHeightFont != null) block.lineHeightFont = findFont(layer, carried.lineHeightFont);
			block.underline = (carried.underline != null && carried.underline.booleanValue());
			block.offsetY = toInt(carried.raiseLower, 0);
			block.lineHeight = toInt(carried.lineHeight, 0);
			if (active)
			{
				block.text = item.activeText;
				block.color = PageParser.parseColor(activeColor, style.activeColor);
				block.hoverColor = PageParser.parseColor(carried.onMouseColor, style.onMouseColor);
				block.jsCall = carried.jsCall;
				block.url = carried.url;
				block.target = carried.target;
				block.fragment = toFragment(carried.commands);
			}
			else
			{
				block.text = item.text;
				if (item.file != null)
				{
					if (base != null) block.text = readFile(base, item.file);
					else block.text = PageParser.readFile(null, item.file);
				}
				if (block.text == null) block.text = "";
				block.color = PageParser.parseColor(carried.color, style.normalColor);
			}
			blocks[i] = block;
		}
		return blocks;
	}
}
