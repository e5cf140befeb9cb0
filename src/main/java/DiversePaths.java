import additionaluserinterface.WalkBar;

import ij.gui.PolygonRoi;

import imageware.ImageWare;

import java.awt.geom.Point2D;

/**
 * Subclasses fill paths_, smoothedPaths_ and costs_ in run().
 */
public abstract class DiversePaths implements Runnable {
	
	
	protected WalkBar walk_ = null;
	protected ImageWare costMap_ = null; // costMap of the paths
	protected int width_ ; // width of the image
	protected int height_ ; // height of the image
	
	protected int N_; // Number of paths to find 
	protected int corridorSize_; // minimum size of a corridor to accept a new path
	protected int accumulatedDiversity_; // minimum accumulated distance to previous paths for a pixel to be accepted on a new path
	
	protected Point2D.Double[] points_ = null;
	
	protected PolygonRoi[] paths_ = null; // array that contains all path rois
	protected PolygonRoi[] smoothedPaths_ = null; // array that contains all path rois
	protected double[] costs_ = null; // array containing the costs of all paths found
	protected boolean displayCostValues_ = false;

	/**
	 * Used as the moving-average window width in smoothArray.
	 */
	public int downsamplingFactor_=11; // window size used to smooth the path coordinates
	

// Note: here, the first path will be "the shortest path"
	
	public DiversePaths(WalkBar walk, ImageWare costMap, int width, int height, int N, int corridorSize, int accumulatedDiversity, Point2D.Double[] points, boolean displayCostValues) { // Constructor
		walk_=walk;
		costMap_ = costMap;
		
		width_ = width ;
		height_ = height;

		N_ = N;
		corridorSize_ = corridorSize;
		accumulatedDiversity_ = accumulatedDiversity;
		points_ = points;
		displayCostValues_=displayCostValues;
		
		// Slot 0 holds the best path and slots 1..N_ hold the alternatives. Slots stay null if the
		// search stops early.
		paths_ = new PolygonRoi[N_+1]; // paths_[0] will be the shortest path (the Dijkstra's shortest path). They are all stored in the Roi array
		smoothedPaths_ = new PolygonRoi[N_+1]; // paths_[0] will be the shortest path (the Dijkstra's shortest path). They are all stored in the Roi array
		costs_ = new double[N_+1];
		
		if (walk_!=null) {walk_.reset();}
		
	}
	
	public PolygonRoi[] getPaths() {
		return paths_;
	}
	
	public PolygonRoi[] getSmoothedPaths() {
		return smoothedPaths_;
	}
	

	public double[] getCosts() {
		return costs_;
	}

	
	/**
	 * Moving average over up to N/2 neighbours on each side, clipped at the array ends; the first
	 * and last values are kept. Example: N=11 at i=2 averages indices 0..7. An even N behaves like
	 * N+1. The array must not be empty.
	 */
	public float[] smoothArray(float[] array, int N) {

		float[] smoothedArray = new float[array.length];
		smoothedArray[0] = array[0];
		smoothedArray[array.length - 1] = array[array.length - 1];

		for (int i = 1; i < array.length - 1; i++) {
			int min = Math.max(0, i - N / 2);
			int max = Math.min(array.length - 1, i + N / 2);
			float sum = 0;
			int count = 0;
			for (int j = min; j <= max; j++) {
				sum += array[j];
				count++;
			}
			smoothedArray[i] = sum / count;
		}

		return smoothedArray;
	}

	@Override
	public abstract void run();

}
