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

		page.baseWidth = layer.speed;
		if (layer.tickerName.equals("NORMAL")) page.mode = AbstractTicker.MODE_SPAN;
		else page.mode = AbstractTicker.MODE_SINGLE;
		page.refresh = PageParser.parseIntOr(layer.quoteSymbol, -1);
		if (layer.quoteLabel != null) page.redirectUrl = layer.quoteLabel;
		page.images = loadImages(base, layer.history, owner);

		page.handlers.onLoad = toFragment(layer.primary);
		page.handlers.onEnter = toFragment(layer.secondary);
		page.handlers.onLeave = toFragment(layer.fallback);
		page.handlers.onFocus = toFragment(layer.current);
		page.handlers.onBlur = toFragment(layer.previous);
		page.handlers.onReload = toFragment(layer.last);
		page.handlers.onRedraw = toFragment(layer.header);
		page.handlers.onSelect = toFragment(layer.footer);
		page.handlers.onPause = toFragment(layer.left);
		page.handlers.onResume = toFragment(layer.right);
		page.handlers.onHoldStart = toFragment(layer.middle);
		page.handlers.onHoldEnd = toFragment(layer.config);

		for (int i = 0; i < layer.queue.size(); i++)
			fragments.addElement(toFragment((Profile)layer.queue.elementAt(i)));
		page.titled = toFragmentArray(fragments);

		for (int i = 0; i < layer.entries.size(); i++)
			boxes.addElement(toBox((Context)layer.entries.elementAt(i), new BoxStyle(), layer, page, base));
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
		for (int i = 0; name != null && i < layer.cache.size(); i++)
			if (name.equals(((FontSpec)layer.cache.elementAt(i)).name))
				spec = (FontSpec)layer.cache.elementAt(i);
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
		fragment.name = profile.title;
		fragment.link = profile.notes;
		fragment.commands = toCommands(profile.items);
		if ("TOP".equals(profile.code)) fragment.kind = Fragment.CODE_3000;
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
		box.size = toAlignment(item.name);

		if (item.data != null)
		{
			Profile data = item.data;
			if ("LABEL".equals(data.subtitle))
			{
				box.renderer = new Fragment();
				box.renderer.type = Fragment.CODE_10;
				box.renderer.name = data.notes;
			}
			else if ("SB".equals(data.subtitle))
			{
				box.renderer = new Fragment();
				box.renderer.type = Fragment.CODE_400;
				box.renderer.spacing = PageParser.parseIntOr(data.notes, 0);
				for (int j = 0; j < SPACER_NAMES.length; j++)
					if (SPACER_NAMES[j].equals(data.notes)) box.renderer.tag = SPACER_TAGS[j];
			}
			else box.renderer = toFragment(data);
		}
		else if (item.handler != null)
		{
			Document document = item.handler;
			BoxStyle box1 = new BoxStyle();
			if ("COLUMNS".equals(document.title)) box1.layoutMode = BoxStyle.CODE_100;
			box1.font = style.font;
			if (document.font != null) box1.font = findFont(layer, document.font);
			box1.normalColor = PageParser.parseColor(document.color, style.normalColor);
			box1.activeColor = PageParser.parseColor(document.style, style.activeColor);
			box1.onMouseColor = PageParser.parseColor(document.description, style.onMouseColor);
			box1.background = PageParser.parseColor(document.subtitle, null);
			box1.bgImage = findImage(page, document.author);
			box1.topMargin = toInt(document.width, 0);
			box1.bottomMargin = toInt(document.height, 0);
			box1.leftMargin = toInt(document.margin, 0);
			box1.rightMargin = toInt(document.spacing, 0);
			box1.fragment = toFragment(document.settings);
			box1.url = document.summary;
			box1.text = document.name;
			box1.target = document.notes;
			if (document.items != null && document.items.size() > 0)
			{
				box1.children = new Preferences[document.items.size()];
				for (int i = 0; i < box1.children.length; i++)
					box1.children[i] = toBox((Context)document.items.elementAt(i), box1, layer, page, base);
			}
			box.callback = box1;
		}
		else if (item.view != null)
		{
			Snapshot view = item.view;
			Shape shape = new Shape();
			shape.state = toInt(view.index, -1);
			shape.size = toAlignment(view.label);
			shape.x = toInt(view.count, 0);
			shape.y = toInt(view.offset, 0);
			shape.top = toInt(view.start, 0);
			shape.left = toInt(view.end, 0);
			shape.right = toInt(view.priority, 0);
			shape.bottom = toInt(view.weight, 0);
			shape.border = toInt(view.depth, 0);
			shape.zOrder = toInt(view.order, 0);
			shape.fillColor = PageParser.parseColor(view.tag, null);
			shape.image = findImage(page, view.caption);
			if (view.children != null && view.children.size() > 0)
				shape.blocks = toBlocks(view.children, style, layer, base);
			box.style = shape;
		}
		else if (item.model != null)
		{
			Row model = item.model;
			ItemLayout bounds = new ItemLayout();
			bounds.index = toInt(model.rows, -1);
			bounds.top = toInt(model.columns, 0);
			bounds.bottom = toInt(model.minWidth, 0);
			bounds.margin = toInt(model.maxWidth, 0);
			bounds.padding = toInt(model.priority, 0);
			bounds.alignment = toAlignment(model.summary);
			bounds.image = findImage(page, model.name);
			bounds.icon = findImage(page, model.label);
			bounds.text = model.code;
			bounds.url = model.value;
			bounds.name = model.note;
			bounds.owner = toFragment(model.settings);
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
			boolean active = (item.description != null);
			if (item.author != null) carried.author = item.author;
			if (item.url != null && active) activeColor = item.url;
			else if (item.url != null) carried.url = item.url;
			if (item.license != null) carried.license = item.license;
			if (item.enabled != null) carried.enabled = item.enabled;
			if (item.priority != null) carried.priority = item.priority;
			if (item.timeout != null || item.host != null)
			{
				carried.timeout = item.timeout;
				carried.host = item.host;
			}
			if (item.path != null) carried.path = item.path;
			if (item.user != null) carried.user = item.user;
			if (item.password != null) carried.password = item.password;
			if (item.style != null) carried.style = item.style;

			block.font = style.font;
			if (carried.author != null || block.font == null) block.font = findFont(layer, carried.author);
			if (carried.host != null) block.fontOverride = findFont(layer, carried.host);
			block.underline = (carried.enabled != null && carried.enabled.booleanValue());
			block.offsetY = toInt(carried.priority, 0);
			block.height = toInt(carried.timeout, 0);
			if (active)
			{
				block.caption = item.description;
				block.color = PageParser.parseColor(activeColor, style.activeColor);
				block.hoverColor = PageParser.parseColor(carried.license, style.onMouseColor);
				block.url = carried.path;
				block.text = carried.user;
				block.target = carried.password;
				block.fragment = toFragment(carried.style);
			}
			else
			{
				block.caption = item.name;
				if (item.version != null)
				{
					if (base != null) block.caption = readFile(base, item.version);
					else block.caption = PageParser.readFile(null, item.version);
				}
				if (block.caption == null) block.caption = "";
				block.color = PageParser.parseColor(carried.url, style.normalColor);
			}
			blocks[i] = block;
		}
		return blocks;
	}
}
