import additionaluserinterface.WalkBar;

import ij.IJ;
import ij.gui.PolygonRoi;
import ij.gui.Roi;

import imageware.ImageWare;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Vector;

/**
 * Finds the best path between the two end points, then up to N_ alternatives that keep away from
 * the paths already found.
 */
public class DiversePathsDijkstra extends DiversePaths {

	public DiversePathsDijkstra(WalkBar walk, ImageWare costMap, int width, int height, int N, int corridorSize, int accumulatedDiversity, Point2D.Double[] points, boolean displayCostValues) { // Constructor
		super(walk, costMap, width, height, N, corridorSize, accumulatedDiversity, points, displayCostValues);
		
	}

	@Override
	public void run() {

		float[][] costMap =new float[width_][height_];
		// Fills costMap from slice 0 of the cost image, starting at the origin.
		costMap_.getXY(0, 0, 0, costMap);

		
		// Compute best path with the Dijkstra algorithm (using the initial cost map), from both end points.
		DijkstraGraph graph1 = new DijkstraGraph(walk_, costMap, width_, height_, new Point((int) Math.round(points_[0].x), (int) Math.round(points_[0].y)), new Point((int) Math.round(points_[1].x), (int) Math.round(points_[1].y)));
		// The search from the other end means the two distances summed at a pixel give the cost of
		// the best path through that pixel.
		DijkstraGraph graph2 = new DijkstraGraph(walk_, costMap, width_, height_, new Point((int) Math.round(points_[1].x), (int) Math.round(points_[1].y)), new Point((int) Math.round(points_[0].x), (int) Math.round(points_[0].y)));
				
		// Find the path for the first run with the Dijkstra algorithm.
		// The path starts at p0_=(x[0],y[0]) and ends at pf_=(x[1],y[1])
		
		if (walk_!=null) {walk_.reset();}
		if (walk_!=null) {walk_.progress("Finding paths", 0);}

		Vector<Point> backtrack1b = graph1.getPath(new Point((int) Math.round(points_[1].x), (int) Math.round(points_[1].y))); // backtrack1b is the vector that stores the path, from the starting point to the end point
		graph2.getPath(new Point((int) Math.round(points_[0].x), (int) Math.round(points_[0].y))); 

		costs_[0] = graph1.getDistance(new Point((int) Math.round(points_[1].x), (int) Math.round(points_[1].y)));
		if (displayCostValues_) {
			IJ.log("Cost best path: "+ costs_[0] );
			IJ.log("Cost best path2: "+ graph2.getDistance(new Point((int) Math.round(points_[0].x), (int) Math.round(points_[0].y))) );
		}
				
		Vector<Point> takenNodes = new Vector<Point>();
		takenNodes.addAll(backtrack1b);

		// Each pixel gets its Euclidean distance to the nearest pixel of the paths found so far.
		float[][] distanceMap = getDistanceMap(takenNodes);
		graph1.computeDiversity(distanceMap);
		graph2.computeDiversity(distanceMap);

		boolean[][] exclusions = new boolean[width_][height_];
		
		// create ROI from points of the path (float)

		float[] backtrackxPoints1b = new float[backtrack1b.size()];
		float[] backtrackyPoints1b = new float[backtrack1b.size()];

		// The ROI starts and ends at the exact sub-pixel end points rather than at the rounded
		// grid points.
		backtrackxPoints1b[0] = (float) points_[0].x;
		backtrackyPoints1b[0] = (float) points_[0].y;

		for (int p = 1; p < backtrack1b.size() - 1; p++) {
			backtrackxPoints1b[p] = backtrack1b.get(p).x;
			backtrackyPoints1b[p] = backtrack1b.get(p).y;
		}

		backtrackxPoints1b[backtrack1b.size() - 1] = (float) points_[1].x;
		backtrackyPoints1b[backtrack1b.size() - 1] = (float) points_[1].y;	


		paths_[0] = new PolygonRoi(backtrackxPoints1b, backtrackyPoints1b, backtrack1b.size(), Roi.POLYLINE);
		paths_[0].setName("Shortest path-1");
		
		

		float[] smoothedBacktrackxPoints1b = smoothArray(backtrackxPoints1b, downsamplingFactor_);
		float[] smoothedBacktrackyPoints1b = smoothArray(backtrackyPoints1b, downsamplingFactor_);

		smoothedPaths_[0]=new PolygonRoi(smoothedBacktrackxPoints1b, smoothedBacktrackyPoints1b, backtrack1b.size(), Roi.POLYLINE);
		smoothedPaths_[0].setName("Shortest path-1");

		
		
		// Computing the other paths
		// We iteratively add more constraints on paths, until no path is found:
		// stay out of the corridor of the paths already found and keep enough
		// accumulated distance (diversity) from them
		
		for (int n = 0; n < N_; n++) {
			
			
			if (walk_!=null) {walk_.progress("Finding paths",  100.0 * (n + 1) / (N_ + 1));}
			

			// Exclusions are never cleared, so each round can only shrink the set of candidates.
			for (int x = 0; x < width_; x++) { // Update exclusions: add all pixels from the corridor of the
												// paths already found to the matrix "exclusions". The corridor size is set by the value "corridorSize_".
												// This is the first hard constraint.
				for (int y = 0; y < height_; y++) {
					if (distanceMap[x][y] < corridorSize_) {
						exclusions[x][y] = true;
					}
				}

			}


			
			// Update exclusions: the accumulated diversity of both graphs must reach "accumulatedDiversity_".
			// This is the second hard constraint.
			for (int x = 0; x < width_; x++) { 
				for (int y = 0; y < height_; y++) {
					Point p = new Point(x, y);

					// Pixels not on either predecessor tree have diversity 0, so they are excluded
					// whenever accumulatedDiversity_ is positive.
					if (graph1.getDiversity(p) + graph2.getDiversity(p)  < accumulatedDiversity_) {																			
						exclusions[x][y] = true;
					}

				}

			}


			// Find the non-excluded point that minimizes the sum of the distances from both end points
			
						
			double minCost = Float.MAX_VALUE;
			// -1 marks that no candidate was found; both search distances must be finite for a
			// pixel to count.
			int minx = -1;
			int miny = -1;

			for (int x = 0; x < width_; x++) {
				for (int y = 0; y < height_; y++) {
					
					if (!exclusions[x][y]) {
						Point p = new Point(x, y);
						if (graph1.getDistance(p) < Float.MAX_VALUE && graph2.getDistance(p) < Float.MAX_VALUE) {
							double cost = graph1.getDistance(p) + graph2.getDistance(p);

							if (cost < minCost) {
								minCost = cost;
								minx = x;
								miny = y;
							}
						}
					}

				}

			}


			//	"minx" and "miny" are the coordinate of the point in the grid with lowest summed distance to "p0" and "pf";
			// the new path is backtracked from this point toward both end points
			
			if (minx<0 || miny<0 ) { //no possible path
				// Ends the whole run; the remaining path slots stay null.
				return;
			} else {
				Point p1 = new Point(minx, miny);

				// find the new path from the starting point of the ROI to the end point in the
				// ROI, as well as the path from the end point of the ROI to the starting point

			
				Vector<Point> backtrack1 = graph1.getPath(p1);
				// backtrack1 runs from the start to p1 and backtrack2 from the end to p1, so their
				// costs add up to the cost of the path through p1.
				Vector<Point> backtrack2 = graph2.getPath(p1);
				costs_[n+1] = graph1.getDistance(p1) + graph2.getDistance(p1);					
				if (displayCostValues_) {
					IJ.log("Cost "+(n+2)+" shortest path: "+ costs_[n+1] );
					// These are relative increases. Example: costs 100 and 120 give 0.2. For n = 0
					// the previous cost is the best cost.
					IJ.log("Cost "+(n+2)+" shortest path % best cost: "+((costs_[n+1]-costs_[0])/costs_[0]) );
					IJ.log("Cost "+(n+2)+" shortest path % previous cost: "+((costs_[n+1]-costs_[n])/costs_[n]) );
				}

				
				// Nodes from every path accumulate here, so later distance maps measure the
				// distance to all paths found.
				takenNodes.addAll(backtrack1); // we add all the nodes
				takenNodes.addAll(backtrack2);
				distanceMap = getDistanceMap(takenNodes);
				
				graph1.computeDiversity(distanceMap);
				graph2.computeDiversity(distanceMap);

				
				// create ROI from points of the path (float)
				

				float[] backtrackxPoints = new float[backtrack1.size() + backtrack2.size()];
				// Layout: index 0 is the exact start, then backtrack1 up to p1, then backtrack2
				// reversed from p1, and the last index is the exact end.
				float[] backtrackyPoints = new float[backtrack1.size() + backtrack2.size()];

				backtrackxPoints[0] = (float) points_[0].x;
				backtrackyPoints[0] = (float) points_[0].y;

				for (int p = 1; p < backtrack1.size(); p++) {
					backtrackxPoints[p] = backtrack1.get(p).x;
					backtrackyPoints[p] = backtrack1.get(p).y;
				}

				Collections.reverse(backtrack2);
				for (int p = 0; p < backtrack2.size() - 1; p++) {
					backtrackxPoints[p + backtrack1.size()] = backtrack2.get(p).x;
					backtrackyPoints[p + backtrack1.size()] = backtrack2.get(p).y;
					
				}
				backtrackxPoints[backtrack2.size() - 1 + backtrack1.size()] = (float) points_[1].x;
				backtrackyPoints[backtrack2.size() - 1 + backtrack1.size()] = (float) points_[1].y;
			
		
				
				PolygonRoi backtrackRoi = new PolygonRoi(backtrackxPoints, backtrackyPoints, backtrack1.size() + backtrack2.size(), Roi.POLYLINE);
														
				if (backtrack1.size() + backtrack2.size()>0) {
					backtrackRoi.setName("Shortest path-" + (n + 2));				
					paths_[n + 1] = backtrackRoi;		
				}
				
				
				// ...and smoothed
				float[] smoothedBacktrackxPoints = smoothArray(backtrackxPoints, downsamplingFactor_);
				float[] smoothedBacktrackyPoints = smoothArray(backtrackyPoints, downsamplingFactor_);

				PolygonRoi smoothedBacktrackRoi = new PolygonRoi(smoothedBacktrackxPoints, smoothedBacktrackyPoints, backtrack1.size() + backtrack2.size(), Roi.POLYLINE);
				if (smoothedBacktrackxPoints.length + smoothedBacktrackyPoints.length >0)
				{
					smoothedBacktrackRoi.setName("Shortest path-" + (n + 2));				
					smoothedPaths_[n + 1] = smoothedBacktrackRoi;						
				}
				
			}
		}

	}
	
	/**
	 * Exact Euclidean distance transform done as two 1D squared passes, columns then rows, with
	 * the square root at the end. Example: a single path pixel at (2,3) gives 5 at (5,7).
	 */
	public float[][] getDistanceMap(Vector<Point> path) {
		float[][] EDM = new float[width_][height_];
		for (int x = 0; x < width_; x++) {
			float[] f = new float[height_]; // squared result on the x axis	
			for (int y = 0; y < height_; y++) {
				Point p = new Point(x, y);
				if (path.contains(p)) {
					f[y] = 0;
				} else {
					// Float.MAX_VALUE marks a pixel with no path point yet, so it behaves as
					// infinite in DT1D.
					f[y] = Float.MAX_VALUE;
				}
			}
			float[] d = DT1D(f);
			for (int y = 0; y < height_; y++) {
				EDM[x][y]=d[y];
			}
		}
		
        for (int y = 0; y < height_; y++) {
        	float[] f = new float[width_]; 	
			for (int x = 0; x < width_; x++) {
				f[x] = EDM[x][y];
			}
			float[] d = DT1D(f);
			for (int x = 0; x < width_; x++) {
				EDM[x][y]=(float)Math.sqrt(d[x]);
			}
		}
		

		return EDM;
	}
	
	
    // 1D squared distance transform (lower envelope of parabolas)
    private float[] DT1D(float[] f) {
    	// Builds the lower envelope of parabolas rooted at each q with height f[q]. v holds their
    	// vertices, and z holds the positions where the envelope switches from one to the next.
    	// Example: f = [MAX, 0, MAX, MAX] gives [1, 0, 1, 4]. f must not be empty.
    	float[] d = new float[f.length];
    	int[] v= new int[f.length];
    	float[] z = new float[f.length + 1];
    	int k = 0;
        v[0] = 0;
        z[0] = -Float.MAX_VALUE;
        z[1] = Float.MAX_VALUE;
        for (int q = 1; q < f.length; q++) {
            // Where the parabola at q meets the one at v[k]. Earlier parabolas are popped while
            // this crossing lies at or before their own start.
            float s  = ((f[q] + q*q) - (f[v[k]] + v[k]*v[k]))/(2*q-2*v[k]);
            while (s <= z[k]) {
                k--;
                s  = ((f[q] + q*q) - (f[v[k]] + v[k]*v[k]))/(2*q-2*v[k]);
            }
            k++;
            v[k] = q;
            z[k] = s;
            z[k+1] = Float.MAX_VALUE;
        }
        
        k = 0;
        for (int q = 0; q < f.length; q++) {
        	// Advances to the parabola that covers position q.
        	while (z[k+1] < q) 
                k++;
            d[q] = (q-v[k])*(q-v[k]) + f[v[k]];
        }
        
        return d;
    }
}
