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

	private boolean timerRunning = true;
	private int lastTimerValue = -1;

	private int preformatDepth = 0;

	public boolean ready = false;
	public boolean disposed = false;

	private boolean linkHovered = false;
	public String hoverUrl = null;
	public String hoverTarget = null;
	public String hoverText = null;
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

		// Layout runs first so that this.page is the new page. applyStyleSlot ignores any other
		// page.
		this.layoutPage(page, this.viewSize);
		this.host.notifyPage(page, this.getPosition());

		// Slot 10 runs when the URL changes or the old page had none. Slot 90 runs whenever the
		// old page had a URL.
		if (old.url == null || !page.url.equals(old.url))
			this.applyStyleSlot(page, 10);

		if (old.url != null)
			this.applyStyleSlot(page, 90);

		this.ready = false;
		this.flushImages(old.images);

		// Only a newly set page with a positive refresh schedules a reload. A non-empty redirect
		// URL is preferred over the page's own.
		if (page.refresh > 0 && page != old)
		{
			if (page.redirectUrl != null && page.redirectUrl.length() > 0)
				this.loadPage(page.redirectUrl, page.frame, page.refresh);
			else
				this.loadPage(page.url, page.frame, page.refresh);
		}
	}


	public synchronized void applyStyleSlot(Page page, int kind)
	{
		Fragment fragment = null;

		// Handlers of a page that is no longer shown are dropped.
		if (page == null || this.page != page)
			return;

		if (kind == 10)
			fragment = page.handlers.onLoad;

		else if (kind == 60)
			fragment = page.handlers.onReload;
		else if (kind == 70)
			fragment = page.handlers.onRedraw;
		else if (kind == 20)
			fragment = page.handlers.onEnter;
		else if (kind == 30)
			fragment = page.handlers.onLeave;
		else if (kind == 40)
			fragment = page.handlers.onFocus;
		else if (kind == 50)
			fragment = page.handlers.onBlur;
		else if (kind == 80)
			fragment = page.handlers.onSelect;

		else if (kind == 90)
			fragment = page.handlers.onPause;

		else if (kind == 100)
			fragment = page.handlers.onResume;

		else if (kind == 110)
			fragment = page.handlers.onHoldStart;

		else if (kind == 120)
			fragment = page.handlers.onHoldEnd;

		if (fragment != null)
			this.runFragment(fragment);
	}


	public void tick()
	{
		this.host.repaint();
	}


	public synchronized void resize(Dimension size)
	{
		// Layout is redone only for a positive size that differs from the current one. Slot 120
		// runs after the new layout.
		if (size != null && size.width > 0 && size.height > 0 && (this.viewSize == null || this.viewSize.width != size.width || this.viewSize.height != size.height))
		{
			this.layoutPage(this.page, size);
			this.applyStyleSlot(this.page, 120);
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


	public int getContentWidth()
	{
		return this.page.mode;
	}


	public boolean isOverLink(int y, boolean enabled, int x, int rawY)
	{
		int loopHeight = -1;

		Preferences[] layout = this.page.layoutBoxes;
		Dimension dimension = this.viewSize;

		int height = this.page.contentHeight;

		// No link is reported while preformatDepth is positive.
		if (this.preformatDepth <= 0 && enabled && layout != null && dimension != null)
		{
			// Content rows hidden above the wrap point are shown again below the content end.
			// Example: content height 500, view height 200, scroll y 400 gives loopHeight 100, so
			// content rows 0..99 also appear at screen rows 100..199. No wrapping happens when the
			// content is no taller than the view.
			if (y + dimension.height > height && height > dimension.height)
				loopHeight = y + dimension.height - height;

			for (int i = 0; i < layout.length; i++)
			{
				if (hitTestLine(layout[i], y, x, rawY, height, loopHeight, dimension))
					return true;
			}

		}

		return false;
	}


	/**
	 * True when the fragment has commands or a non-blank link, when both target and text are
	 * non-blank, or when the URL is non-blank.
	 */
	public static boolean hasAnchorContent(Fragment onTap, String url, String text, String target)
	{
		if (onTap == null || ((onTap.commands == null || onTap.commands.length <= 0) && (onTap.link == null || onTap.link.trim().length() <=0)))
		{
			if (target == null || target.trim().length() <= 0 || text == null || text.trim().length() <= 0)
			{
				if (url == null || url.trim().length() <= 0)
					return false;
			}
		}
		return true;
	}


	private static boolean hitTestLine(Preferences box, int y, int x, int rawY, int height, int loopHeight, Dimension dimension)
	{
		if (box == null)
			return false;

		int i = box.y;
		int j = box.height;

		// the box is shown a second time below the end when the content wraps around
		if (loopHeight > 0 && box.y <= loopHeight && rawY >= height - y)
		{
			i += height;
			j += height;
		}

		if (x >= box.x && x <= box.width && rawY >= i - y && rawY <= j - y)
		{
			if (box.callback != null)
			{
				// A filled or image background counts as a hit even without a link. The area
				// tested is the box minus its four margins, the same area paintBackground fills.
				if ((box.callback.background != null || box.callback.bgImage != null) && box.x + box.callback.leftMargin <= x
						&& box.width - box.callback.rightMargin >= x && i - y + box.callback.topMargin <= rawY
						&& j - y - box.callback.bottomMargin >= rawY)
					return true;

				if (box.callback.children != null)
				{
					for (int k = 0; k < box.callback.children.length; k++)
					{
						if (hitTestLine(box.callback.children[k], y, x, rawY, height, loopHeight, dimension))
							return true;
					}
					return false;
				}
			}
			else if (box.style != null)
			{
				// The same insets paintTextBox uses for its fill: border on the left, zOrder on
				// the right, right on top, bottom below.
				if ((box.style.fillColor != null || box.style.image != null) && box.x + box.style.border <= x
						&& box.width - box.style.zOrder >= x && i - y + box.style.right <= rawY
						&& j - y - box.style.bottom >= rawY)
					return true;

				if (hitTestBox(box, y, height, loopHeight, x, rawY))
					return true;
			}
			else if (box.bounds != null && box.x + box.bounds.offset <= x && box.x + box.bounds.offset + box.bounds.height - 1 >= x
					&& i + box.bounds.spacing - y <= rawY && i + box.bounds.spacing - y + box.bounds.textHeight - 1 >= rawY)
				return true;
		}
		return false;
	}


	private synchronized void layoutPage(Page page, Dimension dimension)
	{
		// viewSize must be assigned before layoutLines runs, because layoutBox reads this.viewSize
		// for boxes with a negative width share.
		this.viewSize = dimension;

		if (page.boxes != null && dimension != null)
		{
			Vector positioned = new Vector();
			Vector named = new Vector();
			Vector anchors = new Vector();
			Preferences[] layoutBoxes = this.layoutLines(page.boxes, positioned, named, anchors, dimension, page.baseWidth);

			if (layoutBoxes != null)
			{
				page.layoutBoxes = layoutBoxes;
				page.positioned = ArrayUtil.toFragmentArray(positioned);
				page.named = ArrayUtil.toFragmentArray(named);
				page.anchors = ArrayUtil.toFragmentArray(anchors);

				// Box height holds the inclusive bottom row, so the content height is the last
				// line's bottom plus one.
				page.contentHeight = layoutBoxes[layoutBoxes.length - 1].height + 1;
				super.setTotal(page.contentHeight);
			}
			else
			{
				page.contentHeight = 0;
				super.setTotal(0);
			}

			super.setPageSize(dimension.height);
			super.clampPosition();
		}
		else
		{
			this.clearLayout();
			super.setTotal(0);

			if (dimension != null)
				super.setPageSize(dimension.height);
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


	public void paintPage(Graphics g, Page page, boolean enabled, int y, int x, int rawY, boolean allowHover)
	{
		Dimension dimension = this.viewSize;
		boolean prevHover = this.linkHovered;
		this.mouseX = x;
		this.mouseY = rawY;
		this.hoverEnabled = enabled;
		this.hoverUrl = null;
		this.hoverTarget = null;
		this.hoverText = null;
		this.hoverFragment = null;
		this.linkHovered = false;
		// Hover fields are cleared before this early return. A hover dropped here runs no leave
		// handler, because the enter and leave check below is skipped.
		if (this.preformatDepth > 0 || this.page != page || page.layoutBoxes == null || g == null || dimension == null || dimension.width <= 0 || dimension.height <= 0)
			return;

		for (int i = 0; i < page.layoutBoxes.length; i++)
		{
			paintLine(g, y, dimension, page.contentHeight, page.layoutBoxes[i], x, rawY, allowHover, false);
		}

		// When allowHover is true, the painters skip hover detection, so linkHovered stays false
		// and only the leave slot 30 can run.
		if (!allowHover && this.linkHovered && !prevHover)
			this.applyStyleSlot(page, 20);
		else if (prevHover && !this.linkHovered)
			this.applyStyleSlot(page, 30);
	}


	/**
	 * Relies on fragments being sorted by ascending order and stops at the first larger one. For
	 * equal orders it returns the first match when targetType is 50 and the last match otherwise.
	 */
	private Fragment findFragmentAt(Fragment[] fragments, int key, int targetType)
	{
		Fragment fragment = null;

		if (fragments == null)
			return fragment;

		for (int i = 0; i < fragments.length; i++)
		{
			if (fragments[i].order == key)
			{
				if (targetType == 50) {
					return fragments[i];
				} else {
					fragment = fragments[i];
				}
			} else if (fragments[i].order > key)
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
	 * Matches the name exactly, without upper-casing, and returns the fragment's order rather than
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
				return fragments[i].order;
			}
		}
		return -1;
	}


	/**
	 * Commands whose right is not -100 or -200 and whose caption names another frame go to the
	 * host, and the view is not repainted for them. A non-null result replaces the running
	 * fragment's commands and link.
	 */
	public synchronized Fragment processCommand(CellData command)
	{
		if (command != null)
		{
			if (command.right != -100 && command.right != -200 && !this.page.frame.equals(command.caption))
			{
				this.host.dispatch(this.page, command);
				return null;
			}

			if (command.bottom == 100)
				super.setDeadline(System.currentTimeMillis() + command.alignment);

			else if (command.bottom == 500)
				super.setDirection(command.alignment);
			else if (command.bottom == 600)
				super.setRate(command.alignment);
			else if (command.bottom == 700)
			{
				// Code 700 calls start only when timerRunning is false or alignment reaches
				// lastTimerValue. Code 800 calls stop, sets timerRunning true and raises
				// lastTimerValue to the largest alignment. Code 900 lowers lastTimerValue only
				// while timerRunning is true.
				if (!this.timerRunning || command.alignment >= this.lastTimerValue)
				{
					this.lastTimerValue = -1;
					this.timerRunning = false;
					super.start(0L);
				}
			}
			else if (command.bottom == 300 && !this.timerRunning)
				super.setDeadline(0L);
			else if (command.bottom == 800)
			{
				if (this.lastTimerValue < command.alignment)
					this.lastTimerValue = command.alignment;

				this.timerRunning = true;
				super.stop();
			}
			else if (command.bottom == 900)
			{
				if (this.timerRunning && this.lastTimerValue > command.alignment)
					this.lastTimerValue = command.alignment;
			}
			else if (command.bottom == 200 && !this.timerRunning)
				super.setDeadline(-1000L);

			else if (!this.hold && command.bottom == 20)
			{
				int index = indexOfFragmentName(this.page.anchors, command.title);
				if (index >= 0)
					this.setPosition(index);
			}
			else if (command.bottom == 1100)
				this.loadPage(command.title, this.page.frame, -1);

			else if (command.bottom == 1000)
				this.loadPage(this.page.url, this.page.frame, -1);

			else if (command.bottom == 1200)
			{
				// Handler slot 110 runs only when the depth moves from zero or below to positive,
				// and 100 only when it returns to zero. Code 1600 toggles the depth without
				// running either.
				if (this.preformatDepth <= 0)
					this.applyStyleSlot(this.page, 110);

				this.preformatDepth = 1;
			}
			else if (command.bottom == 1300)
			{
				if (this.preformatDepth > 0)
					this.applyStyleSlot(this.page, 100);
				this.preformatDepth = 0;
			}
			else if (command.bottom == 1400)
			{
				this.preformatDepth++;
				if (this.preformatDepth == 1)
					this.applyStyleSlot(this.page, 110);
			}
			else if (command.bottom == 1500)
			{
				// Depth can fall below zero. Checks elsewhere use <= 0, so painting and hit
				// testing stay enabled.
				this.preformatDepth--;
				if (this.preformatDepth == 0)
					this.applyStyleSlot(this.page, 100);
			}
			else if (command.bottom == 1600)
			{
				if (this.preformatDepth > 0)
					this.preformatDepth = 0;
				else
					this.preformatDepth = 1;
			}
			else if (command.bottom == 1700)
			{
				this.host.dispatch(this.page, command);
			}
			else
			{
				// When neither inline children nor a titled fragment are found, this returns an
				// empty fragment, which clears the caller's commands.
				if (command.bottom == 3000) {
					Fragment initFragment = new Fragment();
					if (command.children != null)
					{
						initFragment.commands = command.children;
						return initFragment;
					}
					else
					{
						Fragment referencedFragment = this.findFragmentByName(this.page.titled, command.title);
						if (referencedFragment == null)
							return initFragment;
						else
							return referencedFragment;
					}
				}
				if (command.bottom == 3100)
				{
					// Rebinds an existing named fragment in place, so every holder of that
					// fragment sees the new commands.
					Fragment eventFragment = this.findFragmentByName(this.page.named, command.label);
					if (eventFragment == null)
						return null;
					else if (command.children != null)
						eventFragment.commands = command.children;
					else
					{
						Fragment referencedFragment = this.findFragmentByName(this.page.titled, command.title);
						if (referencedFragment == null)
						{
							eventFragment.link = null;
							eventFragment.commands = null;
						}
						else
						{
							eventFragment.link = referencedFragment.link;
							eventFragment.commands = referencedFragment.commands;
						}
					}
				}
				else if (command.bottom == 3200)
					this.page.handlers.onLoad = this.buildFragment(command);

				else if (command.bottom == 3300)
					this.page.handlers.onReload = this.buildFragment(command);
				else if (command.bottom == 3400)
					this.page.handlers.onRedraw = this.buildFragment(command);
				else if (command.bottom == 3500)
					this.page.handlers.onEnter = this.buildFragment(command);
				else if (command.bottom == 3600)
					this.page.handlers.onLeave = this.buildFragment(command);
				else if (command.bottom == 3700)
					this.page.handlers.onFocus = this.buildFragment(command);
				else if (command.bottom == 3800)
					this.page.handlers.onBlur = this.buildFragment(command);
				else if (command.bottom == 3900)
					this.page.handlers.onSelect = this.buildFragment(command);
				else if (command.bottom == 4000)
					this.page.handlers.onPause = this.buildFragment(command);
				else if (command.bottom == 4100)
					this.page.handlers.onResume = this.buildFragment(command);
				else if (command.bottom == 4200)
					this.page.handlers.onHoldStart = this.buildFragment(command);
				else if (command.bottom == 4300)
					this.page.handlers.onHoldEnd = this.buildFragment(command);
			}
			this.tick();
		}
		return null;
	}


	/**
	 * Returns null when there are no inline children and no titled fragment, which clears the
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
		Fragment referencedFragment = findFragmentByName(this.page.titled, spec.title);
		if (referencedFragment != null)
		{
			newFragment.commands = referencedFragment.commands;
			newFragment.link = referencedFragment.link;
			return newFragment;
		}
		return null;
	}


	public synchronized void resolveFragment(Fragment linkedFragment)
	{
		if (linkedFragment != null)
		{
			Fragment referencedFragment = findFragmentByName(this.page.titled, linkedFragment.link);
			if (referencedFragment != null)
			{
				linkedFragment.commands = referencedFragment.commands;
				linkedFragment.link = referencedFragment.link;
			}
			else
			{
				linkedFragment.commands = null;
				linkedFragment.link = null;
			}
		}
	}


	synchronized void runFragment(Fragment fragment)
	{
		if (fragment == null)
			return;

		// Follows link chains until commands are found or the link is cleared.
		while (fragment.commands == null && fragment.link != null)
			this.resolveFragment(fragment);

		CellData[] commands = fragment.commands;
		if (commands != null)
		{
			// Iterates the array captured above. A replacement assigned to fragment takes effect
			// only on its next run.
			for (int i = 0; i < commands.length; i++)
			{
				CellData command = commands[i];
				// Commands whose right is -200 or 1000 go to the host. The host may return a
				// fragment that replaces this one.
				if (command.right == -200 || command.right == 1000)
				{
					Fragment updateFragment = this.host.dispatch(this.page, command);
					if (updateFragment != null)
					{
						fragment.commands = updateFragment.commands;
						fragment.link = updateFragment.link;
					}
				}
				else
				{
					Fragment updateFragment = this.processCommand(command);
					if (updateFragment != null)
					{
						fragment.commands = updateFragment.commands;
						fragment.link = updateFragment.link;
					}
				}
			}
		}
	}


	public synchronized void update(int x, int y)
	{
		Fragment fragment = this.findFragmentAt(this.page.positioned, x, y);
		if (fragment != null)
			this.runFragment(fragment);
	}


	/**
	 * Here dst is the list being read and src the sorted list being filled. Call sites pass the
	 * view height as top and the content end as bottom. Nothing is moved when the content is
	 * shorter than the view.
	 */
	private void collectFloats(Vector dst, Vector src, int top, int bottom)
	{
		if (dst != null && bottom >= top)
		{
			int count = dst.size();
			for (int i = 0; i < count; i++)
			{
				Fragment f = (Fragment)dst.elementAt(i);

				if (f.kind == 4000)
				{
					// Kind 4000 moves its position back by the view height minus one, wrapping
					// from the content end. Example: order 50, view 200, content end 1000 gives 50
					// - 200 + 1 = -149, which becomes 851.
					int order = f.order - top + 1;
					if (order < 0)
						order = bottom + order;
					f.order = order;
				}
				// keep the list sorted by order
				for (int j = 0; j < src.size(); j++)
				{
					if (((Fragment)src.elementAt(j)).order > f.order)
					{
						src.insertElementAt(f, j);
						f = null;
						break;
					}
				}

				if (f != null)
					src.addElement(f);
			}
		}
	}


	/**
	 * Parameter mapping from layoutPage: src collects positioned fragments, bold the named ones,
	 * underline the anchors. Spacer lines (type 400) that end up with zero rows are dropped. Other
	 * renderer fragments take the bottom row of the preceding line as their order, or 0 at the
	 * start.
	 */
	private Preferences[] layoutLines(Preferences[] dst, Vector src, Vector bold, Vector underline, Dimension size, int bottom)
	{
		Vector floats = new Vector();
		Vector lines = new Vector();
		int top = 0;
		if (dst == null)
			return null;
		for (int i = 0; i < dst.length; i++)
		{
			Preferences original = dst[i];
			Preferences n = new Preferences(original);

			if (original.renderer != null)
			{
				n.renderer = new Fragment(original.renderer);

				if (n.renderer.type == 400)
				{
					lines.addElement(n);
					PageView.alignLine(lines, lines.size() - 1, size.height, top);

					if (n.height < n.y)
						lines.removeElement(n);

					top = n.height + 1;
				}
				else if (n.renderer.type == 10)
				{
					if (top <= 0)
						n.renderer.order = 0;
					else
						n.renderer.order = top - 1;
					underline.addElement(n.renderer);
				}
				else
				{
					if (top <= 0)
						n.renderer.order = 0;
					else
						n.renderer.order = top - 1;

					floats.addElement(n.renderer);

					if (n.renderer.name != null)
						bold.addElement(n.renderer);
				}
			}

			else
			{
				lines.addElement(n);
				this.layoutBox(bold, 0, top, original, n, size, bottom);
				PageView.alignFloat(size, n);
				top = n.height + 1;
			}
		}
		this.collectFloats(floats, src, size.height, top);
		return ArrayUtil.toLayoutArray(lines);
	}


	private void layoutBox(Vector named, int x, int y, Preferences dst, Preferences src, Dimension size, int bottom)
	{
		int left = x;
		int top = y;
		// start with empty bounds; children extend them
		src.x = 1000000;
		src.y = 1000000;
		src.width = -1;
		src.height = -1;

		if (dst.callback != null)
		{
			BoxStyle callback = new BoxStyle(dst.callback);
			src.callback = callback;

			if (dst.callback.children != null)
			{
				callback.children = new Preferences[dst.callback.children.length];
				for (int i = 0; i < dst.callback.children.length; i++)
				{
					Preferences p = dst.callback.children[i];
					Preferences n = new Preferences(p);
					callback.children[i] = n;
					this.layoutBox(named, left, top, p, n, size, bottom);
					// Layout mode 100 places children side by side on the same top row. Every
					// other mode stacks them downward.
					if (src.callback.layoutMode == 100)
					{
						left = n.width + 1;
						top = n.y;
					}
					else
					{
						left = n.x;
						top = n.height + 1;
					}
					PageView.extendBounds(src, n.x, n.y, n.width, n.height);
				}
				PageView.alignChildren(src);
			}
			else
			{
				// A callback box without children gets zero width and zero height at (x, y).
				src.x = x;
				src.y = y;
				src.width = x - 1;
				src.height = y - 1;
			}
		}
		else if (dst.style != null)
		{
			Shape n = new Shape(dst.style);
			src.style = n;

			int state = n.state;

			if (n.state < 0)
				state = this.viewSize.width;

			// Width share of the view, with bottom receiving page.baseWidth, which must not be
			// zero. Example: view width 400, share 50, base 100, x 20 gives 200 - 20 = 180. The
			// result is then clamped so the box ends at the view edge.
			int constraint = size.width * state / bottom - x;
			if (x + constraint > size.width)
				constraint = size.width - x;
			TextLayout.layoutText(named, src, x, y, constraint, this.observer);
		}
		else if (dst.bounds != null)
		{
			ItemLayout lx = new ItemLayout(dst.bounds);
			src.bounds = lx;

			int index = lx.index;

			if (lx.index < 0)
				index = this.viewSize.width;

			int width = size.width * index / bottom - x;
			if (x + width > size.width)
				width = size.width - x;
			LabelPlacer.placeLabel(named, src, x, y, width);
		}
	}

	/**
	 * Sets the vertical extent of the spacer line at index dst. Parameter top receives the view
	 * height and left the current layout row. Extents are inclusive, so height = y - 1 means zero
	 * rows.
	 */
	private static void alignLine(Vector src, int dst, int top, int left)
	{
		Preferences box = (Preferences)src.elementAt(dst);
		Fragment renderer = box.renderer;

		// Tag 6000 always takes exactly one view height.
		if (renderer.tag == 6000)
		{
			box.y = left;
			box.height = left + top - 1;
		}
		else if (renderer.tag == 7000)
		{
			// Tag 7000 fills the view height minus the run of spacer lines directly before it. It
			// gets no height if those already fill the view.
			int test = top - PageView.sumPrevFloatHeight(src, dst - 1);
			box.y = left;

			if (test > 0)
				box.height = left + test - 1;
			else
				box.height = left - 1;
		}
		else if (renderer.tag == 3000)
		{
			// Tag 3000 fills whatever the view has left after the preceding content and its
			// trailing spacers. It gets no height when that run already reaches the view height.
			int prevInline = PageView.sumPrevInlineHeight(src, dst - 1);
			box.y = left;

			if (prevInline > 0 && prevInline < top)
				box.height = left + top - prevInline - 1;
			else
				box.height = left - 1;
		}
		else if (renderer.tag == 1000 || renderer.tag == 2000 || renderer.tag == 4000 || renderer.tag == 5000)
		{
			int prevInline = sumPrevInlineHeight(src, dst - 1);
			if (prevInline > 0 && prevInline < top)
			{
				int delta = findPrevInline(src, dst - 1);
				// Example with view height 200 and 80 rows of preceding content: mod is 120,
				// halved to 60 for tags 1000 and 2000. With no spacers before that content, a
				// 60-row filler goes above it and this box gets 200 - 80 - 60 = 60 rows, which
				// centers the content. Tags 4000 and 5000 put the full 120 above and give this box
				// no height.
				int mod = top - prevInline;
				if (renderer.tag == 1000 || renderer.tag == 2000)
					mod /= 2;
				if (delta >= 0)
				{
					int floatH = 0;
					// Only tags 1000 and 4000 subtract the spacers already directly above that
					// content from the padding. Tags 2000 and 5000 pad by the full amount.
					if (renderer.tag == 1000 || renderer.tag == 4000)
						floatH = sumPrevFloatHeight(src, delta - 1);
					if (mod > floatH)
					{
						// insert a spacer before the preceding content line
						int pad = mod - floatH;
						Preferences spacer = (Preferences)src.elementAt(delta);
						Preferences filler = new Preferences();
						Fragment fillerRenderer = new Fragment();
						filler.y = spacer.y;
						filler.height = spacer.y + pad - 1;
						fillerRenderer.type = 400;
						fillerRenderer.spacing = pad;
						filler.renderer = fillerRenderer;
						src.insertElementAt(filler, delta);
						delta++;
						// Stops before the last element, which is this box. Its own row comes from
						// left, which is advanced by pad below.
						for (int i = delta; i < src.size() - 1; i++)
						{
							PageView.shiftBox((Preferences)src.elementAt(i), 0, pad);
						}
						left += pad;
						dst++;
					}
				}
				if (renderer.tag == 4000 || renderer.tag == 5000)
				{
					box.y = left;
					box.height = left - 1;
				}
				else
				{
					prevInline = top - prevInline - mod;
					box.y = left;
					if (prevInline > 0)
						box.height = left + prevInline - 1;
					else
						box.height = left - 1;
				}
			}
			else
			{
				box.y = left;
				box.height = left - 1;
			}
		}
		else if (renderer.spacing > 0)
		{
			box.y = left;
			box.height = left + renderer.spacing - 1;
		}
		else
		{
			box.y = left;
			box.height = left - 1;
		}
	}


	/**
	 * Index of the nearest content line (bounds, style or callback) at or before dst, or -1.
	 */
	private static int findPrevInline(Vector src, int dst)
	{
		Preferences box = null;

		for (int i = dst; i > -1; i--)
		{
			box = (Preferences)src.elementAt(i);

			if (box.bounds != null || box.style != null || box.callback != null)
				return i;
		}
		return -1;
	}


	/**
	 * Sums the heights of the unbroken run of spacer lines (renderer type 400) ending at index
	 * dst. Stops at the first line of any other kind.
	 */
	private static int sumPrevFloatHeight(Vector src, int dst)
	{
		int total = 0;
		int delta = 0;
		Preferences box = null;

		for (int i = dst; i > -1; i--)
		{
			box = (Preferences)src.elementAt(i);

			if (box.renderer == null || box.renderer.type != 400)
				return total;

			delta = box.height - box.y + 1;

			if (delta > 0)
				total += delta;
		}
		return total;
	}


	/**
	 * Sums heights backward from dst, through spacers, up to and including the nearest content
	 * line. Returns 0 when no content line precedes, even if spacers do.
	 */
	private static int sumPrevInlineHeight(Vector src, int dst)
	{
		int total = 0;
		int delta = 0;
		Preferences box = null;
		for (int i = dst; i > -1; i--)
		{
			box = (Preferences)src.elementAt(i);

			delta = box.height - box.y + 1;

			if (delta > 0)
				total += delta;

			if (box.bounds != null || box.style != null || box.callback != null)
				return total;
		}
		return 0;
	}


	/**
	 * The width and height fields hold inclusive right and bottom edges, so they grow by taking
	 * the maximum.
	 */
	private static void extendBounds(Preferences dst, int x, int y, int left, int top)
	{
		if (x < dst.x)
			dst.x = x;
		if (y < dst.y)
			dst.y = y;
		if (left > dst.width)
			dst.width = left;
		if (top > dst.height)
			dst.height = top;
	}


	/**
	 * Recurses only into callback children. Text lines and image items are drawn relative to the
	 * box and move with it.
	 */
	private static void shiftBox(Preferences dst, int x, int y)
	{
		if (x == 0 && y == 0)
			return;

		dst.x += x;
		dst.width += x;
		dst.y += y;
		dst.height += y;

		if (dst.callback != null && dst.callback.children != null)
		{
			for (int i = 0; i < dst.callback.children.length; i++)
			{
				PageView.shiftBox(dst.callback.children[i], x, y);
			}

		}
	}


	/**
	 * In layout mode 100, size 20 aligns a child to the bottom and 30 to the vertical middle.
	 * Otherwise 50 aligns to the right and 30 to the horizontal center.
	 */
	private static void alignChildren(Preferences box)
	{
		int w = box.width - box.x + 1;
		int h = box.height - box.y + 1;

		if (box.callback.children != null)
		{
			for (int i = 0; i < box.callback.children.length; i++)
			{
				int x = 0;
				int y = 0;
				Preferences p = box.callback.children[i];

				if (box.callback.layoutMode == 100)
				{
					if (p.size == 20)
						y = h - (p.height - p.y + 1);
					else if (p.size == 30)
						y = (h - (p.height - p.y + 1)) / 2;
				}
				else if (p.size == 50) {
					x = w - (p.width - p.x + 1);
				} else if (p.size == 30) {
					x = (w - (p.width - p.x + 1)) / 2;
				}
				PageView.shiftBox(p, x, y);
			}

		}
	}


	/**
	 * Aligns against the full view width. Example: view 400 and a 100-wide box with size 30 shifts
	 * it right by 150. Sizes other than 30 and 50 leave the box where it is.
	 */
	private static void alignFloat(Dimension top, Preferences src)
	{
		int width = top.width;
		int left = 0;
		if (src.size == 50)
			left = width - (src.width - src.x + 1);
		else
		{
			if (src.size != 30)
				return;
			left = (width - (src.width - src.x + 1)) / 2;
		}
		PageView.shiftBox(src, left, 0);
	}


	private void paintLine(Graphics layout, int g, Dimension bottom, int top, Preferences y, int down, int mouseX, boolean x, boolean right)
	{
		int loopHeight = -1;

		if (top > bottom.height && g + bottom.height > top)
			loopHeight = bottom.height + g - top;

		// Painted if the box starts inside the wrapped region or overlaps the visible rows
		// scroll..scroll + height - 1.
		if (y.y < loopHeight || y.y < g + bottom.height && y.height >= g)
		{
			if (y.callback != null)
			{
				if (this.highlightMode && this.highlightTarget == y || y.callback.background != null || y.callback.bgImage != null)
					paintBackground(layout, bottom, y, g, loopHeight, top, down, mouseX);

				if (y.callback.children != null)
				{
					for (int i = 0; i < y.callback.children.length; i++)
					{
						// Once a linked callback box is hit, right stays true for its remaining
						// children. They count as hovered without testing and do not overwrite the
						// hover fields.
						if (!right && this.hoverEnabled && PageView.hasAnchorContent(y.callback.fragment, y.callback.url, y.callback.text, y.callback.target) && down >= 0 && down < bottom.width && mouseX >= 0 && mouseX < bottom.height && down >= y.x && down <= y.width && (mouseX + g >= y.y && mouseX + g <= y.height || y.y < loopHeight && mouseX >= y.y + top -g && mouseX <= y.height + top -g) && hitTestBox(y, g, top, loopHeight, down, mouseX)
								)
						{
							this.hoverUrl = y.callback.url;
							this.hoverTarget = y.callback.target;
							this.hoverText = y.callback.text;
							this.hoverFragment = y.callback.fragment;
							right = true;
						}
						paintLine(layout, g, bottom, top, y.callback.children[i], down, mouseX, x, right);
					}
				}
			}
			else if (y.style != null)
			{
				this.paintTextBox(layout, bottom, y, g, loopHeight, top, down, mouseX, x, right);
			}
			else if (y.bounds != null)
			{
				this.paintImageBox(layout, bottom, y, g, loopHeight, top, down, mouseX, x, right);
			}
		}
	}


	private void paintBackground(Graphics g, Dimension size, Preferences box, int scroll, int loopHeight, int contentHeight, int pointerX, int pointerY)
	{
		BoxStyle callback = box.callback;
		boolean visible = false;
		boolean wrapped = false;
		int left = box.x;
		int right = box.width;
		int innerWidth = right - left + 1 - callback.leftMargin - callback.rightMargin;
		int top = 0;
		int bottom = 0;
		int wrappedTop = 0;
		int wrappedBottom = 0;
		int innerHeight = 0;
		int wrappedInnerHeight = 0;

		if (left + callback.leftMargin + innerWidth > size.width)
			innerWidth = size.width - left - callback.leftMargin;

		if (box.y < scroll + size.height && box.height >= scroll)
		{
			visible = true;
			top = box.y - scroll;
			bottom = box.height - scroll;
			innerHeight = bottom - top + 1 - callback.topMargin - callback.bottomMargin;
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
			wrappedBottom = contentHeight - scroll + box.height;
			wrappedInnerHeight = wrappedBottom - wrappedTop + 1 - callback.topMargin - callback.bottomMargin;
			if (wrappedTop + wrappedInnerHeight > size.height)
				wrappedInnerHeight = size.height - wrappedTop;
		}

		// Highlight fills the whole box and ignores margins. The background image is skipped in
		// highlight mode.
		if (callback.background != null && !this.highlightMode || this.highlightMode && this.highlightTarget == box)
		{
			int fillX = left;
			int fillWidth = right - left + 1;

			if (this.highlightMode)
				g.setColor(this.highlightColor);
			else
			{
				g.setColor(callback.background);
				fillWidth = innerWidth;
				fillX = left + callback.leftMargin;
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
					fillY = wrappedTop + callback.topMargin;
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
					fillY = top + callback.topMargin;
					fillHeight = innerHeight;
				}
				g.setClip(fillX, fillY, fillWidth, fillHeight);
				g.fillRect(fillX, fillY, fillWidth, fillHeight);
			}
		}

		if (callback.bgImage != null && !this.highlightMode)
		{
			int imageX = left + callback.leftMargin;
			if (wrapped)
			{
				int imageY = wrappedTop + callback.topMargin;
				g.setClip(imageX, imageY, innerWidth, wrappedInnerHeight);
				g.drawImage(callback.bgImage, imageX, imageY, this.observer);
			}
			if (visible)
			{
				int imageY = top + callback.topMargin;
				g.setClip(imageX, imageY, innerWidth, innerHeight);
				g.drawImage(callback.bgImage, imageX, imageY, this.observer);
			}
		}
	}


	private static boolean hitTestBox(Preferences box, int scroll, int contentHeight, int loopHeight, int x, int y)
	{
		int top = box.y;
		int bottom = box.height;

		if (loopHeight > 0 && box.y <= loopHeight && y >= contentHeight - scroll)
		{
			top = box.y + contentHeight;
			bottom = box.height + contentHeight;
		}
		if (x < box.x || x > box.width || y < top - scroll || y > bottom - scroll)
		{
			return false;
		}

		if (box.callback != null)
		{
			if (box.callback.children != null)
			{
				for (int i = 0; i < box.callback.children.length; i++)
				{
					if (hitTestBox(box.callback.children[i], scroll, contentHeight, loopHeight, x, y))
						return true;
				}
			}

			return false;
		}
		if (box.style != null)
		{
			if (box.style.blocks == null)
				return false;

			for (int i = 0; i < box.style.blocks.length; i++)
			{
				Block block = box.style.blocks[i];
				if (block.hoverColor != null && PageView.hitTestText(block, scroll, box.x, top, x, y))
					return true;
			}

			return false;
		}
		if (box.bounds != null)
		{
			ItemLayout l = box.bounds;
			if (l.icon == null && !hasAnchorContent(l.owner, l.text, l.url, l.name) || x < box.x + l.offset || x >= box.x + l.offset + l.height
					|| y < top - scroll + l.spacing || y >= top - scroll + l.spacing + l.textHeight)
				return false;
			return true;
		}
		return false;
	}


	private void paintImageBox(Graphics g, Dimension size, Preferences box, int scroll, int loopHeight, int contentHeight, int pointerX, int pointerY, boolean noHover, boolean hovered)
	{
		ItemLayout item = box.bounds;
		Image image = null;

		boolean visible = false;
		boolean wrapped = false;

		int left = box.x + item.offset;
		int right = box.width - item.padding;
		int top = box.y - scroll + item.spacing;
		int bottom = top + item.textHeight;
		int wrappedTop = contentHeight - scroll + box.y + item.spacing;
		int wrappedBottom = wrappedTop + item.textHeight;

		int clipWidth = right - left + 1;
		int clipHeight = item.textHeight;
		int wrappedClipHeight = item.textHeight;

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
			int fillWidth = box.width - box.x + 1;
			if (wrapped)
			{
				g.setClip(box.x, wrappedTop - item.spacing, fillWidth, wrappedClipHeight + item.top + item.bottom);
				g.fillRect(box.x, wrappedTop - item.spacing, fillWidth, wrappedClipHeight + item.top + item.bottom);
			}

			if (visible)
			{
				g.setClip(box.x, top - item.spacing, fillWidth, clipHeight + item.top + item.bottom);
				g.fillRect(box.x, top - item.spacing, fillWidth, clipHeight + item.top + item.bottom);
			}
		}

		if (!visible && !wrapped)
			return;

		boolean display = hasAnchorContent(item.owner, item.text, item.url, item.name);

		// item.height is the horizontal extent of the item and textHeight the vertical one,
		// matching hitTestBox.
		if (!noHover && (item.icon != null || display) && (hovered || this.hoverEnabled && pointerX >= 0 && pointerX < size.width && pointerY >= 0 && pointerY < size.height && pointerX >= left && pointerX < left + item.height && (visible && pointerY >= top && pointerY < bottom || wrapped && pointerY >= wrappedTop && pointerY < wrappedBottom)))
		{
			if (!hovered)
			{
				this.hoverUrl = item.text;
				this.hoverTarget = item.name;
				this.hoverText = item.url;
				this.hoverFragment = item.owner;
			}

			if (item.icon != null || display)
				this.linkHovered = true;

			if (item.icon != null)
				image = item.icon;
			else
				image = item.image;
		}
		else
			image = item.image;

		if (visible && image != null)
		{
			g.setClip(left, top, clipWidth, clipHeight);

			// Only the normal image is drawn at its own size. The hover icon is scaled into the
			// item's slot.
			if (image == item.image)
				g.drawImage(image, left, top, this.observer);
			else
				g.drawImage(image, left, top, item.height, item.textHeight, this.observer);
		}

		if (wrapped && image != null)
		{
			g.setClip(left, wrappedTop, clipWidth, wrappedClipHeight);

			if (image == item.image)
				g.drawImage(image, left, wrappedTop, this.observer);
			else
				g.drawImage(image, left, wrappedTop, item.height, item.textHeight, this.observer);
		}
	}


	private void paintTextBox(Graphics g, Dimension size, Preferences box, int scroll, int loopHeight, int contentHeight, int pointerX, int pointerY, boolean noHover, boolean hovered)
	{
		Object lastFont = null;
		Shape style = box.style;
		boolean visible = false;
		boolean wrapped = false;

		int left = box.x;
		int right = box.width;
		int top = box.y - scroll;
		int bottom = box.height - scroll;
		int wrappedTop = contentHeight - scroll + box.y;
		int wrappedBottom = contentHeight - scroll + box.height;
		int textWidth = right - left + 1 - style.top - style.left;
		int textHeight = bottom - top + 1 - style.x - style.y;
		int wrappedTextHeight = wrappedBottom - wrappedTop + 1 - style.x - style.y;

		if (style.blocks == null)
			return;

		if (left + style.top + textWidth > size.width)
			textWidth = size.width - left - style.top;
		if (top + textHeight > size.height)
			textHeight = size.height - top;
		if (wrappedTop + wrappedTextHeight > size.height)
			wrappedTextHeight = size.height - wrappedTop;
		if (box.y < scroll + size.height && box.height >= scroll)
			visible = true;
		if (box.y < loopHeight)
			wrapped = true;
		if (!visible && !wrapped)
			return;

		if (style.fillColor != null && !this.highlightMode || this.highlightMode && this.highlightTarget == box)
		{
			int fillX = left;
			int fillWidth = right - left + 1;

			if (this.highlightMode)
				g.setColor(this.highlightColor);
			else
			{
				g.setColor(style.fillColor);
				fillWidth -= style.zOrder + style.border;
				fillX = left + style.border;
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
					fillY = wrappedTop + style.right;
					fillHeight = wrappedBottom - wrappedTop + 1 - style.right - style.bottom;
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
					fillY = top + style.right;
					fillHeight = bottom - top + 1 - style.right - style.bottom;
				}
				g.setClip(fillX, fillY, fillWidth, fillHeight);
				g.fillRect(fillX, fillY, fillWidth, fillHeight);
			}
		}

		if (style.image != null && !this.highlightMode)
		{
			int imageX = left + style.border;
			int imageWidth = right - left + 1 - style.zOrder - style.border;
			if (wrapped)
			{
				int imageY = wrappedTop + style.right;
				g.setClip(imageX, imageY, imageWidth, wrappedBottom - wrappedTop + 1 - style.right - style.bottom);
				g.drawImage(style.image, imageX, imageY, this.observer);
			}

			if (visible)
			{
				int imageY = top + style.right;
				g.setClip(imageX, imageY, imageWidth, bottom - top + 1 - style.right - style.bottom);
				g.drawImage(style.image, imageX, imageY, this.observer);
			}
		}

		int blockCount = style.blocks.length;
		for (int i = 0; i < blockCount; i++)
		{
			Block block = style.blocks[i];
			int linesLength = 0;

			if (block.lines == null)
				linesLength = 0;
			else
				linesLength = block.lines.length;

			if (lastFont != block.font)
				g.setFont(block.font);

			boolean hasAnchor = hasAnchorContent(block.fragment, block.url, block.text, block.target);

			if (!noHover && (block.hoverColor != null || hasAnchor) && (hovered || this.hoverEnabled && pointerX >= 0 && pointerX < size.width && pointerY >= 0 && pointerY < size.height && pointerX >= left && pointerX <= right && (visible && pointerY >= top && pointerY <= bottom && hitTestText(block, scroll, box.x, box.y, pointerX, pointerY) || wrapped && pointerY >= wrappedTop && pointerY <= wrappedBottom && hitTestText(block, scroll, box.x, box.y + contentHeight, pointerX, pointerY))))
			{
				if (!hovered)
				{
					this.hoverUrl = block.url;
					this.hoverTarget = block.target;
					this.hoverText = block.text;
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
					g.setClip(left + style.top, top + style.x, textWidth, textHeight);
					g.drawString(line.text, left + line.left, top + line.baseline);

					if (block.underline)
						g.drawLine(left + line.left, top + line.baseline + 1, left + line.right, top + line.baseline + 1);
				}

				if (wrapped && wrappedTop + line.top < size.height)
				{
					g.setClip(left + style.top, wrappedTop + style.x, textWidth, wrappedTextHeight);
					g.drawString(line.text, left + line.left, wrappedTop + line.baseline);

					if (block.underline)
						g.drawLine(left + line.left, wrappedTop + line.baseline + 1, left + line.right, wrappedTop + line.baseline + 1);
				}
			}
		}
	}


	/**
	 * Converts the pointer into box-relative coordinates: k = pointer x - box x, and l = pointer y
	 * - box row + scroll. Example: pointer (130, 40), box at x 100 and row 420, scroll 400 gives
	 * (30, 20).
	 */
	private static boolean hitTestText(Block source, int y, int x, int rawY, int down, int mouseX)
	{
		if (source.lines == null)
			return false;

		int j = source.lines.length;
		int k = down - x;
		int l = mouseX -rawY + y;

		for (int i = 0; i < j; i++)
		{
			TextBox line = source.lines[i];

			if (k >= line.left && k <= line.right && l >= line.top && l <= line.bottom)
				return true;
		}
		return false;
	}

}
