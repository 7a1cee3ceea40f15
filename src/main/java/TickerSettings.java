import java.util.Vector;

/**
 * Every Profile slot starts null and must be assigned before its fields are read.
 */
public class TickerSettings {

  int speed = 100;
  String tickerName = "TICKER";
  String quoteSymbol = null;
  String quoteLabel = null;

  Vector entries = new Vector();
  Vector history = new Vector();
  Vector cache = new Vector();
  Vector queue = new Vector();
  Profile primary = null;
  Profile secondary = null;
  Profile fallback = null;
  Profile current = null;
  Profile previous = null;
  Profile last = null;

  Profile header = null;
  Profile footer = null;
  Profile left = null;
  Profile right = null;
  Profile middle = null;
  Profile config = null;

}
