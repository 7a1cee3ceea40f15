import java.awt.Component;

/**
 * The contract for showing a component, creating handlers and setting event state per page.
 */
public interface ViewHost {
	void show();
	void reset();
	Component getComponent();
	Fragment createHandler(Page context, CellData cell);
	void setEventState (Page context, int eventType);
}
