/**
 * Twelve int constants, from 10 to 120 in steps of 10, each named after an event kind. Alongside
 * them are twelve package-private Fragment fields with matching event names, and each field starts
 * out null.
 */
public class Border {
	public static final int INIT = 10;
	public static final int MOUSEONLINK = 20;
	public static final int MOUSEOFFLINK = 30;
	public static final int MOUSEPRESSED = 40;
	public static final int MOUSERELEASED = 50;
	public static final int MOUSEENTER = 60;
	public static final int MOUSEEXIT = 70;
	public static final int RELOADREQUEST = 80;
	public static final int RELOADINDICATION = 90;
	public static final int SHOWLAYER = 100;
	public static final int HIDELAYER = 110;
	public static final int LAYERRESIZED = 120;
	Fragment mouseOffLink = null;
	Fragment mousePressed = null;
	Fragment reloadRequest = null;
	Fragment init = null;
	Fragment mouseExit = null;
	Fragment reloadIndication = null;
	Fragment mouseReleased = null;
	Fragment mouseEnter = null;
	Fragment mouseOnLink = null;
	Fragment hideLayer = null;
	Fragment showLayer = null;
	Fragment layerResized = null;
}
