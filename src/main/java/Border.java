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
	Fragment onLeave = null;
	Fragment onFocus = null;
	Fragment onSelect = null;
	Fragment onLoad = null;
	Fragment onRedraw = null;
	Fragment onPause = null;
	Fragment onBlur = null;
	Fragment onReload = null;
	Fragment onEnter = null;
	Fragment onHoldStart = null;
	Fragment onResume = null;
	Fragment onHoldEnd = null;
}
