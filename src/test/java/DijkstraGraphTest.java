/*
 * Checks DijkstraGraph on cost maps where every pixel costs 1, so that each distance counts the
 * pixels paid for. It covers the step sizes of short and long searches, the limit on how far the
 * search reaches, and how diversity accumulates along a path.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class DijkstraGraphTest {

	/**
	 * The map is indexed [x][y], which matches the width and height given to DijkstraGraph.
	 */
	private static float[][] ones(int width, int height) {
		float[][] map = new float[width][height];
		for (float[] column : map) {
			Arrays.fill(column, 1);
		}
		return map;
	}

	// A short search (end points 60 pixels apart or less) steps 1 pixel at a time
	private static DijkstraGraph line() {
		return new DijkstraGraph(null, ones(12, 1), 12, 1, new Point(0, 0), new Point(10, 0));
	}

	@Test
	public void shortSearchSumsTheCostsSteppedOnto() {
		DijkstraGraph graph = line();
		// Ten unit steps from x=0 to x=10 each pay 1 for the pixel entered, giving 10, and the
		// path lists both end points, giving 11 points.
		assertEquals(10, graph.getDistance(new Point(10, 0)), 0);
		Vector<Point> path = graph.getPath(new Point(10, 0));
		assertEquals(11, path.size());
		assertEquals(new Point(0, 0), path.firstElement());
		assertEquals(new Point(10, 0), path.lastElement());
	}

	@Test
	public void longSearchStepsCostTheSameAlongTheImageBorder() {
		// 66 pixels apart: steps of 3, each costing the pixel stepped onto and one beyond it
		DijkstraGraph graph = new DijkstraGraph(null, ones(70, 11), 70, 11, new Point(1, 4), new Point(67, 4));
		// 66 pixels is 22 steps of 3, and each step pays 2, giving 44.
		assertEquals(44, graph.getDistance(new Point(67, 4)), 0);
	}

	@Test
	public void onlyPointsWithinTwiceTheEndToEndLengthAreReached() {
		DijkstraGraph graph = new DijkstraGraph(null, ones(40, 1), 40, 1, new Point(0, 0), new Point(10, 0));
		// The end-to-end length is 10, so the reach is 20 from (10,0). Here x=30 lies 20 away and
		// is reached, while x=31 lies 21 away and keeps Float.MAX_VALUE as its unreached distance.
		assertTrue(graph.getDistance(new Point(30, 0)) < Float.MAX_VALUE); // 20 from pf
		assertEquals(Float.MAX_VALUE, graph.getDistance(new Point(31, 0)), 0);
	}

	@Test
	public void diversityAccumulatesAlongThePathFromTheStart() {
		DijkstraGraph graph = line();
		// With a map of ones, diversity grows by 1 for each pixel along the path from (0,0), so at
		// each point it equals x.
		graph.computeDiversity(ones(12, 1));
		assertEquals(0, graph.getDiversity(new Point(0, 0)), 0);
		assertEquals(5, graph.getDiversity(new Point(5, 0)), 0);
		assertEquals(10, graph.getDiversity(new Point(10, 0)), 0);
	}
}
