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
		if (SwingUtilities.isEventDispatchThread()) { run.run(); return; }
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
		// the newest window that fits, so a dialog opened from a dialog is found before its owner
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && which.test(w)) found[0] = w;
			return found[0] != null;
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

	/** A private member of an editor, as the user sees it on the screen. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object owner, String name)
	{
		try {
			java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T)field.get(owner);
		}
		catch (Exception e) { throw new RuntimeException(e); }
	}

	/** Types into a field and leaves it, as a user moving to the next control. */
	public static void type(Object owner, String name, String text)
	{
		javax.swing.text.JTextComponent field = get(owner, name);
		edt(() -> {
			field.setText(text);
			for (java.awt.event.FocusListener l : field.getFocusListeners())
				l.focusLost(new java.awt.event.FocusEvent(field, java.awt.event.FocusEvent.FOCUS_LOST));
		});
	}

	/** Clicks a check box or radio button of an editor. */
	public static void click(Object owner, String name)
	{
		AbstractButton button = get(owner, name);
		edt(() -> button.doClick());
	}

	/** Picks an entry of a combo box of an editor, or a row of a list or table. */
	public static void pick(Object owner, String name, Object item)
	{
		Object box = get(owner, name);
		edt(() -> {
			if (box instanceof javax.swing.JComboBox) {
				if (item instanceof Integer) ((javax.swing.JComboBox)box).setSelectedIndex((Integer)item);
				else ((javax.swing.JComboBox)box).setSelectedItem(item);
			}
			else if (box instanceof javax.swing.JTable) ((javax.swing.JTable)box).setRowSelectionInterval((Integer)item, (Integer)item);
			else if (item instanceof Integer) ((javax.swing.JList)box).setSelectedIndex((Integer)item);
			else ((javax.swing.JList)box).setSelectedValue(item, true);
		});
	}
}
