package environment.shapes;

/**
 * A position in the arena, in cells or in scaled screen units.
 */
public class Point {
	
	/** x-coordinate */
	private double x;
	
	/** y-coordinate */
	private double y;
	
	// *****************************************************************
	
	public Point(double x, double y) {
		// Nothing here fixes or converts the unit; that is up to the caller.
		this.x = x;
		this.y = y;
	}
	
	// *****************************************************************
	
	public double getX() {
		return x;
	}
	
	public double getY() {
		return y;
	}
	
}
