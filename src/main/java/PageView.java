import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

public class PageView extends AbstractTicker
{
	Page page = null;

	private Component observer = null;
	private ViewHost host = null;
	private Dimension viewSize = null;

	private boolean hoverEnabled = false;
	private int mouseX = -100;
	private int mouseY = -100;

	private boolean stopped = true;
	private int stopPriority = -1;

	private int hideDepth = 0;

	public boolean ready = false;
	public boolean disposed = false;

	private boolean linkHovered = false;
	public String hoverJsCall = null;
	public String hoverTarget = null;
	public String hoverUrl = null;
	public Fragment hoverFragment = null;

	private boolean highlightMode = false;
	private Preferences highlightTarget = null;
	private Color highlightColor = new Color(6684672);



	public PageView(ViewHost host, Page page, Dimension size, Component observer)
	{
		this.host = host;
		this.observer = observer;

		this.setMode(page.mode);
		this.layoutPage(page, size);
	}


	protected synchronized void finalize() throws Throwable
	{
		this.disposed = true;
		this.clearLayout();
		super.finalize();
	}


	public void dispose()
	{
		this.disposed = true;
		this.clearLayout();
		this.flushImages(this.page.images);
	}


	public synchronized void flushImages(Vector images)
	{
		if (images == null)
			return;
		// Images are set to null after flushing, so a repeated call skips them.
		for (int i = 0; i < images.size(); i++)
		{
			ImageEntry entry = (ImageEntry)images.elementAt(i);
			if (entry.image != null)
			{
				entry.image.flush();
				entry.image = null;
			}
		}
	}


	public void setHighlightMode(boolean v)
	{
		this.highlightMode = v;
	}


	public void setHighlightTarget(Preferences box)
	{
		this.highlightTarget = box;
	}


	public void setHighlightColor(Color c)
	{
		// A null color keeps the current highlight color.
		if (c != null)
			this.highlightColor = c;
	}


	public synchronized void loadPage(String url, String target, int refresh)
	{
		Applet applet = null;

		Component oc = this.host.getComponent();
		if (oc instanceof Applet)
			applet = (Applet)oc;

		if (applet != null)
			new FileLoader(url, target, applet.getCodeBase(), refresh, this, oc);
		else
			new FileLoader(url, target, null, refresh, this, oc);
	}


	public synchronized void setPage(Page page)
	{
		Page old = this.page;

		// Layout runs first so that this.page is the new page. runHandler ignores any other
		// page.
		this.layoutPage(page, this.viewSize);
		this.host.notifyPage(page, this.getPosition());

		// INIT runs when the URL changes or the old page had none. RELOADINDICATION runs whenever
		// the old page had a URL.
		if (old.url == null || !page.url.equals(old.url))
			this.runHandler(page, Border.INIT);

		if (old.url != null)
			this.runHandler(page, Border.RELOADINDICATION);

		this.ready = false;
		this.flushImages(old.images);

		// Only a newly set page with a positive reload interval schedules a reload. A non-empty
		// redirect URL is preferred over the page's own.
		if (page.reloadInterval > 0 && page != old)
		{
			if (page.redirectUrl != null && page.redirectUrl.length() > 0)
				this.loadPage(page.redirectUrl, page.frame, page.reloadInterval);
			else
				this.loadPage(page.url, page.frame, page.reloadInterval);
		}
	}


	public synchronized void runHandler(Page page, int event)
	{
		Fragment fragment = null;

		// Handlers of a page that is no longer shown are dropped.
		if (page == null || this.page != page)
			return;

		if (event == Border.INIT)
			fragment = page.handlers.init;

		else if (event == Border.MOUSEENTER)
			fragment = page.handlers.mouseEnter;
		else if (event == Border.MOUSEEXIT)
			fragment = page.handlers.mouseExit;
		else if (event == Border.MOUSEONLINK)
			fragment = page.handlers.mouseOnLink;
		else if (event == Border.MOUSEOFFLINK)
			fragment = page.handlers.mouseOffLink;
		else if (event == Border.MOUSEPRESSED)
			fragment = page.handlers.mousePressed;
		else if (event == Border.MOUSERELEASED)
			fragment = page.handlers.mouseReleased;
		else if (event == Border.RELOADREQUEST)
			fragment = page.handlers.reloadRequest;

		else if (event == Border.RELOADINDICATION)
			fragment = page.handlers.reloadIndication;

		else if (event == Border.SHOWLAYER)
			fragment = page.handlers.showLayer;

		else if (event == Border.HIDELAYER)
			fragment = page.handlers.hideLayer;

		else if (event == Border.LAYERRESIZED)
			fragment = page.handlers.layerResized;

		if (fragment != null)
			this.runFragment(fragment);
	}


	public void tick()
	{
		this.host.repaint();
	}


	public synchronized void resize(Dimension size)
	{
		// Layout is redone only for a positive size that differs from the current one.
		// LAYERRESIZED runs after the new layout.
		if (size != null && size.width > 0 && size.height > 0 && (this.viewSize == null || this.viewSize.width != size.width || this.viewSize.height != size.height))
		{
			this.layoutPage(this.page, size);
			this.runHandler(this.page, Border.LAYERRESIZED);
		}
	}


	public synchronized Dimension getViewSize()
	{
		return this.viewSize;
	}


	public int getContentHeight()
	{
		return this.page.contentHeight;
	}


	public int getMode()
	{
		return this.page.mode;
	}


	public boolean isOverLink(int scroll, boolean enabled, int x, int y)
	{
		int loopHeight = -1;

		Preferences[] boxes = this.page.layoutBoxes;
		Dimension size = this.viewSize;

		int contentHeight = this.page.contentHeight;

		// No link is reported while hideDepth is positive.
		if (this.hideDepth <= 0 && enabled && boxes != null && size != null)
		{
			// Content rows hidden above the wrap point are shown again below the content end.
			// Example: content height 500, view height 200, scroll y 400 gives loopHeight 100, so
			// content rows 0..99 also appear at screen rows 100..199. No wrapping happens when the
			// content is no taller than the view.
			if (scroll + size.height > contentHeight && contentHeight > size.height)
				loopHeight = scroll + size.height - contentHeight;

			for (int i = 0; i < boxes.length; i++)
			{
				if (hitTestLine(boxes[i], scroll, x, y, contentHeight, loopHeight, size))
					return true;
			}

		}

		return false;
	}


	/**
	 * True when the fragment has commands or a non-blank macro, when both target and URL are
	 * non-blank, or when the script call is non-blank.
	 */
	public static boolean hasAnchorContent(Fragment fragment, String jsCall, String url, String target)
	{
		if (fragment == null || ((fragment.commands == null || fragment.commands.length <= 0) && (fragment.macro == null || fragment.macro.trim().length() <=0)))
		{
			if (target == null || target.trim().length() <= 0 || url == null || url.trim().length() <= 0)
			{
				if (jsCall == null || jsCall.trim().length() <= 0)
					return false;
			}
		}
		return true;
	}


	private static boolean hitTestLine(Preferences box, int scroll, int x, int y, int contentHeight, int loopHeight, Dimension size)
	{
		if (box == null)
			return false;

		int top = box.y;
		int bottom = box.bottom;

		// the box is shown a second time below the end when the content wraps around
		if (loopHeight > 0 && box.y <= loopHeight && y >= contentHeight - scroll)
		{
			top += contentHeight;
			bottom += contentHeight;
		}

		if (x >= box.x && x <= box.right && y >= top - scroll && y <= bottom - scroll)
		{
			if (box.container != null)
			{
				// A filled or image background counts as a hit even without a link. The area
				// tested is the box minus its four margins, the same area paintBackground fills.
				if ((box.container.background != null || box.container.bgImage != null) && box.x + box.container.leftMargin <= x
						&& box.right - box.container.rightMargin >= x && top - scroll + box.container.topMargin <= y
						&& bottom - scroll - box.container.bottomMargin >= y)
					return true;

				if (box.container.children != null)
				{
					for (int k = 0; k < box.container.children.length; k++)
					{
						if (hitTestLine(box.container.children[k], scroll, x, y, contentHeight, loopHeight, size))
							return true;
					}
					return false;
				}
			}
			else if (box.textBlock != null)
			{
				// The same insets paintTextBox uses for its fill: the four background margins.
				if ((box.textBlock.bgColor != null || box.textBlock.bgImage != null) && box.x + box.textBlock.bgLeftMargin <= x
						&& box.right - box.textBlock.bgRightMargin >= x && top - scroll + box.textBlock.bgTopMargin <= y
						&& bottom - scroll - box.textBlock.bgBottomMargin >= y)
					return true;

				if (hitTestBox(box, scroll, contentHeight, loopHeight, x, y))
					return true;
			}
			else if (box.imageBlock != null && box.x + box.imageBlock.imageX <= x && box.x + box.imageBlock.imageX + box.imageBlock.imageWidth - 1 >= x
					&& top + box.imageBlock.imageY - scroll <= y && top + box.imageBlock.imageY - scroll + box.imageBlock.imageHeight - 1 >= y)
				return true;
		}
		return false;
	}


	private synchronized void layoutPage(Page page, Dimension size)
	{
		// viewSize must be assigned before layoutLines runs, because layoutBox reads this.viewSize
		// for boxes with a negative width share.
		this.viewSize = size;

		if (page.boxes != null && size != null)
		{
			Vector positioned = new Vector();
			Vector named = new Vector();
			Vector labels = new Vector();
			Preferences[] layoutBoxes = this.layoutLines(page.boxes, positioned, named, labels, size, page.baseWidth);

			if (layoutBoxes != null)
			{
				page.layoutBoxes = layoutBoxes;
				page.positioned = ArrayUtil.toFragmentArray(positioned);
				page.named = ArrayUtil.toFragmentArray(named);
				page.labels = ArrayUtil.toFragmentArray(labels);

				// Box height holds the inclusive bottom row, so the content height is the last
				// line's bottom plus one.
				page.contentHeight = layoutBoxes[layoutBoxes.length - 1].bottom + 1;
				super.setTotal(page.contentHeight);
			}
			else
			{
				page.contentHeight = 0;
				super.setTotal(0);
			}

			super.setPageSize(size.height);
			super.clampPosition();
		}
		else
		{
			this.clearLayout();
			super.setTotal(0);

			if (size != null)
				super.setPageSize(size.height);
			else
				super.setPageSize(0);
		}

		this.page = page;
		this.tick();
	}


	public synchronized void clearLayout()
	{
		super.stop();
	}


	public void paintPage(Graphics g, Page page, boolean enabled, int scroll, int pointerX, int pointerY, boolean noHover)
	{
		Dimension size = this.viewSize;
		boolean prevHover = this.linkHovered;
		this.mouseX = pointerX;
		this.mouseY = pointerY;
		this.hoverEnabled = enabled;
		this.hoverJsCall = null;
		this.hoverTarget = null;
		this.hoverUrl = null;
		this.hoverFragment = null;
		this.linkHovered = false;
		// Hover fields are cleared before this early return. A hover dropped here runs no leave
		// handler, because the enter and leave check below is skipped.
		if (this.hideDepth > 0 || this.page != page || page.layoutBoxes == null || g == null || size == null || size.width <= 0 || size.height <= 0)
			return;

		for (int i = 0; i < page.layoutBoxes.length; i++)
		{
			paintLine(g, scroll, size, page.contentHeight, page.layoutBoxes[i], pointerX, pointerY, noHover, false);
		}

		// When noHover is true, the painters skip hover detection, so linkHovered stays false
		// and only MOUSEOFFLINK can run.
		if (!noHover && this.linkHovered && !prevHover)
			this.runHandler(page, Border.MOUSEONLINK);
		else if (prevHover && !this.linkHovered)
			this.runHandler(page, Border.MOUSEOFFLINK);
	}


	/**
	 * Relies on fragments being sorted by ascending row and stops at the first larger one. For
	 * equal rows it returns the first match when direction is DIRECTION_UP and the last match
	 * otherwise.
	 */
	private Fragment findFragmentAt(Fragment[] fragments, int row, int direction)
	{
		Fragment fragment = null;

		if (fragments == null)
			return fragment;

		for (int i = 0; i < fragments.length; i++)
		{
			if (fragments[i].row == row)
			{
				if (direction == DIRECTION_UP) {
					return fragments[i];
				} else {
					fragment = fragments[i];
				}
			} else if (fragments[i].row > row)
			{
				return fragment;
			}
		}
		return fragment;
	}


	private Fragment findFragmentByName(Fragment[] fragments, String name)
	{
		if (fragments == null || name == null)
			return null;
		// Names are matched in upper case. Mapping 'i' to 'I' first keeps toUpperCase from giving
		// a different letter under locales such as Turkish.
		String capitalsName = name.replace('i', 'I').toUpperCase();

		for (int i = 0; i < fragments.length; i++)
		{
			if (capitalsName.equals(fragments[i].name))
			{
				return fragments[i];
			}
		}
		return null;
	}


	/**
	 * Matches the name exactly, without upper-casing, and returns the fragment's row rather than
	 * its array index.
	 */
	private int indexOfFragmentName(Fragment[] fragments, String name)
	{
		if (name == null || fragments == null)
			return -1;

		for (int i = 0; i < fragments.length; i++)
		{
			if (name.equals(fragments[i].name))
			{
				return fragments[i].row;
			}
		}
		return -1;
	}


	/**
	 * Commands whose target is not TARGET_SELF or TARGET_HOST and whose layer names another frame
	 * go to the host, and the view is not repainted for them. A non-null result replaces the
	 * running fragment's commands and macro.
	 */
	public synchronized Fragment processCommand(CellData command)
	{
		if (command != null)
		{
			if (command.target != Fragment.TARGET_SELF && command.target != Fragment.TARGET_HOST && !this.page.frame.equals(command.layer))
			{
				this.host.dispatch(this.page, command);
				return null;
			}

			if (command.code == Fragment.CMD_PAUSE_FOR)
				super.setDeadline(System.currentTimeMillis() + command.number);

			else if (command.code == Fragment.CMD_DIRECTION)
				super.setDirection(command.number);
			else if (command.code == Fragment.CMD_SPEED)
				super.setRate(command.number);
			else if (command.code == Fragment.CMD_START)
			{
				// START calls start only when stopped is false or its number reaches stopPriority.
				// STOP calls stop, sets stopped true and raises stopPriority to the largest number.
				// LOWERSTOPPRIORITY lowers stopPriority only while stopped is true.
				if (!this.stopped || command.number >= this.stopPriority)
				{
					this.stopPriority = -1;
					this.stopped = false;
					super.start(0L);
				}
			}
			else if (command.code == Fragment.CMD_CONTINUE && !this.stopped)
				super.setDeadline(0L);
			else if (command.code == Fragment.CMD_STOP)
			{
				if (this.stopPriority < command.number)
					this.stopPriority = command.number;

				this.stopped = true;
				super.stop();
			}
			else if (command.code == Fragment.CMD_LOWERSTOPPRIORITY)
			{
				if (this.stopped && this.stopPriority > command.number)
					this.stopPriority = command.number;
			}
			else if (command.code == Fragment.CMD_PAUSE && !this.stopped)
				super.setDeadline(NEVER);

			else if (!this.hold && command.code == Fragment.CMD_JUMP)
			{
				int index = indexOfFragmentName(this.page.labels, command.argument);
				if (index >= 0)
					this.setPosition(index);
			}
			else if (command.code == Fragment.CMD_LOAD)
				this.loadPage(command.argument, this.page.frame, -1);

			else if (command.code == Fragment.CMD_RELOAD)
				this.loadPage(this.page.url, this.page.frame, -1);

			else if (command.code == Fragment.CMD_HIDE)
			{
				// HIDELAYER runs only when the depth moves from zero or below to positive, and
				// SHOWLAYER only when it returns to zero. SWITCHSHOWHIDE toggles the depth without
				// running either.
				if (this.hideDepth <= 0)
					this.runHandler(this.page, Border.HIDELAYER);

				this.hideDepth = 1;
			}
			else if (command.code == Fragment.CMD_SHOW)
			{
				if (this.hideDepth > 0)
					this.runHandler(this.page, Border.SHOWLAYER);
				this.hideDepth = 0;
			}
			else if (command.code == Fragment.CMD_HIDEINCREMENT)
			{
				this.hideDepth++;
				if (this.hideDepth == 1)
					this.runHandler(this.page, Border.HIDELAYER);
			}
			else if (command.code == Fragment.CMD_SHOWINCREMENT)
			{
				// Depth can fall below zero. Checks elsewhere use <= 0, so painting and hit
				// testing stay enabled.
				this.hideDepth--;
				if (this.hideDepth == 0)
					this.runHandler(this.page, Border.SHOWLAYER);
			}
			else if (command.code == Fragment.CMD_SWITCHSHOWHIDE)
			{
				if (this.hideDepth > 0)
					this.hideDepth = 0;
				else
					this.hideDepth = 1;
			}
			else if (command.code == Fragment.CMD_SETUSERCONTROL)
			{
				this.host.dispatch(this.page, command);
			}
			else
			{
				// When neither inline children nor a macro are found, this returns an empty
				// fragment, which clears the caller's commands.
				if (command.code == Fragment.CMD_SET) {
					Fragment setFragment = new Fragment();
					if (command.children != null)
					{
						setFragment.commands = command.children;
						return setFragment;
					}
					else
					{
						Fragment referencedFragment = this.findFragmentByName(this.page.macros, command.argument);
						if (referencedFragment == null)
							return setFragment;
						else
							return referencedFragment;
					}
				}
				if (command.code == Fragment.CMD_SET_NAMED)
				{
					// Rebinds an existing named fragment in place, so every holder of that
					// fragment sees the new commands.
					Fragment namedFragment = this.findFragmentByName(this.page.named, command.name);
					if (namedFragment == null)
						return null;
					else if (command.children != null)
						namedFragment.commands = command.children;
					else
					{
						Fragment referencedFragment = this.findFragmentByName(this.page.macros, command.argument);
						if (referencedFragment == null)
						{
							namedFragment.macro = null;
							namedFragment.commands = null;
						}
						else
						{
							namedFragment.macro = referencedFragment.macro;
							namedFragment.commands = referencedFragment.commands;
						}
					}
				}
				else if (command.code == Fragment.CMD_INIT)
					this.page.handlers.init = this.buildFragment(command);

				else if (command.code == Fragment.CMD_MOUSEENTER)
					this.page.handlers.mouseEnter = this.buildFragment(command);
				else if (command.code == Fragment.CMD_MOUSEEXIT)
					this.page.handlers.mouseExit = this.buildFragment(command);
				else if (command.code == Fragment.CMD_MOUSEONLINK)
					this.page.handlers.mouseOnLink = this.buildFragment(command);
				else if (command.code == Fragment.CMD_MOUSEOFFLINK)
					this.page.handlers.mouseOffLink = this.buildFragment(command);
				else if (command.code == Fragment.CMD_MOUSEPRESSED)
					this.page.handlers.mousePressed = this.buildFragment(command);
				else if (command.code == Fragment.CMD_MOUSERELEASED)
					this.page.handlers.mouseReleased = this.buildFragment(command);
				else if (command.code == Fragment.CMD_RELOADREQUEST)
					this.page.handlers.reloadRequest = this.buildFragment(command);
				else if (command.code == Fragment.CMD_RELOADINDICATION)
					this.page.handlers.reloadIndication = this.buildFragment(command);
				else if (command.code == Fragment.CMD_SHOWLAYER)
					this.page.handlers.showLayer = this.buildFragment(command);
				else if (command.code == Fragment.CMD_HIDELAYER)
					this.page.handlers.hideLayer = this.buildFragment(command);
				else if (command.code == Fragment.CMD_LAYERRESIZED)
					this.page.handlers.layerResized = this.buildFragment(command);
			}
			this.tick();
		}
		return null;
	}


	/**
	 * Returns null when there are no inline children and no macro, which clears the
	 * handler slot it is assigned to.
	 */
	private Fragment buildFragment(CellData spec)
	{
		Fragment newFragment = new Fragment();
		if (spec.children != null)
		{
			newFragment.commands = spec.children;
			return newFragment;
		}
		Fragment referencedFragment = findFragmentByName(this.page.macros, spec.argument);
		if (referencedFragment != null)
		{
			newFragment.commands = referencedFragment.commands;
			newFragment.macro = referencedFragment.macro;
			return newFragment;
		}
		return null;
	}


	public synchronized void resolveFragment(Fragment linkedFragment)
	{
		if (linkedFragment != null)
		{
			Fragment referencedFragment = findFragmentByName(this.page.macros, linkedFragment.macro);
			if (referencedFragment != null)
			{
				linkedFragment.commands = referencedFragment.commands;
				linkedFragment.macro = referencedFragment.macro;
			}
			else
			{
				linkedFragment.commands = null;
				linkedFragment.macro = null;
			}
		}
	}


	synchronized void runFragment(Fragment fragment)
	{
		if (fragment == null)
			return;

		// Follows macro chains until commands are found or the macro is cleared.
		while (fragment.commands == null && fragment.macro != null)
			this.resolveFragment(fragment);

		CellData[] commands = fragment.commands;
		if (commands != null)
		{
			// Iterates the array captured above. A replacement assigned to fragment takes effect
			// only on its next run.
			for (int i = 0; i < commands.length; i++)
			{
				CellData command = commands[i];
				// Commands whose target is TARGET_HOST or 1000 go to the host. The host may return
				// a fragment that replaces this one.
				if (command.target == Fragment.TARGET_HOST || command.target == 1000)
				{
					Fragment updateFragment = this.host.dispatch(this.page, command);
					if (updateFragment != null)
					{
						fragment.commands = updateFragment.commands;
						fragment.macro = updateFragment.macro;
					}
				}
				else
				{
					Fragment updateFragment = this.processCommand(command);
					if (updateFragment != null)
					{
						fragment.commands = updateFragment.commands;
						fragment.macro = updateFragment.macro;
					}
				}
			}
		}
	}


	public synchronized void update(int position, int direction)
	{
		Fragment fragment = this.findFragmentAt(this.page.positioned, position, direction);
		if (fragment != null)
			this.runFragment(fragment);
	}


	/**
	 * Moves commands into sorted, which stays sorted by row. Nothing is moved when the content is
	 * shorter than the view.
	 */
	private void sortCommands(Vector commands, Vector sorted, int viewHeight, int contentEnd)
	{
		if (commands != null && contentEnd >= viewHeight)
		{
			int count = commands.size();
			for (int i = 0; i < count; i++)
			{
				Fragment f = (Fragment)commands.elementAt(i);

				if (f.position == Fragment.BOTTOM)
				{
					// BOTTOM moves its row back by the view height minus one, wrapping from the
					// content end. Example: row 50, view 200, content end 1000 gives 50 - 200 + 1 =
					// -149, which becomes 851.
					int row = f.row - viewHeight + 1;
					if (row < 0)
						row = contentEnd + row;
					f.row = row;
				}
				// keep the list sorted by row
				for (int j = 0; j < sorted.size(); j++)
				{
					if (((Fragment)sorted.elementAt(j)).row > f.row)
					{
						sorted.insertElementAt(f, j);
						f = null;
						break;
					}
				}

				if (f != null)
					sorted.addElement(f);
			}
		}
	}


	/**
	 * Spacer lines (TYPE_SPACE) that end up with zero rows are dropped. Labels and command blocks
	 * take the bottom row of the preceding line as their row, or 0 at the start.
	 */
	private Preferences[] layoutLines(Preferences[] boxes, Vector positioned, Vector named, Vector labels, Dimension size, int baseWidth)
	{
		Vector commands = new Vector();
		Vector lines = new Vector();
		int top = 0;
		if (boxes == null)
			return null;
		for (int i = 0; i < boxes.length; i++)
		{
			Preferences original = boxes[i];
			Preferences box = new Preferences(original);

			if (original.fragment != null)
			{
				box.fragment = new Fragment(original.fragment);

				if (box.fragment.type == Fragment.TYPE_SPACE)
				{
					lines.addElement(box);
					PageView.alignLine(lines, lines.size() - 1, size.height, top);

					if (box.bottom < box.y)
						lines.removeElement(box);

					top = box.bottom + 1;
				}
				else if (box.fragment.type == Fragment.TYPE_LABEL)
				{
					if (top <= 0)
						box.fragment.row = 0;
					else
						box.fragment.row = top - 1;
					labels.addElement(box.fragment);
				}
				else
				{
					if (top <= 0)
						box.fragment.row = 0;
					else
						box.fragment.row = top - 1;

					commands.addElement(box.fragment);

					if (box.fragment.name != null)
						named.addElement(box.fragment);
				}
			}

			else
			{
				lines.addElement(box);
				this.layoutBox(named, 0, top, original, box, size, baseWidth);
				PageView.alignBox(size, box);
				top = box.bottom + 1;
			}
		}
		this.sortCommands(commands, positioned, size.height, top);
		return ArrayUtil.toLayoutArray(lines);
	}


	private void layoutBox(Vector named, int x, int y, Preferences source, Preferences box, Dimension size, int baseWidth)
	{
		int left = x;
		int top = y;
		// start with empty bounds; children extend them
		box.x = 1000000;
		box.y = 1000000;
		box.right = -1;
		box.bottom = -1;

		if (source.container != null)
		{
			BoxStyle container = new BoxStyle(source.container);
			box.container = container;

			if (source.container.children != null)
			{
				container.children = new Preferences[source.container.children.length];
				for (int i = 0; i < source.container.children.length; i++)
				{
					Preferences childSource = source.container.children[i];
					Preferences child = new Preferences(childSource);
					container.children[i] = child;
					this.layoutBox(named, left, top, childSource, child, size, baseWidth);
					// LAYOUT_COLUMNS places children side by side on the same top row. Every
					// other mode stacks them downward.
					if (box.container.layoutMode == BoxStyle.LAYOUT_COLUMNS)
					{
						left = child.right + 1;
						top = child.y;
					}
					else
					{
						left = child.x;
						top = child.bottom + 1;
					}
					PageView.extendBounds(box, child.x, child.y, child.right, child.bottom);
				}
				PageView.alignChildren(box);
			}
			else
			{
				// A container without children gets zero width and zero height at (x, y).
				box.x = x;
				box.y = y;
				box.right = x - 1;
				box.bottom = y - 1;
			}
		}
		else if (source.textBlock != null)
		{
			Shape textBlock = new Shape(source.textBlock);
			box.textBlock = textBlock;

			int share = textBlock.width;

			if (textBlock.width < 0)
				share = this.viewSize.width;

			// Width share of the view, in units of page.baseWidth, which must not be zero.
			// Example: view width 400, share 50, base 100, x 20 gives 200 - 20 = 180. The result
			// is then clamped so the box ends at the view edge.
			int width = size.width * share / baseWidth - x;
			if (x + width > size.width)
				width = size.width - x;
			TextLayout.layoutText(named, box, x, y, width, this.observer);
		}
		else if (source.imageBlock != null)
		{
			ItemLayout imageBlock = new ItemLayout(source.imageBlock);
			box.imageBlock = imageBlock;

			int share = imageBlock.width;

			if (imageBlock.width < 0)
				share = this.viewSize.width;

			int width = size.width * share / baseWidth - x;
			if (x + width > size.width)
				width = size.width - x;
			LabelPlacer.placeLabel(named, box, x, y, width);
		}
	}

	/**
	 * Sets the vertical extent of the spacer line at index, starting at the layout row top.
	 * Extents are inclusive, so bottom = y - 1 means zero rows.
	 */
	private static void alignLine(Vector lines, int index, int viewHeight, int top)
	{
		Preferences box = (Preferences)lines.elementAt(index);
		Fragment fragment = box.fragment;

		// FULLSCREEN always takes exactly one view height.
		if (fragment.spaceMode == Fragment.FULLSCREEN)
		{
			box.y = top;
			box.bottom = top + viewHeight - 1;
		}
		else if (fragment.spaceMode == Fragment.CLEARSCREEN)
		{
			// CLEARSCREEN fills the view height minus the run of spacer lines directly before it.
			// It gets no height if those already fill the view.
			int free = viewHeight - PageView.sumPrevSpacerHeight(lines, index - 1);
			box.y = top;

			if (free > 0)
				box.bottom = top + free - 1;
			else
				box.bottom = top - 1;
		}
		else if (fragment.spaceMode == Fragment.TOP)
		{
			// TOP fills whatever the view has left after the preceding content and its trailing
			// spacers. It gets no height when that run already reaches the view height.
			int prevContent = PageView.sumPrevContentHeight(lines, index - 1);
			box.y = top;

			if (prevContent > 0 && prevContent < viewHeight)
				box.bottom = top + viewHeight - prevContent - 1;
			else
				box.bottom = top - 1;
		}
		else if (fragment.spaceMode == Fragment.CENTER || fragment.spaceMode == Fragment.FIXCENTER || fragment.spaceMode == Fragment.BOTTOM || fragment.spaceMode == Fragment.FIXBOTTOM)
		{
			int prevContent = sumPrevContentHeight(lines, index - 1);
			if (prevContent > 0 && prevContent < viewHeight)
			{
				int contentIndex = findPrevContent(lines, index - 1);
				// Example with view height 200 and 80 rows of preceding content: mod is 120,
				// halved to 60 for CENTER and FIXCENTER. With no spacers before that content, a
				// 60-row filler goes above it and this box gets 200 - 80 - 60 = 60 rows, which
				// centers the content. BOTTOM and FIXBOTTOM put the full 120 above and give this
				// box no height.
				int mod = viewHeight - prevContent;
				if (fragment.spaceMode == Fragment.CENTER || fragment.spaceMode == Fragment.FIXCENTER)
					mod /= 2;
				if (contentIndex >= 0)
				{
					int spacersAbove = 0;
					// Only CENTER and BOTTOM subtract the spacers already directly above that
					// content from the padding. FIXCENTER and FIXBOTTOM pad by the full amount.
					if (fragment.spaceMode == Fragment.CENTER || fragment.spaceMode == Fragment.BOTTOM)
						spacersAbove = sumPrevSpacerHeight(lines, contentIndex - 1);
					if (mod > spacersAbove)
					{
						// insert a spacer before the preceding content line
						int pad = mod - spacersAbove;
						Preferences content = (Preferences)lines.elementAt(contentIndex);
						Preferences filler = new Preferences();
						Fragment fillerFragment = new Fragment();
						filler.y = content.y;
						filler.bottom = content.y + pad - 1;
						fillerFragment.type = Fragment.TYPE_SPACE;
						fillerFragment.spaceSize = pad;
						filler.fragment = fillerFragment;
						lines.insertElementAt(filler, contentIndex);
						contentIndex++;
						// Stops before the last element, which is this box. Its own row comes from
						// top, which is advanced by pad below.
						for (int i = contentIndex; i < lines.size() - 1; i++)
						{
							PageView.shiftBox((Preferences)lines.elementAt(i), 0, pad);
						}
						top += pad;
						index++;
					}
				}
				if (fragment.spaceMode == Fragment.BOTTOM || fragment.spaceMode == Fragment.FIXBOTTOM)
				{
					box.y = top;
					box.bottom = top - 1;
				}
				else
				{
					prevContent = viewHeight - prevContent - mod;
					box.y = top;
					if (prevContent > 0)
						box.bottom = top + prevContent - 1;
					else
						box.bottom = top - 1;
				}
			}
			else
			{
				box.y = top;
				box.bottom = top - 1;
			}
		}
		else if (fragment.spaceSize > 0)
		{
			box.y = top;
			box.bottom = top + fragment.spaceSize - 1;
		}
		else
		{
			box.y = top;
			box.bottom = top - 1;
		}
	}


	/**
	 * Index of the nearest content line (image block, text block or container) at or before
	 * index, or -1.
	 */
	private static int findPrevContent(Vector lines, int index)
	{
		Preferences box = null;

		for (int i = index; i > -1; i--)
		{
			box = (Preferences)lines.elementAt(i);

			if (box.imageBlock != null || box.textBlock != null || box.container != null)
				return i;
		}
		return -1;
	}


	/**
	 * Sums the heights of the unbroken run of spacer lines (TYPE_SPACE) ending at index. Stops at
	 * the first line of any other kind.
	 */
	private static int sumPrevSpacerHeight(Vector lines, int index)
	{
		int total = 0;
		int delta = 0;
		Preferences box = null;

		for (int i = index; i > -1; i--)
		{
			box = (Preferences)lines.elementAt(i);

			if (box.fragment == null || box.fragment.type != Fragment.TYPE_SPACE)
				return total;

			delta = box.bottom - box.y + 1;

			if (delta > 0)
				total += delta;
		}
		return total;
	}


	/**
	 * Sums heights backward from index, through spacers, up to and including the nearest content
	 * line. Returns 0 when no content line precedes, even if spacers do.
	 */
	private static int sumPrevContentHeight(Vector lines, int index)
	{
		int total = 0;
		int delta = 0;
		Preferences box = null;
		for (int i = index; i > -1; i--)
		{
			box = (Preferences)lines.elementAt(i);

			delta = box.bottom - box.y + 1;

			if (delta > 0)
				total += delta;

			if (box.imageBlock != null || box.textBlock != null || box.container != null)
				return total;
		}
		return 0;
	}


	/**
	 * The right and bottom fields hold inclusive edges, so they grow by taking the maximum.
	 */
	private static void extendBounds(Preferences box, int left, int top, int right, int bottom)
	{
		if (left < box.x)
			box.x = left;
		if (top < box.y)
			box.y = top;
		if (right > box.right)
			box.right = right;
		if (bottom > box.bottom)
			box.bottom = bottom;
	}


	/**
	 * Recurses only into container children. Text lines and image items are drawn relative to the
	 * box and move with it.
	 */
	private static void shiftBox(Preferences box, int x, int y)
	{
		if (x == 0 && y == 0)
			return;

		box.x += x;
		box.right += x;
		box.y += y;
		box.bottom += y;

		if (box.container != null && box.container.children != null)
		{
			for (int i = 0; i < box.container.children.length; i++)
			{
				PageView.shiftBox(box.container.children[i], x, y);
			}

		}
	}


	/**
	 * In LAYOUT_COLUMNS, ALIGN_BOTTOM aligns a child to the bottom and ALIGN_CENTER to the
	 * vertical middle. Otherwise ALIGN_RIGHT aligns to the right and ALIGN_CENTER to the
	 * horizontal center.
	 */
	private static void alignChildren(Preferences box)
	{
		int w = box.right - box.x + 1;
		int h = box.bottom - box.y + 1;

		if (box.container.children != null)
		{
			for (int i = 0; i < box.container.children.length; i++)
			{
				int x = 0;
				int y = 0;
				Preferences child = box.container.children[i];

				if (box.container.layoutMode == BoxStyle.LAYOUT_COLUMNS)
				{
					if (child.alignment == Preferences.ALIGN_BOTTOM)
						y = h - (child.bottom - child.y + 1);
					else if (child.alignment == Preferences.ALIGN_CENTER)
						y = (h - (child.bottom - child.y + 1)) / 2;
				}
				else if (child.alignment == Preferences.ALIGN_RIGHT) {
					x = w - (child.right - child.x + 1);
				} else if (child.alignment == Preferences.ALIGN_CENTER) {
					x = (w - (child.right - child.x + 1)) / 2;
				}
				PageView.shiftBox(child, x, y);
			}

		}
	}


	/**
	 * Aligns against the full view width. Example: view 400 and a 100-wide box with ALIGN_CENTER
	 * shifts it right by 150. Alignments other than ALIGN_CENTER and ALIGN_RIGHT leave the box
	 * where it is.
	 */
	private static void alignBox(Dimension size, Preferences box)
	{
		int width = size.width;
		int left = 0;
		if (box.alignment == Preferences.ALIGN_RIGHT)
			left = width - (box.right - box.x + 1);
		else
		{
			if (box.alignment != Preferences.ALIGN_CENTER)
				return;
			left = (width - (box.right - box.x + 1)) / 2;
		}
		PageView.shiftBox(box, left, 0);
	}


	private void paintLine(Graphics g, int scroll, Dimension size, int contentHeight, Preferences box, int pointerX, int pointerY, boolean noHover, boolean hovered)
	{
		int loopHeight = -1;

		if (contentHeight > size.height && scroll + size.height > contentHeight)
			loopHeight = size.height + scroll - contentHeight;

		// Painted if the box starts inside the wrapped region or overlaps the visible rows
		// scroll..scroll + height - 1.
		if (box.y < loopHeight || box.y < scroll + size.height && box.bottom >= scroll)
		{
			if (box.container != null)
			{
				if (this.highlightMode && this.highlightTarget == box || box.container.background != null || box.container.bgImage != null)
					paintBackground(g, size, box, scroll, loopHeight, contentHeight, pointerX, pointerY);

				if (box.container.children != null)
				{
					for (int i = 0; i < box.container.children.length; i++)
					{
						// Once a linked container is hit, hovered stays true for its remaining
						// children. They count as hovered without testing and do not overwrite the
						// hover fields.
						if (!hovered && this.hoverEnabled && PageView.hasAnchorContent(box.container.fragment, box.container.jsCall, box.container.url, box.container.target) && pointerX >= 0 && pointerX < size.width && pointerY >= 0 && pointerY < size.height && pointerX >= box.x && pointerX <= box.right && (pointerY + scroll >= box.y && pointerY + scroll <= box.bottom || box.y < loopHeight && pointerY >= box.y + contentHeight -scroll && pointerY <= box.bottom + contentHeight -scroll) && hitTestBox(box, scroll, contentHeight, loopHeight, pointerX, pointerY)
								)
						{
							this.hoverJsCall = box.container.jsCall;
							this.hoverTarget = box.container.target;
							this.hoverUrl = box.container.url;
							this.hoverFragment = box.container.fragment;
							hovered = true;
						}
						paintLine(g, scroll, size, contentHeight, box.container.children[i], pointerX, pointerY, noHover, hovered);
					}
				}
			}
			else if (box.textBlock != null)
			{
				this.paintTextBox(g, size, box, scroll, loopHeight, contentHeight, pointerX, pointerY, noHover, hovered);
			}
			else if (box.imageBlock != null)
			{
				this.paintImageBox(g, size, box, scroll, loopHeight, contentHeight, pointerX, pointerY, noHover, hovered);
			}
		}
	}


	private void paintBackground(Graphics g, Dimension size, Preferences box, int scroll, int loopHeight, int contentHeight, int pointerX, int pointerY)
	{
		BoxStyle container = box.container;
		boolean visible = false;
		boolean wrapped = false;
		int left = box.x;
		int right = box.right;
		int innerWidth = right - left + 1 - container.leftMargin - container.rightMargin;
		int top = 0;
		int bottom = 0;
		int wrappedTop = 0;
		int wrappedBottom = 0;
		int innerHeight = 0;
		int wrappedInnerHeight = 0;

		if (left + container.leftMargin + innerWidth > size.width)
			innerWidth = size.width - left - container.leftMargin;

		if (box.y < scroll + size.height && box.bottom >= scroll)
		{
			visible = true;
			top = box.y - scroll;
			bottom = box.bottom - scroll;
			innerHeight = bottom - top + 1 - container.topMargin - container.bottomMargin;
			if (top + innerHeight > size.height)
				innerHeight = size.height - top;
		}

		// second copy of the box when the content wraps around
		if (box.y < loopHeight)
		{
			wrapped = true;
			// Screen row of the wrapped copy. Example: content height 500, scroll 400 and box row
			// 20 give 120.
			wrappedTop = contentHeight - scroll + box.y;
			wrappedBottom = contentHeight - scroll + box.bottom;
			wrappedInnerHeight = wrappedBottom - wrappedTop + 1 - container.topMargin - container.bottomMargin;
			if (wrappedTop + wrappedInnerHeight > size.height)
				wrappedInnerHeight = size.height - wrappedTop;
		}

		// Highlight fills the whole box and ignores margins. The background image is skipped in
		// highlight mode.
		if (container.background != null && !this.highlightMode || this.highlightMode && this.highlightTarget == box)
		{
			int fillX = left;
			int fillWidth = right - left + 1;

			if (this.highlightMode)
				g.setColor(this.highlightColor);
			else
			{
				g.setColor(container.background);
				fillWidth = innerWidth;
				fillX = left + container.leftMargin;
			}
			if (wrapped)
			{
				int fillY;
				int fillHeight;
				if (this.highlightMode)
				{
					fillY = wrappedTop;
					fillHeight = wrappedBottom - wrappedTop + 1;
				}
				else
				{
					fillY = wrappedTop + container.topMargin;
					fillHeight = wrappedInnerHeight;
				}
				g.setClip(fillX, fillY, fillWidth, fillHeight);
				g.fillRect(fillX, fillY, fillWidth, fillHeight);
			}
			if (visible)
			{
				int fillY;
				int fillHeight;
				if (this.highlightMode)
				{
					fillY = top;
					fillHeight = bottom - top + 1;
				}
				else
				{
					fillY = top + container.topMargin;
					fillHeight = innerHeight;
				}
				g.setClip(fillX, fillY, fillWidth, fillHeight);
				g.fillRect(fillX, fillY, fillWidth, fillHeight);
			}
		}

		if (container.bgImage != null && !this.highlightMode)
		{
			int imageX = left + container.leftMargin;
			if (wrapped)
			{
				int imageY = wrappedTop + container.topMargin;
				g.setClip(imageX, imageY, innerWidth, wrappedInnerHeight);
				g.drawImage(container.bgImage, imageX, imageY, this.observer);
			}
			if (visible)
			{
				int imageY = top + container.topMargin;
				g.setClip(imageX, imageY, innerWidth, innerHeight);
				g.drawImage(container.bgImage, imageX, imageY, this.observer);
			}
		}
	}


	private static boolean hitTestBox(Preferences box, int scroll, int contentHeight, int loopHeight, int x, int y)
	{
		int top = box.y;
		int bottom = box.bottom;

		if (loopHeight > 0 && box.y <= loopHeight && y >= contentHeight - scroll)
		{
			top = box.y + contentHeight;
			bottom = box.bottom + contentHeight;
		}
		if (x < box.x || x > box.right || y < top - scroll || y > bottom - scroll)
		{
			return false;
		}

		if (box.container != null)
		{
			if (box.container.children != null)
			{
				for (int i = 0; i < box.container.children.length; i++)
				{
					if (hitTestBox(box.container.children[i], scroll, contentHeight, loopHeight, x, y))
						return true;
				}
			}

			return false;
		}
		if (box.textBlock != null)
		{
			if (box.textBlock.blocks == null)
				return false;

			for (int i = 0; i < box.textBlock.blocks.length; i++)
			{
				Block block = box.textBlock.blocks[i];
				if (block.hoverColor != null && PageView.hitTestText(block, scroll, box.x, top, x, y))
					return true;
			}

			return false;
		}
		if (box.imageBlock != null)
		{
			ItemLayout image = box.imageBlock;
			if (image.activeImage == null && !hasAnchorContent(image.fragment, image.jsCall, image.url, image.target) || x < box.x + image.imageX || x >= box.x + image.imageX + image.imageWidth
					|| y < top - scroll + image.imageY || y >= top - scroll + image.imageY + image.imageHeight)
				return false;
			return true;
		}
		return false;
	}


	private void paintImageBox(Graphics g, Dimension size, Preferences box, int scroll, int loopHeight, int contentHeight, int pointerX, int pointerY, boolean noHover, boolean hovered)
	{
		ItemLayout imageBlock = box.imageBlock;
		Image image = null;

		boolean visible = false;
		boolean wrapped = false;

		int left = box.x + imageBlock.imageX;
		int right = box.right - imageBlock.rightMargin;
		int top = box.y - scroll + imageBlock.imageY;
		int bottom = top + imageBlock.imageHeight;
		int wrappedTop = contentHeight - scroll + box.y + imageBlock.imageY;
		int wrappedBottom = wrappedTop + imageBlock.imageHeight;

		int clipWidth = right - left + 1;
		int clipHeight = imageBlock.imageHeight;
		int wrappedClipHeight = imageBlock.imageHeight;

		if (left + clipWidth > size.width)
			clipWidth = size.width - left;
		if (top + clipHeight > size.height)
			clipHeight = size.height - top;
		if (wrappedTop + wrappedClipHeight > size.height)
			wrappedClipHeight = size.height - wrappedTop;

		if (top < size.height && bottom >= 0)
			visible = true;

		if (box.y < loopHeight)
			wrapped = true;

		if (this.highlightMode && this.highlightTarget == box)
		{
			g.setColor(this.highlightColor);
			int fillWidth = box.right - box.x + 1;
			if (wrapped)
			{
				g.setClip(box.x, wrappedTop - imageBlock.imageY, fillWidth, wrappedClipHeight + imageBlock.topMargin + imageBlock.bottomMargin);
				g.fillRect(box.x, wrappedTop - imageBlock.imageY, fillWidth, wrappedClipHeight + imageBlock.topMargin + imageBlock.bottomMargin);
			}

			if (visible)
			{
				g.setClip(box.x, top - imageBlock.imageY, fillWidth, clipHeight + imageBlock.topMargin + imageBlock.bottomMargin);
				g.fillRect(box.x, top - imageBlock.imageY, fillWidth, clipHeight + imageBlock.topMargin + imageBlock.bottomMargin);
			}
		}

		if (!visible && !wrapped)
			return;

		boolean hasAnchor = hasAnchorContent(imageBlock.fragment, imageBlock.jsCall, imageBlock.url, imageBlock.target);

		if (!noHover && (imageBlock.activeImage != null || hasAnchor) && (hovered || this.hoverEnabled && pointerX >= 0 && pointerX < size.width && pointerY >= 0 && pointerY < size.height && pointerX >= left && pointerX < left + imageBlock.imageWidth && (visible && pointerY >= top && pointerY < bottom || wrapped && pointerY >= wrappedTop && pointerY < wrappedBottom)))
		{
			if (!hovered)
			{
				this.hoverJsCall = imageBlock.jsCall;
				this.hoverTarget = imageBlock.target;
				this.hoverUrl = imageBlock.url;
				this.hoverFragment = imageBlock.fragment;
			}

			if (imageBlock.activeImage != null || hasAnchor)
				this.linkHovered = true;

			if (imageBlock.activeImage != null)
				image = imageBlock.activeImage;
			else
				image = imageBlock.image;
		}
		else
			image = imageBlock.image;

		if (visible && image != null)
		{
			g.setClip(left, top, clipWidth, clipHeight);

			// Only the normal image is drawn at its own size. The active image is scaled into the
			// item's slot.
			if (image == imageBlock.image)
				g.drawImage(image, left, top, this.observer);
			else
				g.drawImage(image, left, top, imageBlock.imageWidth, imageBlock.imageHeight, this.observer);
		}

		if (wrapped && image != null)
		{
			g.setClip(left, wrappedTop, clipWidth, wrappedClipHeight);

			if (image == imageBlock.image)
				g.drawImage(image, left, wrappedTop, this.observer);
			else
				g.drawImage(image, left, wrappedTop, imageBlock.imageWidth, imageBlock.imageHeight, this.observer);
		}
	}


	private void paintTextBox(Graphics g, Dimension size, Preferences box, int scroll, int loopHeight, int contentHeight, int pointerX, int pointerY, boolean noHover, boolean hovered)
	{
		Object lastFont = null;
		Shape textBlock = box.textBlock;
		boolean visible = false;
		boolean wrapped = false;

		int left = box.x;
		int right = box.right;
		int top = box.y - scroll;
		int bottom = box.bottom - scroll;
		int wrappedTop = contentHeight - scroll + box.y;
		int wrappedBottom = contentHeight - scroll + box.bottom;
		int textWidth = right - left + 1 - textBlock.leftMargin - textBlock.rightMargin;
		int textHeight = bottom - top + 1 - textBlock.topMargin - textBlock.bottomMargin;
		int wrappedTextHeight = wrappedBottom - wrappedTop + 1 - textBlock.topMargin - textBlock.bottomMargin;

		if (textBlock.blocks == null)
			return;

		if (left + textBlock.leftMargin + textWidth > size.width)
			textWidth = size.width - left - textBlock.leftMargin;
		if (top + textHeight > size.height)
			textHeight = size.height - top;
		if (wrappedTop + wrappedTextHeight > size.height)
			wrappedTextHeight = size.height - wrappedTop;
		if (box.y < scroll + size.height && box.bottom >= scroll)
			visible = true;
		if (box.y < loopHeight)
			wrapped = true;
		if (!visible && !wrapped)
			return;

		if (textBlock.bgColor != null && !this.highlightMode || this.highlightMode && this.highlightTarget == box)
		{
			int fillX = left;
			int fillWidth = right - left + 1;

			if (this.highlightMode)
				g.setColor(this.highlightColor);
			else
			{
				g.setColor(textBlock.bgColor);
				fillWidth -= textBlock.bgRightMargin + textBlock.bgLeftMargin;
				fillX = left + textBlock.bgLeftMargin;
			}

			if (wrapped)
			{
				int fillY;
				int fillHeight;
				if (this.highlightMode)
				{
					fillY = wrappedTop;
					fillHeight = wrappedBottom - wrappedTop + 1;
				}
				else
				{
					fillY = wrappedTop + textBlock.bgTopMargin;
					fillHeight = wrappedBottom - wrappedTop + 1 - textBlock.bgTopMargin - textBlock.bgBottomMargin;
				}
				g.setClip(fillX, fillY, fillWidth, fillHeight);
				g.fillRect(fillX, fillY, fillWidth, fillHeight);
			}

			if (visible)
			{
				int fillY;
				int fillHeight;
				if (this.highlightMode)
				{
					fillY = top;
					fillHeight = bottom - top + 1;
				}
				else
				{
					fillY = top + textBlock.bgTopMargin;
					fillHeight = bottom - top + 1 - textBlock.bgTopMargin - textBlock.bgBottomMargin;
				}
				g.setClip(fillX, fillY, fillWidth, fillHeight);
				g.fillRect(fillX, fillY, fillWidth, fillHeight);
			}
		}

		if (textBlock.bgImage != null && !this.highlightMode)
		{
			int imageX = left + textBlock.bgLeftMargin;
			int imageWidth = right - left + 1 - textBlock.bgRightMargin - textBlock.bgLeftMargin;
			if (wrapped)
			{
				int imageY = wrappedTop + textBlock.bgTopMargin;
				g.setClip(imageX, imageY, imageWidth, wrappedBottom - wrappedTop + 1 - textBlock.bgTopMargin - textBlock.bgBottomMargin);
				g.drawImage(textBlock.bgImage, imageX, imageY, this.observer);
			}

			if (visible)
			{
				int imageY = top + textBlock.bgTopMargin;
				g.setClip(imageX, imageY, imageWidth, bottom - top + 1 - textBlock.bgTopMargin - textBlock.bgBottomMargin);
				g.drawImage(textBlock.bgImage, imageX, imageY, this.observer);
			}
		}

		int blockCount = textBlock.blocks.length;
		for (int i = 0; i < blockCount; i++)
		{
			Block block = textBlock.blocks[i];
			int linesLength = 0;

			if (block.lines == null)
				linesLength = 0;
			else
				linesLength = block.lines.length;

			if (lastFont != block.font)
				g.setFont(block.font);

			boolean hasAnchor = hasAnchorContent(block.fragment, block.jsCall, block.url, block.target);

			if (!noHover && (block.hoverColor != null || hasAnchor) && (hovered || this.hoverEnabled && pointerX >= 0 && pointerX < size.width && pointerY >= 0 && pointerY < size.height && pointerX >= left && pointerX <= right && (visible && pointerY >= top && pointerY <= bottom && hitTestText(block, scroll, box.x, box.y, pointerX, pointerY) || wrapped && pointerY >= wrappedTop && pointerY <= wrappedBottom && hitTestText(block, scroll, box.x, box.y + contentHeight, pointerX, pointerY))))
			{
				if (!hovered)
				{
					this.hoverJsCall = block.jsCall;
					this.hoverTarget = block.target;
					this.hoverUrl = block.url;
					this.hoverFragment = block.fragment;
				}

				if (block.hoverColor != null || hasAnchor)
					this.linkHovered = true;

				if (block.hoverColor != null)
					g.setColor(block.hoverColor);
				else
					g.setColor(block.color);
			}
			else
				g.setColor(block.color);

			for (int j = 0; j < linesLength; j++)
			{
				TextBox line = block.lines[j];

				// Returns from the whole method once a line starts below the view in every copy
				// being drawn, so later blocks are not painted. Lines are taken to run top to
				// bottom.
				if ((!visible || top + line.top > size.height - 1) && (!wrapped || wrappedTop + line.top > size.height - 1))
					return;

				if (visible && top + line.bottom >= 0)
				{
					g.setClip(left + textBlock.leftMargin, top + textBlock.topMargin, textWidth, textHeight);
					g.drawString(line.text, left + line.left, top + line.baseline);

					if (block.underline)
						g.drawLine(left + line.left, top + line.baseline + 1, left + line.right, top + line.baseline + 1);
				}

				if (wrapped && wrappedTop + line.top < size.height)
				{
					g.setClip(left + textBlock.leftMargin, wrappedTop + textBlock.topMargin, textWidth, wrappedTextHeight);
					g.drawString(line.text, left + line.left, wrappedTop + line.baseline);

					if (block.underline)
						g.drawLine(left + line.left, wrappedTop + line.baseline + 1, left + line.right, wrappedTop + line.baseline + 1);
				}
			}
		}
	}


	/**
	 * Converts the pointer into box-relative coordinates: relativeX = x - box x, and relativeY =
	 * y - box row + scroll. Example: pointer (130, 40), box at x 100 and row 420, scroll 400 gives
	 * (30, 20).
	 */
	private static boolean hitTestText(Block block, int scroll, int boxX, int boxY, int x, int y)
	{
		if (block.lines == null)
			return false;

		int j = block.lines.length;
		int relativeX = x - boxX;
		int relativeY = y -boxY + scroll;

		for (int i = 0; i < j; i++)
		{
			TextBox line = block.lines[i];

			if (relativeX >= line.left && relativeX <= line.right && relativeY >= line.top && relativeY <= line.bottom)
				return true;
		}
		return false;
	}

}
