/*
 * Checks DiversePathsDijkstra on three things: the cost and route of the best path along a cheap
 * row, the distance map built from a path, and the windowed smoothing of coordinate arrays,
 * including how the window is clipped near the ends.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ij.ImagePlus;
import ij.process.FloatProcessor;

import imageware.ImageWare;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.Vector;

import org.junit.Test;

public class DiversePathsDijkstraTest {

	private static DiversePathsDijkstra search(ImageWare costMap, int width, int height, double x0, double y0, double x1, double y1) {
		Point2D.Double[] points = {new Point2D.Double(x0, y0), new Point2D.Double(x1, y1)};
		// The settings are N=2, corridor 2, accumulated diversity 0 and cost display on, with no
		// progress bar.
		return new DiversePathsDijkstra(null, costMap, width, height, 2, 2, 0, points, true);
	}

	@Test
	public void shortSearchFollowsTheCheapPixels() {
		// 40x20 image of value 100 with a cheap row of value 1 along y=10, x from 2 to 37
		FloatProcessor ip = new FloatProcessor(40, 20);
		ip.setValue(100);
		ip.fill();
		// The cheap row spans x=2 to 37, and the end points lie on it 35 pixels apart. That gives
		// 35 unit steps, each paying 1 for the pixel entered, for a total of 35.
		for (int x = 2; x <= 37; x++) {
			ip.setf(x, 10, 1);
		}
		DiversePathsDijkstra paths = search(new ImageWare(new ImagePlus("cost", ip)), 40, 20, 2, 10, 37, 10);
		paths.run();

		assertEquals(35, paths.getCosts()[0], 0);
		for (float y : paths.getPaths()[0].getFloatPolygon().ypoints) {
			assertEquals(10, y, 0);
		}
	}

	@Test
	public void distanceMapIsTheEuclideanDistanceToTheNearestPathPixel() {
		DiversePathsDijkstra paths = search(null, 10, 10, 0, 0, 9, 9);
		Vector<Point> path = new Vector<Point>();
		path.add(new Point(2, 3));
		path.add(new Point(8, 3));
		// The returned map is indexed [x][y].
		float[][] map = paths.getDistanceMap(path);
		assertEquals(0, map[2][3], 1e-6);
		assertEquals(5, map[5][7], 1e-6); // 3-4-5 from both
		assertEquals(Math.sqrt(10), map[9][0], 1e-6); // (1,3) from (8,3)
		assertEquals(Math.sqrt(13), map[0][0], 1e-6); // (2,3) from (2,3)
	}

	@Test
	public void smoothArrayKeepsTheEndsAndClipsTheWindowNearThem() {
		DiversePathsDijkstra paths = search(null, 1, 1, 0, 0, 0, 0);
		float[] array = {0, 0, 9, 0, 0, 0, 6};
		// Window 3: index 1 is mean(0,0,9)=3, index 4 is mean(0,0,0)=0 and index 5 is
		// mean(0,0,6)=2. Both ends keep their values, 0 and 6.
		assertArrayEquals(new float[] {0, 3, 3, 3, 0, 2, 6}, paths.smoothArray(array, 3), 1e-6f);
		// window 5: index 1 averages indices 0..3 and index 5 averages 3..6
		assertArrayEquals(new float[] {0, 2.25f, 1.8f, 1.8f, 3f, 1.5f, 6}, paths.smoothArray(array, 5), 1e-6f);
	}
}
