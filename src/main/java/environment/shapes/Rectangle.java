package environment.shapes;

import environment.Environment;

import java.util.ArrayList;

import utils.RandUtils;

/**
 * Axis-aligned rectangle given by its top-left corner and its extents along x and y.
 */
public class Rectangle extends Shape {

	/** x-coordinate of the position of the left top corner of the rectangle */
	private double leftX;
	
	/** y-coordinate of the position of the top point of the rectangle */
	private double topY;
	
	/** length of the rectangle on the x axis */
	private double widthX;
	
	/** length of the rectangle on the y axis */
	private double widthY;
	
	// *****************************************************************
	
	public Rectangle(Environment e, double leftX, double topY, double widthX, double widthY) {
		super(e);
		this.leftX = leftX;
		this.topY = topY;
		this.widthX = widthX;
		this.widthY = widthY;
	}
	
	// *****************************************************************
	
	@Override
	public void draw(byte color) {
		byte[][] bitmap = this.getEnvironment().getBitmap();
		int n = bitmap.length;
		int m = bitmap[0].length;
		// Cells past the high edges are skipped, but a negative leftX or topY still indexes below
		// zero.
		for (int i = (int) leftX; i < (leftX+widthX); i++)
			for (int j = (int) topY; j < (topY+widthY); j++)
				if (i < n && j < m)
					bitmap[i][j] = color;
	}
	
	// *****************************************************************
	
	public double getLeftX() {
		return leftX;
	}

	public void setLeftX(double leftX) {
		this.leftX = leftX;
	}

	public double getTopY() {
		return topY;
	}

	public void setTopY(double topY) {
		this.topY = topY;
	}

	public double getWidthX() {
		return widthX;
	}

	public void setWidthX(double widthX) {
		this.widthX = widthX;
	}

	public double getWidthY() {
		return widthY;
	}

	public void setWidthY(double widthY) {
		this.widthY = widthY;
	}
	
	// *****************************************************************

	@Override
	public Point randomPosition(RandUtils randUtils, double robotRadius) {
		double x, y;
		if (randUtils != null) {
			// The bounds are inset by the robot radius so a robot placed here stays fully inside;
			// if the radius exceeds half a width, the range is inverted and may fall outside.
			double left_bound_x = this.getLeftX() + robotRadius;
			double right_bound_x = this.getLeftX() + this.getWidthX() - robotRadius;
			double upper_bound_y = this.getTopY() + robotRadius;
			double lower_bound_y = this.getTopY() + this.getWidthY() - robotRadius;
			
			x = left_bound_x + (right_bound_x - left_bound_x) * randUtils.random();
			y = upper_bound_y + (lower_bound_y - upper_bound_y) * randUtils.random();
		}
		else { // randUtils can be passed as null to this method
			// Without a random source the centre is returned, for example 10 + 20/2 = 20.
			x = this.leftX + this.widthX/2;
			y = this.topY + this.widthY/2;
		}
		
		return new Point(x, y);
	}
	
	// *****************************************************************

	/**
	 * get all coordinates of the space represented by the object
	 */
	@Override
	public ArrayList<int[]> getCoordinates() {
		// Cached on first call and never clipped to the environment, unlike draw.
		if (coordinates == null) {
			coordinates = new ArrayList<int[]>();
			for (int i = (int) leftX; i < (leftX+widthX); i++)
				for (int j = (int) topY; j < (topY+widthY); j++)
					coordinates.add(new int[] {i, j});
		}
		return coordinates;
	}
	
}
