/**
 * Ints start at negative values and references at null until assigned.
 */
public class CellData {

  public int bottom = -1;
  public int right = -100;
  public String caption = null;
  public int height = -1;
  public int alignment = -1;
  public String title = null;
  public String label = null;
  CellData[] children = null;

}
