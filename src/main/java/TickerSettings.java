/*
 * Holds ticker configuration: base width, scrolling mode, reload settings, and Vectors of blocks,
 * images, fonts and macros. It also keeps Profile slots for init, mouse, reload and layer events,
 * which stay null until set.
 */
import java.util.Vector;

public class TickerSettings {

  int baseWidth = 100;
  String scrollingMode = "TICKER";
  String reloadInterval = null;
  String reloadFile = null;

  Vector blocks = new Vector();
  Vector images = new Vector();
  Vector fonts = new Vector();
  Vector macros = new Vector();
  Profile init = null;
  Profile mouseOnLink = null;
  Profile mouseOffLink = null;
  Profile mousePressed = null;
  Profile mouseReleased = null;
  Profile mouseEnter = null;

  Profile mouseExit = null;
  Profile reloadRequest = null;
  Profile reloadIndication = null;
  Profile showLayer = null;
  Profile hideLayer = null;
  Profile layerResized = null;

}
