import additionaluserinterface.WalkBar;

import java.awt.Point;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Dijkstra search from p0 over a pixel grid, limited to a corridor around the segment p0-pf. All
 * arrays are indexed [x][y].
 */
public class DijkstraGraph {

	private float[][] costMap_ = null; // costMap of the paths
	private int width_ ; // width of the image
	private int height_ ; // height of the image
	private float[][] distances_ = null; // distances to the starting point,
												// for each pixel
	private HashMap<Point, Point> predecessors_ = new HashMap<Point, Point>(); // list of path predecessors for each node of the image. This is used by the "getPath" method to return the best path.
	private float[][] diversity_ = null; // diversity second term. It is the accumulated difference between previous paths, for each node

	private Point p0_;
	private Point pf_; 
	private double length_ ; // length of the end-to-end vector, to check that a point is inside the corridor
	private double lengthThreshold_ = 60; // threshold length to use a downsampled grid when computing paths
	private int superPixelSize_ = 0; // grid size to use (odd number); 1 means no downsampling is applied. 
	private WalkBar walk_ = null;
	

	public DijkstraGraph(WalkBar walk, float[][] costMap, int width, int height, Point p0, Point pf) {


		costMap_ = costMap;		
		walk_=walk;
		if (walk_!=null) {walk_.reset();}
		
		width_ = width ;
		height_ = height;
		
		p0_ = p0;
		pf_ = pf;
		
		length_ = p0_.distance(pf_);
		// Long searches step 3 pixels at a time. Example: p0=(0,0) and pf=(80,0) give length 80 >
		// 60, so neighbours are 3 apart; otherwise the step stays 1.
		if (length_>lengthThreshold_) superPixelSize_=3;
		if (superPixelSize_<1) superPixelSize_=1;
		
		fillGraph();
	}


	public Vector<Point> getPath(
			Point target) { // returns the path from the starting point to the ending point from the previous call of the "fillGraph" method.
		Vector<Point> path = new Vector<Point>();

		path.add(target);

		// Find the predecessor list of "target", i.e. the second to last node in the path		
		Point step = null;

		// Depending on whether we use the true grid size of downsampled one, the path may not end exactly at the point 'target' as expected. If this is the case, we force the last point to be 'target' by changing the coordinate of the previous predecessor.
		boolean found = false; 
		for (Point key : predecessors_.keySet()) {
			// The tolerance is superPixelSize_/2+1 in integer arithmetic: 2 for step 3, and 1 for
			// step 1, which on integer points means an exact match. If several keys qualify, the
			// last one iterated wins, and HashMap order is unspecified.
			if (key.distance(target)<superPixelSize_/2+1) { // Look for predecessors close to the target. If target are points on the downsampled grid, then the final predecessor (which is on the true grid) may not be exactly 'target'
				found = true;
				step = predecessors_.get(key);
			}
		}

		// Null when no relaxed point lies near target, for example when target is outside the
		// corridor.
		if (!found) {return null;}		

		// p0 is settled first and settled points are never relaxed, so p0 has no predecessor and
		// the walk stops there.
		while (step != null) { // Backtracking  


			Point prevStep = new Point(step.x, step.y);
			path.add(prevStep);

			step = null;
			for (Point key : predecessors_.keySet()) { // Backtrack to the previous node
				if (key.x == prevStep.x && key.y == prevStep.y) {
					step = predecessors_.get(key);

				}

			}

		}

		// Points were collected from target back to p0; after the reverse they run from p0 to
		// target.
		Collections.reverse(path);

		return path;

	}

	
	private void fillGraph() {

		// Set initial distances to all the pixels
		distances_ = new float[width_][height_];
		for (int x = 0; x < width_; x++) {
			for (int y = 0; y < height_; y++) {
				distances_[x][y] = Float.MAX_VALUE;
			}
		}

		
		if (walk_!=null) {walk_.progress("Dijkstra Graph", 1000.0/(width_*height_+10));}
		
		Vector<Point> settledNodes = new Vector<>();
		Vector<Point> unSettledNodes = new Vector<>();

		// Initialize the starting node of the graph
		unSettledNodes.add(new Point(p0_.x, p0_.y));
		// Must be set before the loop so that p0 is the first node picked.
		distances_[p0_.x][p0_.y] = 0; // Distance of the starting point is zero

		// Run the core of the Dijkstra algorithm
		int step = 1; //for progressbar
		while (!unSettledNodes.isEmpty()) {
			// This is a linear scan. A point can be in the list more than once because relaxation
			// appends it again, and remove drops only one copy, so it may be settled again later.
			Point evaluationNode = getNodeWithLowestDistance(unSettledNodes);

			if (unSettledNodes.contains(evaluationNode)) {
				unSettledNodes.remove(evaluationNode);
			}

			settledNodes.add(evaluationNode);

			if (walk_!=null) {walk_.progress("Dijkstra Graph", (step + 10.0) * 100.0 / (width_ * height_ + 10));}
			step++;

			evaluateNeighbors(evaluationNode, settledNodes, unSettledNodes);

		}

	}

	private Point getNodeWithLowestDistance(Vector<Point> unsettledNodes) { // in Dijkstra algorithm,
																			// the node with the lowest distance from
																			// the source is the next node to evaluate

		Point p = null;

		for (Point pp : unsettledNodes) {
			if (p == null) {
				p = pp;
			} else {
				if (distances_[pp.x][pp.y] < distances_[p.x][p.y]) {
					p = new Point(pp.x, pp.y);
				}
			}
		}

		return p;
	}

	private void evaluateNeighbors(Point evaluationNode, Vector<Point> settledNodes,
			Vector<Point> unSettledNodes) {  // This is the heart of Dijkstra algorithm.
		
		
		Vector<Point> neighbors = new Vector<>();

		// Check the 8 neighbors on the (possibly downsampled) grid

		for (int i = -1; i < 2; i++) {

			for (int j = -1; j < 2; j++) {
				
				if (i!=0 || j!=0) { // skip the node itself

					// Neighbours are superPixelSize_ pixels apart, which is why only points on
					// that grid from p0 are ever reached.
					int xn = evaluationNode.x + superPixelSize_ * i;
					int yn = evaluationNode.y + superPixelSize_ * j;

					if (xn >= 0 && xn < width_ && yn >= 0 && yn < height_) {

						
						// We only consider points inside a corridor around the end-to-end segment [p0,pf]:
						// the distance from the point to that segment must be at most 2*length_ = 2*|p0-pf|
						
						double scalarProj = ((pf_.x - p0_.x) * (xn - p0_.x) + (pf_.y - p0_.y) * (yn - p0_.y)) / length_;

						double vectorProjx = scalarProj * (pf_.x - p0_.x) / length_;
						double vectorProjy = scalarProj * (pf_.y - p0_.y) / length_;
						double vectorProjLength = Math.sqrt(vectorProjx * vectorProjx + vectorProjy * vectorProjy);
						
						// Distance to the segment p0-pf. Example: p0=(0,0), pf=(10,0): (5,7) lies
						// 7 from it and is kept (limit 20); (-25,0) lies 25 from p0 and is
						// dropped. If p0 equals pf, length_ is 0, every value is NaN and no
						// neighbour passes.
						double dist;
						if (scalarProj <= 0) {
							dist = p0_.distance(xn, yn);
						} else if (vectorProjLength - length_ > 0) {
							dist = pf_.distance(xn, yn);
						} else {
							
							double dx = xn - p0_.x - vectorProjx;
							double dy = yn - p0_.y - vectorProjy;
							dist = Math.sqrt(dx * dx + dy * dy);
						}

						if (dist <= 2 * length_) {  // if [xn,yn] is inside the corridor, it is kept as a possible neighbor

							Point candidate = new Point(xn, yn);
							if (!settledNodes.contains(candidate)) { // Only consider neighbor not already settled
								neighbors.add(candidate);
							}

						}
					}

				}
			}

		}

		// here is the core of Dijkstra algorithm: we check the distance from the
		// starting node for each neighbor of the node to be evaluated
		
		for (Point p : neighbors) {
			
			double dataTerm = costMap_[p.x][p.y]; // energy of the curve

			// find the window used to compute the energy of the curve
			int i = p.x - evaluationNode.x;
			// The edge cost is the cost-map value of p plus superPixelSize_/2 pixels just beyond p
			// in the step direction. Example: step 3 from (10,10) to (13,10) reads (13,10) and
			// (14,10); step 1 reads p alone.
			int j = p.y - evaluationNode.y;
			int[][] ind = new int[superPixelSize_ / 2][2];

			if (i == 0) {
				for (int ii = 0; ii < superPixelSize_ / 2; ii++) {
					ind[ii][0] = 0;
				}
			} else {
				if (i < 0) {
					int inc = -1;
					for (int ii = 0; ii < superPixelSize_ / 2; ii++) {
						ind[ii][0] = inc;
						inc--;
					}
				} else {
					int inc = 1;
					for (int ii = 0; ii < superPixelSize_ / 2; ii++) {
						ind[ii][0] = inc;
						inc++;
					}
				}

			}

			if (j == 0) {
				for (int ii = 0; ii < superPixelSize_ / 2; ii++) {
					ind[ii][1] = 0;
				}
			} else {
				if (j < 0) {
					int inc = -1;
					for (int ii = 0; ii < superPixelSize_ / 2; ii++) {
						ind[ii][1] = inc;
						inc--;
					}
				} else {
					int inc = 1;
					for (int ii = 0; ii < superPixelSize_ / 2; ii++) {
						ind[ii][1] = inc;
						inc++;
					}
				}

			}

			for (int ii = 0; ii < superPixelSize_ / 2; ii++) {

				// Beyond the image edge the edge pixel counts, so a step onto the border costs
				// as much as one inside.
				int xn = Math.min(Math.max(p.x + ind[ii][0], 0), width_ - 1);
				int yn = Math.min(Math.max(p.y + ind[ii][1], 0), height_ - 1);

				dataTerm += costMap_[xn][yn];
			}
			
			float edgeDistance = (float) dataTerm;

			// calculate the distance from the starting point to the neighbor through the
			// integrand
			float newDistance = distances_[evaluationNode.x][evaluationNode.y] + edgeDistance;

			// The comparison is strict, so on a tie the first predecessor found is kept.
			if(distances_[p.x][p.y] > newDistance) {
				
				// set distance to all pixels of the neighborhoods of the checked point
				for (int ii = -superPixelSize_ / 2; ii < superPixelSize_ / 2 + 1; ii++) {  
				    // The whole block around p gets the new distance, so off-grid pixels such as a
				    // rounded end point still return a finite getDistance.
				    for (int jj = -superPixelSize_ / 2; jj < superPixelSize_ / 2 + 1; jj++) {
					int xn = p.x + ii;
					int yn = p.y + jj;
					if (xn >= 0 && xn < width_ && yn >= 0 && yn < height_) {
						distances_[xn][yn] = newDistance;
					}
				    }	
				}
				
				// Point compares by coordinates, so a later improvement replaces the earlier
				// predecessor of p.
				predecessors_.put(p, evaluationNode);
				unSettledNodes.add(new Point(p.x, p.y));
			}
		}
	}

	/**
	 * Reset to zero on every call, so nothing from earlier calls carries over. Each point reached
	 * from p0 through predecessors holds the sum of EDM along its path from p0, p0's own value
	 * left out; other points keep 0.
	 */
	public void computeDiversity(float[][] EDM) { // This computes the accumulated difference between previous paths along the current path
		diversity_ = new float[width_][height_];
		for (int x = 0; x < width_; x++) {
			for (int y = 0; y < height_; y++) {
				diversity_[x][y] = 0;
			}
		}

		Vector<Point> seeds = new Vector<>();

		seeds.add(p0_);

		// Walks the predecessor links level by level from p0 and ends only when a level has no
		// children, so these links must contain no cycle.
		while (!seeds.isEmpty()) {
			Vector<Point> newSeeds = new Vector<>();

			for (Map.Entry<Point, Point> entry : predecessors_.entrySet()) {
				if (seeds.contains(entry.getValue())) {
					Point p = entry.getKey();
					diversity_[p.x][p.y] = diversity_[entry.getValue().x][entry.getValue().y] + EDM[p.x][p.y]; // we update the accumulated difference, not the current diff matrix!
					newSeeds.add(p);
				}

			}

			seeds = newSeeds;

		}
	}

	/**
	 * Float.MAX_VALUE means the point was never reached.
	 */
	public float getDistance(Point p) {
		return distances_[p.x][p.y];
	}

	public float getDiversity(Point p) {
		return diversity_[p.x][p.y];
	}

}
