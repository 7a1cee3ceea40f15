/**
 * Plain holder of cell fields preset to -1, -100 or null, plus child cells.
 */
public class CellData {

  public int code = -1;
  public int target = -100;
  public String layer = null;
  public int height = -1;
  public int number = -1;
  public String argument = null;
  public String name = null;
  CellData[] children = null;

}
