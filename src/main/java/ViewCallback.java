import java.awt.Component;

/**
 * The callbacks through which a hosting component
 * drives a registered control.
 */
public interface ViewCallback {

  public void setCaption(String caption);

  public void enableDragMode();

  public void disableDragMode();

  public void setScrollbarSide(int side);

  public void repaint();

  public void show();
  
  public void hide();

  public void setLocation(int x, int y);

  public void pageViewChanged(PageView pageView);
  
  /**
   * Returns the registered
   * control's user interface component.
   */
  public Component getComponent();

}
