/**
 * Event type codes run in steps of ten from 10 to 120. Every handler field starts null and stays
 * unset until it is assigned.
 */
public class Border {
	/**
	 * Keep these values distinct, because each one is a separate event type code.
	 */
	public static final int EVENT_TYPE_10 = 10;
	public static final int EVENT_TYPE_20 = 20;
	public static final int EVENT_TYPE_30 = 30;
	public static final int EVENT_TYPE_40 = 40;
	public static final int EVENT_TYPE_50 = 50;
	public static final int EVENT_TYPE_60 = 60;
	public static final int EVENT_TYPE_70 = 70;
	public static final int EVENT_TYPE_80 = 80;
	public static final int EVENT_TYPE_90 = 90;
	public static final int EVENT_TYPE_100 = 100;
	public static final int EVENT_TYPE_110 = 110;
	public static final int EVENT_TYPE_120 = 120;
	Fragment mouseOffLinkHandler = null;
	Fragment macroHandler = null;
	Fragment reloadHandler = null;
	Fragment initHandler = null;
	Fragment mouseExitHandler = null;
	Fragment reloadIndicationHandler = null;
	Fragment bgTopHandler = null;
	Fragment mouseEnterHandler = null;
	Fragment mouseOnLinkHandler = null;
	Fragment hideLayerHandler = null;
	Fragment bgImageHandler = null;
	Fragment commandsHandler = null;
}
