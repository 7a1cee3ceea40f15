import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Drives the program's windows on the event thread the way a user would: buttons, modal
 * dialogs, choosers.
 */
public class Ui
{
	public static void edt(Runnable run)
	{
		try { SwingUtilities.invokeAndWait(run); }
		catch (Exception e) { throw new RuntimeException(e); }
	}

	/** For an action that opens a modal dialog: it runs on the event thread while the test goes on. */
	public static void later(Runnable run)
	{
		SwingUtilities.invokeLater(run);
	}

	public static void waitFor(BooleanSupplier condition)
	{
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			try { Thread.sleep(50); } catch (InterruptedException e) { }
		}
		assertTrue(condition.getAsBoolean());
		// lets the event thread finish what it is doing
		if (!SwingUtilities.isEventDispatchThread()) edt(() -> { });
	}

	public static Window window(Predicate<Window> which)
	{
		Window[] found = new Window[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && which.test(w)) { found[0] = w; return true; }
			return false;
		});
		return found[0];
	}

	/** The showing dialog that holds a component of the given type. */
	public static <T extends Component> T dialogWith(Class<T> type)
	{
		Window w = window(d -> d instanceof JDialog && find((Container)d, type) != null);
		return find((Container)w, type);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Container root, Class<T> type)
	{
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) return (T)c;
			if (c instanceof Container) {
				T inner = find((Container)c, type);
				if (inner != null) return inner;
			}
		}
		return null;
	}

	/** The button with the given text or action command. */
	public static AbstractButton button(Container root, String name)
	{
		for (Component c : root.getComponents()) {
			if (c instanceof AbstractButton && (name.equals(((AbstractButton)c).getText()) || name.equals(((AbstractButton)c).getActionCommand())))
				return (AbstractButton)c;
			if (c instanceof Container) {
				AbstractButton inner = button((Container)c, name);
				if (inner != null) return inner;
			}
		}
		return null;
	}

	/** Presses the named button of the showing modal dialog. */
	public static void answer(String buttonText)
	{
		Window w = window(d -> d instanceof JDialog && ((JDialog)d).isModal() && button((Container)d, buttonText) != null);
		edt(() -> button((Container)w, buttonText).doClick());
	}

	/** Sends a command to a listener the way its button does. */
	public static void act(ActionListener listener, String command)
	{
		edt(() -> listener.actionPerformed(new ActionEvent(listener, ActionEvent.ACTION_PERFORMED, command)));
	}

	/** Picks a file in the showing file chooser. */
	public static void choose(File file)
	{
		JFileChooser chooser = dialogWith(JFileChooser.class);
		edt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
	}

	/** Picks a colour in the showing colour chooser. */
	public static void chooseColor(java.awt.Color color)
	{
		JColorChooser chooser = dialogWith(JColorChooser.class);
		edt(() -> chooser.setColor(color));
		answer("OK");
	}
}
