package environment.shapes;

import environment.Environment;

import java.util.ArrayList;

import utils.MathUtils;
import utils.RandUtils;

/**
 * Circular shape whose cells wrap around the environment edges, so a circle near one border also
 * covers cells on the opposite border.
 */
public class Circle extends Shape {

	/** distance from the center of the circle to its perimeter */
	public double radius;
	
	/** x-coordinate of the circle center */
	public double x;
	
	/** y-coordinate of the circle center */
	public double y;
	
	/** squared radius of the circle (precomputed in constructor and setRadius) */
	private double radiusSquared;
	
	// *****************************************************************
	
	public Circle(Environment e, double radius, double x, double y) {
		super(e);
		this.radius = radius;
		this.x = x;
		this.y = y;
		this.radiusSquared = radius * radius;
	}
	
	// *****************************************************************
	
	@Override
	public void draw(byte color) {
		byte[][] bitmap = this.getEnvironment().getBitmap();
		int envSizeX = (int) this.getEnvironment().getSizeX();
		int envSizeY = (int) this.getEnvironment().getSizeY();
		// The bounding box is truncated toward zero; both loop ends are inclusive.
		int i_start = (int) (this.x - this.radius);
		int i_end = (int) (this.x + this.radius);
		int j_start = (int) (this.y - this.radius);
		int j_end = (int) (this.y + this.radius);
		
		for (int i = i_start; i <= i_end; i++)
			for (int j = j_start; j <= j_end; j++) {
				// Wraps one environment width at most: a box extending more than one full size
				// past an edge gives an out-of-range index.
				int i1 = i < 0 ? envSizeX + i : i >= envSizeX ? i - envSizeX : i;
				int j1 = j < 0 ? envSizeY + j : j >= envSizeY ? j - envSizeY : j;
				// The distance is measured from the unwrapped cell to the centre, and the wrapped
				// cell is the one written.
				if (MathUtils.squaredEuclideanDistance(i, j, this.x, this.y) <= radiusSquared)
					bitmap[i1][j1] = color;
			}
	}
	
	// *****************************************************************
	
	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
		this.radiusSquared = radius * radius;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}
	
	// *****************************************************************

	@Override
	public Point randomPosition(RandUtils randUtils, double robotRadius) {
		// a small robot should have a larger range of movement
		double r_max = this.radius - robotRadius;
		// Uniform rho gives a centre-biased spread: half of the samples fall within r_max/2, which
		// is only a quarter of the area.
		double rho = r_max * randUtils.random();
		
		double theta = MathUtils.TwoPI * randUtils.random();
		
		double x = rho * Math.cos(theta) + this.x;
		double y = rho * Math.sin(theta) + this.y;
		
		return new Point(x, y);
	}
	
	// *****************************************************************

	/**
	 * get all coordinates of the space represented by the object
	 */
	@Override
	public ArrayList<int[]> getCoordinates() {
		// Computed once and cached; moving or resizing the circle later does not refresh the
		// cached cells.
		if (coordinates == null) {
			coordinates = new ArrayList<int[]>();
			int envSizeX = (int) this.getEnvironment().getSizeX();
			int envSizeY = (int) this.getEnvironment().getSizeY();
			int i_start = (int) (this.x - this.radius);
			int i_end = (int) (this.x + this.radius);
			int j_start = (int) (this.y - this.radius);
			int j_end = (int) (this.y + this.radius);
			
			for (int i = i_start; i <= i_end; i++)
				for (int j = j_start; j <= j_end; j++) {
					int i1 = i < 0 ? envSizeX + i : i >= envSizeX ? i - envSizeX : i;
					int j1 = j < 0 ? envSizeY + j : j >= envSizeY ? j - envSizeY : j;
					if (MathUtils.squaredEuclideanDistance(i, j, this.x, this.y) <= radiusSquared)
						coordinates.add(new int[] {i1, j1});
				}
		}
		return coordinates;
	}
	
}
