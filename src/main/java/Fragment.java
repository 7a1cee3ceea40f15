/**
 * Several constants share a value, such as CODE_100 and CODE_100_2 or CODE_1000, CODE_1000_2 and
 * CODE_1000_3. A comparison against one of them also matches the others.
 */
public class Fragment
{
	public static final int CODE_10 = 10;
	public static final int CODE_20 = 20;
	public static final int CODE_100 = 100;
	public static final int CODE_200 = 200;
	public static final int CODE_300 = 300;
	public static final int CODE_400 = 400;
	public static final int CODE_500 = 500;
	public static final int CODE_600 = 600;
	public static final int CODE_700 = 700;
	public static final int CODE_800 = 800;
	public static final int CODE_900 = 900;
	public static final int CODE_1000 = 1000;
	public static final int CODE_1100 = 1100;
	public static final int CODE_1200 = 1200;
	public static final int CODE_1300 = 1300;
	public static final int CODE_1400 = 1400;
	public static final int CODE_1500 = 1500;
	public static final int CODE_1600 = 1600;
	public static final int CODE_1700 = 1700;
	public static final int CODE_1800 = 1800;
	public static final int CODE_2500 = 2500;
	public static final int CODE_3000 = 3000;
	public static final int CODE_3100 = 3100;
	public static final int CODE_3200 = 3200;
	public static final int CODE_3300 = 3300;
	public static final int CODE_3400 = 3400;
	public static final int CODE_3500 = 3500;
	public static final int CODE_3600 = 3600;
	public static final int CODE_3700 = 3700;
	public static final int CODE_3800 = 3800;
	public static final int CODE_3900 = 3900;
	public static final int CODE_4000 = 4000;
	public static final int CODE_4100 = 4100;
	public static final int CODE_4200 = 4200;
	public static final int CODE_4300 = 4300;
	public static final int CODE_5000 = 5000;
	public static final int CODE_5100 = 5100;
	
	public static final int CODE_1 = 1;
	
	public static final int CODE_0 = 0;
	
	public static final int CODE_100_2 = 100;
	
	public static final int CODE_200_2 = 200;
	
	public static final int CODE_300_2 = 300;
	
	public static final int CODE_NEG_100 = -100;
	
	public static final int CODE_NEG_200 = -200;
	
	public static final int CODE_1000_2 = 1000;
	
	public static final int CODE_1000_3 = 1000;
	
	public static final int CODE_2000 = 2000;
	
	public static final int CODE_3000_2 = 3000;

	public static final int CODE_4000_2 = 4000;
	
	public static final int CODE_5000_2 = 5000;
	
	public static final int CODE_6000 = 6000;
	
	public static final int CODE_7000 = 7000;
	
	public String name = null;
	/**
	 * The order, type, tag and spacing fields start at -1, and kind starts at 4000.
	 */
	public int order = -1;
	public int type = -1;
	public int tag = -1;
	public int spacing = -1;
	public String link = null;
	public int kind = 4000;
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
		this.order = source.order;
		this.type = source.type;
		this.tag = source.tag;
		this.spacing = source.spacing;
		this.link = source.link;
		this.kind = source.kind;
		this.commands = source.commands;
	}
}
