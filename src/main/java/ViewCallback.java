import java.awt.Component;

/**
 * The callbacks through which a hosting component
 * drives a registered control.
 */
public interface ViewCallback {

  public void setCaption(String caption);

  public void refresh();

  public void reset();

  public void setWidth(int width);

  public void repaint();

  public void show();
  
  public void hide();

  public void setLocation(int x, int y);

  /**
   * The parameter is named comp_event but is typed PageView.
   */
  public void onEvent(PageView comp_event);
  
  /**
   * Returns the registered
   * control's user interface component.
   */
  public Component getComponent();

}
