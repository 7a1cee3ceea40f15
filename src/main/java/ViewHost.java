import java.awt.Component;

/**
 * The contract for repainting a component, dispatching commands and notifying page changes per page.
 */
public interface ViewHost {
	void repaint();
	void reset();
	Component getComponent();
	Fragment dispatch(Page page, CellData cell);
	void notifyPage (Page page, int position);
}
