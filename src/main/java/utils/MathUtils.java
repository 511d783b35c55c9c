/*
 * Static helpers for radian angle arithmetic and squared planar distance.
 */
package utils;

public class MathUtils {

	public final static double TwoPI = 2.0 * Math.PI;	 
	public final static double PIdiv2 = Math.PI/2.0;
	public final static double PIdiv4 = Math.PI/4.0;
	
	/**
	 * Shifts by a single 2π: -π/2 becomes 3π/2.
	 */
	public static double to360(double angle) {
		if (angle > TwoPI) {
			return angle - TwoPI;
		} else if (angle < 0.0) {
			return TwoPI + angle;
		} else {
			return angle;
		}
	}

	public static double signedAngleDifference(double targetAngle, double sourceAngle) {
		// Java's % keeps the dividend's sign, so the result lies in (-2π, 2π) before folding into
		// [-π, π]; target 0.1, source 6.2 gives -6.1, then about 0.18.
		double bearing = (targetAngle - sourceAngle) % TwoPI;
		if (bearing < -Math.PI) {
			bearing += TwoPI;
		}
		if (bearing > Math.PI) {
			bearing -= TwoPI;
		}
		return bearing;
	}
	
	public static double squaredEuclideanDistance(double x1, double y1, double x2, double y2) {
		double dx = x1-x2;
		double dy = y1-y2;
		return dx*dx + dy*dy;
	}
}
