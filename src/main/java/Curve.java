/*
 * Stores a polyline as node coordinates plus points sampled evenly along each segment, and scores
 * a run of those points against an image. The constructor copies the nodes, sizes the point array
 * to (nodes - 1) * sampling, then calls updateCurve, which takes the node array and refills the
 * points in place. getEnergy reads those points, so it depends on that sampling. The cost is only
 * stored and returned.
 */
import ij.IJ;

import imageware.ImageWare;

import java.awt.geom.Point2D;

//---------------------------------------------------------------------------------------------
public class Curve
//---------------------------------------------------------------------------------------------
{
    //-----------------------------------------------------------------------------------------
    // PRIVATE FIELDS
    //-----------------------------------------------------------------------------------------
    private Point2D.Double[]    nodes_;
    private Point2D.Double[]    points_;
    /**
     * Only the no-argument constructor keeps this value, and it builds no points.
     */
    private int         sampling_ = 10;
    private double      cost_;
    
    //-----------------------------------------------------------------------------------------
    public Curve()
    //-----------------------------------------------------------------------------------------
    {
	nodes_ = new Point2D.Double[0];
	points_ = new Point2D.Double[0];
	cost_ = 0.0;
    }

    //-----------------------------------------------------------------------------------------
    public Curve(Point2D.Double[] nodes, int sampling)
    //-----------------------------------------------------------------------------------------
    {
	// Nodes (deep copy)
	int nn = nodes.length;
	nodes_ = new Point2D.Double[nn];
	for(int n = 0; n < nn; n++)
	    nodes_[n] = new Point2D.Double(nodes[n].getX(), nodes[n].getY());
	
	// Points	    
	sampling_ = sampling;
	// Each segment gets sampling points, so 4 nodes at sampling 10 give 30 points. With fewer than
	// two nodes there are none, and the sampling step then fails on index -1.
	int np = (nodes.length - 1) * sampling;
	points_ = new Point2D.Double[np];
	for(int p = 0; p < np; p++)
	    points_[p] = new Point2D.Double(0.0, 0.0);
	
	updateCurve(nodes_);
    }
    
    //-----------------------------------------------------------------------------------------
    public Point2D[] getNodes()
    //-----------------------------------------------------------------------------------------
    {
	// Returns the internal array, so edits to its points change the nodes without resampling.
	return nodes_;
    }
    
    //-----------------------------------------------------------------------------------------
    public int getNumberNodes()
    //-----------------------------------------------------------------------------------------
    {
	return nodes_.length;
    }
    
    //-----------------------------------------------------------------------------------------
    public double getCost()
    //-----------------------------------------------------------------------------------------
    {
	return cost_;
    }
    public void setCost(double cost)
    {
	cost_=cost;
    }
    
    //-----------------------------------------------------------------------------------------
    public void updateCurve(Point2D.Double[] nodes)
    //-----------------------------------------------------------------------------------------
    {
	// Keeps the caller's array, not a copy. The point array is not resized, so the new array must
	// have as many nodes as at construction.
	nodes_ = nodes;
	getSampleLinear();
    }

    //-----------------------------------------------------------------------------------------
    private void getSampleLinear()
    //-----------------------------------------------------------------------------------------
    {
	int nn = nodes_.length;
	int np = points_.length;
	
	for(int k = 0; k < nn - 1; k++)
	{
	    // Step per sample along segment k: sample s sits at node k plus s steps, one step short of
	    // node k+1 at most.
	    double dx = (nodes_[k + 1].getX() - nodes_[k].getX()) / sampling_;
	    double dy = (nodes_[k + 1].getY() - nodes_[k].getY()) / sampling_;

	    for(int s = 0; s < sampling_; s++)
		points_[k * sampling_ + s].setLocation(nodes_[k].getX() + s * dx, nodes_[k].getY() + s * dy);
	}

	// Overwrites the last sample with the final node. For nodes (0,0),(10,0) at sampling 10, the x
	// values become 0,1,...,8,10.
	points_[np - 1].setLocation(nodes_[nn - 1].getX(), nodes_[nn - 1].getY());	
    }
    
    //-----------------------------------------------------------------------------------------
    public double getEnergy(ImageWare img, int k1, int k2, int z, boolean verbose)
    //-----------------------------------------------------------------------------------------
    {
	double energy = 0.0;
	int count = 0;
	
	// Covers nodes k1 to k2: for k1=1, k2=3 at sampling 10 it averages samples 10 to 29, which is
	// 20 values. If k2 <= k1, count stays 0 and the result is NaN.
	for(int s = k1 * sampling_; s < k2 * sampling_; s++)
	{
	    if (verbose)
	    {
		IJ.log("points_["+s+"]=("+points_[s].getX()+","+points_[s].getY()+")");
	    }
	    energy += img.getInterpolatedPixel(points_[s].getX(), points_[s].getY(), z);
	    count++;
	}

	return energy / count;
    }
    
    //-----------------------------------------------------------------------------------------
    public int getNodeNumber(double x, double y)
    //-----------------------------------------------------------------------------------------
    {
	// Returns the first node within 0.1 of (x,y).
	for(int k = 0; k < nodes_.length; k++)
	    if (nodes_[k].distance(x, y) < 0.1) // position must match at 0.1 pixel accuracy
		return k;
	
	return -1;
    }
    
    //-----------------------------------------------------------------------------------------
    public Point2D.Double[] getPoints()
    //-----------------------------------------------------------------------------------------
    {
	return points_;
    }
}
