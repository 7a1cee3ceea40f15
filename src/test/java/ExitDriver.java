import java.awt.event.WindowEvent;

/**
 * Starts the program, closes its main window and confirms, as a user quits. Run in a JVM of its
 * own, because quitting ends the JVM. The argument, when given, is the project file.
 */
public class ExitDriver
{
	public static void main(String[] args) throws Exception
	{
		JetGen jet = new JetGen();
		jet.initialize();
		if (args.length > 0) jet.project.projectFile = args[0];
		Ui.later(() -> jet.dispatchEvent(new WindowEvent(jet, WindowEvent.WINDOW_CLOSING)));
		Ui.answer("Yes");
		Thread.sleep(20000);
		System.exit(1);
	}
}
