/*
 * ImageJ plugin entry point; each run constructs a new DiversePathsDialog.
 */
import ij.plugin.PlugIn;

public class DiversePathsJ_ implements PlugIn  {

	@Override
	public void run(String arg) {
		
		new DiversePathsDialog();
		
	}

}
