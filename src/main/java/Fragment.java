/**
 * Several constants share a value, such as CMD_PAUSE_FOR and CODE_100_2 or CMD_RELOAD, CENTER and
 * CODE_1000_3. A comparison against one of them also matches the others.
 */
public class Fragment
{
	public static final int TYPE_LABEL = 10;
	public static final int CMD_JUMP = 20;
	public static final int CMD_PAUSE_FOR = 100;
	public static final int CMD_PAUSE = 200;
	public static final int CMD_CONTINUE = 300;
	public static final int TYPE_SPACE = 400;
	public static final int CMD_DIRECTION = 500;
	public static final int CMD_SPEED = 600;
	public static final int CMD_START = 700;
	public static final int CMD_STOP = 800;
	public static final int CMD_LOWERSTOPPRIORITY = 900;
	public static final int CMD_RELOAD = 1000;
	public static final int CMD_LOAD = 1100;
	public static final int CMD_HIDE = 1200;
	public static final int CMD_SHOW = 1300;
	public static final int CMD_HIDEINCREMENT = 1400;
	public static final int CMD_SHOWINCREMENT = 1500;
	public static final int CMD_SWITCHSHOWHIDE = 1600;
	public static final int CMD_SETUSERCONTROL = 1700;
	public static final int CMD_LOADPROJECT = 1800;
	public static final int CMD_SCROLLBAR = 2500;
	public static final int CMD_SET = 3000;
	public static final int CMD_SET_NAMED = 3100;
	public static final int CMD_INIT = 3200;
	public static final int CMD_MOUSEENTER = 3300;
	public static final int CMD_MOUSEEXIT = 3400;
	public static final int CMD_MOUSEONLINK = 3500;
	public static final int CMD_MOUSEOFFLINK = 3600;
	public static final int CMD_MOUSEPRESSED = 3700;
	public static final int CMD_MOUSERELEASED = 3800;
	public static final int CMD_RELOADREQUEST = 3900;
	public static final int CMD_RELOADINDICATION = 4000;
	public static final int CMD_SHOWLAYER = 4100;
	public static final int CMD_HIDELAYER = 4200;
	public static final int CMD_LAYERRESIZED = 4300;
	public static final int CMD_DRAGMODE = 5000;
	public static final int CMD_SETBGCOLOR = 5100;
	
	public static final int CODE_1 = 1;
	
	public static final int TARGET_LAYER = 0;
	
	public static final int CODE_100_2 = 100;
	
	public static final int CODE_200_2 = 200;
	
	public static final int CODE_300_2 = 300;
	
	public static final int TARGET_SELF = -100;
	
	public static final int TARGET_HOST = -200;
	
	public static final int CENTER = 1000;
	
	public static final int CODE_1000_3 = 1000;
	
	public static final int FIXCENTER = 2000;
	
	public static final int TOP = 3000;

	public static final int BOTTOM = 4000;
	
	public static final int FIXBOTTOM = 5000;
	
	public static final int FULLSCREEN = 6000;
	
	public static final int CLEARSCREEN = 7000;
	
	public String name = null;
	/**
	 * The row, type, spaceMode and spaceSize fields start at -1, and position starts at BOTTOM.
	 */
	public int row = -1;
	public int type = -1;
	public int spaceMode = -1;
	public int spaceSize = -1;
	public String macro = null;
	public int position = BOTTOM;
	CellData[] commands = null;
	
	public Fragment() {}
	
	/**
	 * Shallow copy: a null source leaves the defaults in place. The commands array is shared
	 * rather than copied, so changing an element through one Fragment is visible through the
	 * other.
	 */
	public Fragment(Fragment source)
	{
		if (source == null)
			return;
		
		this.name = source.name;
		this.row = source.row;
		this.type = source.type;
		this.spaceMode = source.spaceMode;
		this.spaceSize = source.spaceSize;
		this.macro = source.macro;
		this.position = source.position;
		this.commands = source.commands;
	}
}
