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
	private static final int[] COMMAND_CODES = { Fragment.CODE_20, Fragment.CODE_300, Fragment.CODE_600,
		Fragment.CODE_700, Fragment.CODE_800, Fragment.CODE_900, Fragment.CODE_1000, Fragment.CODE_1100,
		Fragment.CODE_1200, Fragment.CODE_1300, Fragment.CODE_1400, Fragment.CODE_1500, Fragment.CODE_1600,
		Fragment.CODE_1700, Fragment.CODE_1800, Fragment.CODE_2500, Fragment.CODE_5000, Fragment.CODE_5100,
		Fragment.CODE_3000, Fragment.CODE_3200, Fragment.CODE_3300, Fragment.CODE_3400, Fragment.CODE_3500,
		Fragment.CODE_3600, Fragment.CODE_3700, Fragment.CODE_3800, Fragment.CODE_3900, Fragment.CODE_4000,
		Fragment.CODE_4100, Fragment.CODE_4200, Fragment.CODE_4300 };

	/* Spacer keywords and the tags PageView.alignLine reads. */
	private static final String[] SPACER_NAMES = { "CENTER", "FIXCENTER", "TOP", "BOTTOM", "FIXBOTTOM",
		"FULLSCREEN", "CLEARSCREEN" };
	private static final int[] SPACER_TAGS = { Fragment.CODE_1000_2, Fragment.CODE_2000, Fragment.CODE_3000_2,
		Fragment.CODE_4000_2, Fragment.CODE_5000_2, Fragment.CODE_6000, Fragment.CODE_7000 };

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
		page.refresh = PageParser.parseIntOr(layer.reloadInterval, -1);
		if (layer.reloadFile != null) page.redirectUrl = layer.reloadFile;
		page.images = loadImages(base, layer.images, owner);

		page.handlers.onLoad = toFragment(layer.init);
		page.handlers.onEnter = toFragment(layer.mouseOnLink);
		page.handlers.onLeave = toFragment(layer.mouseOffLink);
		page.handlers.onFocus = toFragment(layer.mousePressed);
		page.handlers.onBlur = toFragment(layer.mouseReleased);
		page.handlers.onReload = toFragment(layer.mouseEnter);
		page.handlers.onRedraw = toFragment(layer.mouseExit);
		page.handlers.onSelect = toFragment(layer.reloadRequest);
		page.handlers.onPause = toFragment(layer.reloadIndication);
		page.handlers.onResume = toFragment(layer.showLayer);
		page.handlers.onHoldStart = toFragment(layer.hideLayer);
		page.handlers.onHoldEnd = toFragment(layer.layerResized);

		for (int i = 0; i < layer.macros.size(); i++)
			fragments.addElement(toFragment((Profile)layer.macros.elementAt(i)));
		page.titled = toFragmentArray(fragments);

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
		if (name == null) return Preferences.SIZE_XLARGE;
		name = name.replace('i','I').toUpperCase();
		if (name.equals("CENTER")) return Preferences.SIZE_LARGE;
		if (name.equals("RIGHT")) return Preferences.SIZE_HUGE;
		if (name.equals("BOTTOM")) return Preferences.SIZE_MEDIUM;
		return Preferences.SIZE_XLARGE;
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
		fragment.link = profile.value;
		fragment.commands = toCommands(profile.commands);
		if ("TOP".equals(profile.position)) fragment.kind = Fragment.CODE_3000;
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
			cell.title = command.argument;
			cell.alignment = PageParser.parseIntOr(command.argument, -1);
			cell.children = toCommands(command.sequence);
			cell.bottom = Fragment.CODE_3100;
			cell.label = command.name;
			for (int j = 0; j < COMMAND_NAMES.length; j++)
				if (command.name.equals(COMMAND_NAMES[j])) cell.bottom = COMMAND_CODES[j];
			if (command.name.equals("PAUSE"))
			{
				if (command.argument != null) cell.bottom = Fragment.CODE_100;
				else cell.bottom = Fragment.CODE_200;
			}
			else if (command.name.equals("DIRECTION"))
			{
				cell.bottom = Fragment.CODE_500;
				if ("BACK".equals(command.argument)) cell.alignment = AbstractTicker.DIRECTION_DOWN;
				else cell.alignment = AbstractTicker.DIRECTION_UP;
			}
			// The project commands go to the host; the others to the layer they are aimed at.
			if (cell.bottom == Fragment.CODE_1800 || cell.bottom == Fragment.CODE_2500
				|| cell.bottom == Fragment.CODE_5000 || cell.bottom == Fragment.CODE_5100)
				cell.right = Fragment.CODE_NEG_200;
			else if (layer != null)
			{
				cell.right = Fragment.CODE_0;
				cell.caption = layer;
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
		box.size = toAlignment(item.alignment);

		if (item.profile != null)
		{
			Profile data = item.profile;
			if ("LABEL".equals(data.blockType))
			{
				box.renderer = new Fragment();
				box.renderer.type = Fragment.CODE_10;
				box.renderer.name = data.value;
			}
			else if ("SB".equals(data.blockType))
			{
				box.renderer = new Fragment();
				box.renderer.type = Fragment.CODE_400;
				box.renderer.spacing = PageParser.parseIntOr(data.value, 0);
				for (int j = 0; j < SPACER_NAMES.length; j++)
					if (SPACER_NAMES[j].equals(data.value)) box.renderer.tag = SPACER_TAGS[j];
			}
			else box.renderer = toFragment(data);
		}
		else if (item.container != null)
		{
			Document document = item.container;
			BoxStyle box1 = new BoxStyle();
			if ("COLUMNS".equals(document.layout)) box1.layoutMode = BoxStyle.CODE_100;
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
			box1.url = document.jsCall;
			box1.text = document.url;
			box1.target = document.target;
			if (document.items != null && document.items.size() > 0)
			{
				box1.children = new Preferences[document.items.size()];
				for (int i = 0; i < box1.children.length; i++)
					box1.children[i] = toBox((Context)document.items.elementAt(i), box1, layer, page, base);
			}
			box.callback = box1;
		}
		else if (item.textBlock != null)
		{
			Snapshot view = item.textBlock;
			Shape shape = new Shape();
			shape.state = toInt(view.width, -1);
			shape.size = toAlignment(view.textAlignment);
			shape.x = toInt(view.topMargin, 0);
			shape.y = toInt(view.bottomMargin, 0);
			shape.top = toInt(view.leftMargin, 0);
			shape.left = toInt(view.rightMargin, 0);
			shape.right = toInt(view.bgTopMargin, 0);
			shape.bottom = toInt(view.bgBottomMargin, 0);
			shape.border = toInt(view.bgLeftMargin, 0);
			shape.zOrder = toInt(view.bgRightMargin, 0);
			shape.fillColor = PageParser.parseColor(view.bgColor, null);
			shape.image = findImage(page, view.bgImage);
			if (view.children != null && view.children.size() > 0)
				shape.blocks = toBlocks(view.children, style, layer, base);
			box.style = shape;
		}
		else if (item.imageBlock != null)
		{
			Row model = item.imageBlock;
			ItemLayout bounds = new ItemLayout();
			bounds.index = toInt(model.width, -1);
			bounds.top = toInt(model.topMargin, 0);
			bounds.bottom = toInt(model.bottomMargin, 0);
			bounds.margin = toInt(model.leftMargin, 0);
			bounds.padding = toInt(model.rightMargin, 0);
			bounds.alignment = toAlignment(model.imageAlignment);
			bounds.image = findImage(page, model.image);
			bounds.icon = findImage(page, model.activeImage);
			bounds.text = model.jsCall;
			bounds.url = model.url;
			bounds.name = model.target;
			bounds.owner = toFragment(model.commands);
			box.bounds = bounds;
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
			if (carried.lineHeightFont != null) block.fontOverride = findFont(layer, carried.lineHeightFont);
			block.underline = (carried.underline != null && carried.underline.booleanValue());
			block.offsetY = toInt(carried.raiseLower, 0);
			block.height = toInt(carried.lineHeight, 0);
			if (active)
			{
				block.caption = item.activeText;
				block.color = PageParser.parseColor(activeColor, style.activeColor);
				block.hoverColor = PageParser.parseColor(carried.onMouseColor, style.onMouseColor);
				block.url = carried.jsCall;
				block.text = carried.url;
				block.target = carried.target;
				block.fragment = toFragment(carried.commands);
			}
			else
			{
				block.caption = item.text;
				if (item.file != null)
				{
					if (base != null) block.caption = readFile(base, item.file);
					else block.caption = PageParser.readFile(null, item.file);
				}
				if (block.caption == null) block.caption = "";
				block.color = PageParser.parseColor(carried.color, style.normalColor);
			}
			blocks[i] = block;
		}
		return blocks;
	}
}
