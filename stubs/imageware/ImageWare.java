/*
 * Stand-in for the imageware library, which no registry serves: only the members that this
 * plug-in calls, handing the work on to ImageJ's own image classes.
 */
package imageware;

import ij.ImagePlus;
import ij.process.ImageProcessor;

public class ImageWare {

	private ImagePlus imp_ = null;

	public ImageWare(ImagePlus imp) {
		imp_ = imp;
	}

	/**
	 * Fills buffer[i][j] with the value at (x+i, y+j) of slice z (0-based).
	 */
	public void getXY(int x, int y, int z, float[][] buffer) {
		ImageProcessor ip = imp_.getStack().getProcessor(z + 1);
		for (int i = 0; i < buffer.length; i++) {
			for (int j = 0; j < buffer[i].length; j++) {
				buffer[i][j] = ip.getPixelValue(x + i, y + j);
			}
		}
	}

	/**
	 * Bilinear value at (x, y) of slice z (0-based).
	 */
	public double getInterpolatedPixel(double x, double y, int z) {
		return imp_.getStack().getProcessor(z + 1).getInterpolatedValue(x, y);
	}
}
