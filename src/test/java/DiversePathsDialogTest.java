/*
 * Starts ImageJ with its main window hidden and opens the dialog through the plug-in's entry
 * class. It then sets the dialog's fields and clicks Run, and waits for the search thread by its
 * name. Afterwards it checks what reached the ROI Manager, the image overlay, the log, the
 * progress bar and the error messages. Each test closes the dialog, the image and the ROI Manager,
 * so that later tests start with none.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.PointRoi;
import ij.plugin.frame.RoiManager;
import ij.process.FloatPolygon;
import ij.process.FloatProcessor;

import java.awt.Window;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the plug-in as ImageJ does and drives its dialog. Needs a display (Xvfb on CI).
 */
public class DiversePathsDialogTest {

	/**
	 * Set in startPlugin to the visible dialog that the plug-in opened.
	 */
	private DiversePathsDialog dialog_ = null;
	private ImagePlus imp_ = null;

	@BeforeClass
	public static void startImageJ() {
		// One ImageJ instance serves all tests, and the dialog takes it as its owner.
		new ImageJ(ImageJ.NO_SHOW);
	}

	@Before
	public void startPlugin() {
		new DiversePathsJ_().run("");
		// The plug-in does not hand back its dialog, so it is found among the open windows. Only a
		// visible one is taken, which passes over dialogs that earlier tests disposed.
		for (Window window : Window.getWindows()) {
			if (window instanceof DiversePathsDialog && window.isVisible()) {
				dialog_ = (DiversePathsDialog) window;
			}
		}
		assertNotNull("the plug-in opens its dialog", dialog_);
	}

	@After
	public void close() {
		dialog_.dispose();
		if (imp_ != null) {
			// Clearing the changes flag lets close() go ahead without a save prompt.
			imp_.changes = false;
			imp_.close();
		}
		// Closing the manager lets the next test start without one, which the count of 3 and the
		// null check rely on.
		if (RoiManager.getInstance() != null) {
			RoiManager.getInstance().close();
		}
	}

	// 100x60 image of cost 100 with a cheap row of cost 1 along y=30; end points 80 pixels apart
	private void showImage(float... points) {
		IJ.redirectErrorMessages(true); // an error fails the test instead of blocking it
		FloatProcessor ip = new FloatProcessor(100, 60);
		ip.setValue(100);
		ip.fill();
		for (int x = 0; x < 100; x++) {
			ip.setf(x, 30, 1);
		}
		imp_ = new ImagePlus("cost", ip);
		imp_.show();
		// The dialog reads WindowManager.getCurrentImage, so the shown image is made current
		// explicitly.
		WindowManager.setCurrentWindow(imp_.getWindow());
		select(points);
	}

	private void select(float... points) {
		if (points.length > 0) {
			// Values come as x0, y0, x1, y1, and PointRoi takes the x and y coordinates as
			// separate arrays. Called with no values, it leaves the image without a selection.
			imp_.setRoi(new PointRoi(new float[] {points[0], points[2]}, new float[] {points[1], points[3]}, 2));
		}
	}

	private void run() throws Exception {
		// doClick runs actionPerformed on this thread, and the search then runs on the thread
		// named "Diverse paths", which is joined here. When Run stops at an error, no such thread
		// exists and this returns at once.
		dialog_.run_.doClick();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("Diverse paths")) {
				thread.join();
			}
		}
		// WalkBar posts its updates with invokeLater, so an empty invokeAndWait after the join
		// runs the queued updates before the progress text is checked.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {} // lets the progress bar catch up
		});
	}

	@Test
	public void runAddsTheBestAndTheAlternativePathsToTheRoiManager() throws Exception {
		showImage(10, 30, 90, 30);
		dialog_.N_.setValue(2);
		dialog_.displayCostValues_.setSelected(true);
		run();

		RoiManager rm = RoiManager.getInstance();
		// N=2 alternatives plus the best path give 3 ROIs.
		assertEquals(3, rm.getCount());
		for (int n = 0; n < 3; n++) {
			assertEquals("Shortest path-" + (n + 1), rm.getName(n));
		}
		for (float y : rm.getRoi(0).getFloatPolygon().ypoints) {
			assertEquals(30, y, 0); // along the cheap row
		}
		assertEquals(3, imp_.getCanvas().getShowAllList().size()); // shown on the image
		// This line is logged because displayCostValues_ was selected.
		assertTrue(IJ.getLog().contains("Cost best path: "));
		assertTrue(dialog_.walk_.getString().startsWith("Finding paths"));
	}

	@Test
	public void smoothedPathsUseTheWindowSetInTheDialog() throws Exception {
		showImage(10, 30, 90, 30);
		dialog_.N_.setValue(1);
		run();
		// With N=1 there are two paths, and index 1 is the second of them.
		FloatPolygon path = RoiManager.getInstance().getRoi(1).getFloatPolygon();
		RoiManager.getInstance().reset();

		select(10, 30, 90, 30); // Show All took the selection away
		dialog_.smoothedPaths_.setSelected(true);
		dialog_.downsamplingFactor_.setValue(5);
		run();
		FloatPolygon smoothed = RoiManager.getInstance().getRoi(1).getFloatPolygon();

		// The expected smoothing comes from calling smoothArray directly on an object built with
		// empty settings, and it is compared with a tolerance of 1e-4.
		DiversePaths paths = new DiversePathsDijkstra(null, null, 1, 1, 0, 0, 0, new Point2D.Double[0], false);
		assertArrayEquals(paths.smoothArray(path.xpoints, 5), smoothed.xpoints, 1e-4f);
		assertArrayEquals(paths.smoothArray(path.ypoints, 5), smoothed.ypoints, 1e-4f);
	}

	@Test
	public void runWithoutAnImageOrTwoPointsShowsAnErrorAndComputesNothing() throws Exception {
		IJ.redirectErrorMessages(true);
		run();
		assertTrue(IJ.getErrorMessage().contains("image"));

		showImage();
		imp_.setRoi(new PointRoi(10, 30));
		// Redirection is set again because ImageJ clears it once it has redirected an error.
		IJ.redirectErrorMessages(true);
		run();
		assertTrue(IJ.getErrorMessage().contains("two points"));
		// Run stopped before starting the search, so no ROI Manager was created.
		assertNull(RoiManager.getInstance());
	}
}
