/*
 * Checks Curve on a three-node polyline sampled 10 times per segment: the sample points, the mean
 * value of a linear ramp image between two nodes, and how close a point must be for the node
 * lookup to find a node.
 */
import static org.junit.Assert.assertEquals;

import ij.ImagePlus;
import ij.process.FloatProcessor;

import imageware.ImageWare;

import java.awt.geom.Point2D;

import org.junit.Test;

public class CurveTest {

	@Test
	public void samplesThePolylineAndAveragesTheImageBetweenNodes() {
		Point2D.Double[] nodes = {new Point2D.Double(0, 0), new Point2D.Double(10, 5), new Point2D.Double(10, 15)};
		Curve curve = new Curve(nodes, 10);

		Point2D.Double[] points = curve.getPoints();
		assertEquals(20, points.length);
		// Index 3 lies three tenths of the way along the first segment, (0.3 × 10, 0.3 × 5).
		assertEquals(new Point2D.Double(3, 1.5), points[3]);
		assertEquals(new Point2D.Double(10, 5), points[10]);
		assertEquals(new Point2D.Double(10, 15), points[19]);

		// the image value is x + 2y
		FloatProcessor ip = new FloatProcessor(20, 20);
		for (int x = 0; x < 20; x++) {
			for (int y = 0; y < 20; y++) {
				ip.setf(x, y, x + 2 * y);
			}
		}
		ImageWare img = new ImageWare(new ImagePlus("ramp", ip));
		assertEquals(9, curve.getEnergy(img, 0, 1, 0, false), 1e-9); // mean of 2s for s = 0..9
		assertEquals(29.2, curve.getEnergy(img, 1, 2, 0, false), 1e-9); // 10 + 2y, y from 5 to 13, then the end node's 15

		// A point 0.05 from node 1 finds it, and one 0.2 away finds no node, so the lookup
		// tolerance lies between these two distances.
		assertEquals(1, curve.getNodeNumber(10.05, 5));
		assertEquals(-1, curve.getNodeNumber(10.2, 5));
	}
}
