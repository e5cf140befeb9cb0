import additionaluserinterface.WalkBar;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.plugin.frame.RoiManager;
import ij.process.FloatPolygon;

import imageware.ImageWare;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Reads the search settings; Run finds the paths between the two points of the current image's
 * point selection, with the image's pixel values as the cost, and adds them to the ROI Manager.
 */
public class DiversePathsDialog extends JDialog implements ActionListener {

	JSpinner N_ = new JSpinner(new SpinnerNumberModel(3, 0, 1000, 1)); // Number of paths to find besides the best one
	JSpinner corridorSize_ = new JSpinner(new SpinnerNumberModel(5, 1, 100000, 1)); // minimum size of a corridor to accept a new path
	JSpinner accumulatedDiversity_ = new JSpinner(new SpinnerNumberModel(0, 0, 100000000, 1)); // minimum accumulated distance to previous paths
	JSpinner downsamplingFactor_ = new JSpinner(new SpinnerNumberModel(11, 1, 100000, 1)); // window size used to smooth the path coordinates
	JCheckBox displayCostValues_ = new JCheckBox("Display cost values");
	JCheckBox smoothedPaths_ = new JCheckBox("Show smoothed paths");
	JButton run_ = new JButton("Run");
	WalkBar walk_ = new WalkBar();

	public DiversePathsDialog() {
		super(IJ.getInstance(), "Diverse Paths");

		JPanel settings = new JPanel(new GridLayout(0, 2, 5, 5));
		settings.add(new JLabel("Number of paths N"));
		settings.add(N_);
		settings.add(new JLabel("Corridor size"));
		settings.add(corridorSize_);
		settings.add(new JLabel("Accumulated diversity"));
		settings.add(accumulatedDiversity_);
		settings.add(new JLabel("Smoothing window"));
		settings.add(downsamplingFactor_);
		settings.add(displayCostValues_);
		settings.add(smoothedPaths_);

		JPanel bottom = new JPanel(new BorderLayout(5, 5));
		bottom.add(run_, BorderLayout.WEST);
		bottom.add(walk_, BorderLayout.CENTER);
		run_.addActionListener(this);

		((JPanel) getContentPane()).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().add(settings, BorderLayout.CENTER);
		getContentPane().add(bottom, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(IJ.getInstance());
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) { // Run
		final ImagePlus imp = WindowManager.getCurrentImage();
		if (imp == null) {
			IJ.error("Diverse Paths", "An image is needed: its pixel values are the cost.");
			return;
		}
		Roi roi = imp.getRoi();
		if (roi == null || roi.getType() != Roi.POINT || roi.getFloatPolygon().npoints != 2) {
			IJ.error("Diverse Paths", "A point selection of exactly two points is needed.");
			return;
		}
		FloatPolygon p = roi.getFloatPolygon();
		Point2D.Double[] points = {new Point2D.Double(p.xpoints[0], p.ypoints[0]), new Point2D.Double(p.xpoints[1], p.ypoints[1])};

		final DiversePathsDijkstra paths = new DiversePathsDijkstra(walk_, new ImageWare(imp), imp.getWidth(), imp.getHeight(), (Integer) N_.getValue(), (Integer) corridorSize_.getValue(), (Integer) accumulatedDiversity_.getValue(), points, displayCostValues_.isSelected());
		paths.downsamplingFactor_ = (Integer) downsamplingFactor_.getValue();
		final boolean smoothed = smoothedPaths_.isSelected();

		// The search is long, so it runs off the Swing event thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				paths.run();
				RoiManager rm = RoiManager.getRoiManager();
				for (PolygonRoi path : smoothed ? paths.getSmoothedPaths() : paths.getPaths()) {
					if (path != null) {
						rm.add(imp, path, -1);
					}
				}
				rm.runCommand(imp, "Show All");
			}
		}, "Diverse paths").start();
	}

}
