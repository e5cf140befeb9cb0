/*
 * Stand-in for the additionaluserinterface library, which no registry serves: a progress bar with
 * only the members that this plug-in calls. It may be called from any thread.
 */
package additionaluserinterface;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class WalkBar extends JProgressBar {

	public WalkBar() {
		super(0, 100);
		setStringPainted(true);
		setString("");
	}

	public void reset() {
		progress("", 0);
	}

	/**
	 * Shows the message and the percent, from 0 to 100.
	 */
	public void progress(final String message, final double percent) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setValue((int) Math.round(percent));
				setString((message + " " + getValue() + "%").trim());
			}
		});
	}
}
