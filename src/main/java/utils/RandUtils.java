package utils;

import java.io.Serializable;
import java.util.Random;

/**
 * Seeded source of random numbers, so that the same seed gives the same run.
 */
public class RandUtils implements Serializable {
	
	/** the generator */
	private Random random;
	
	// *****************************************************************
	
	public RandUtils(long seed) {
		// One generator per instance. The sequence depends on the seed and on the order of calls,
		// so one extra call shifts every later draw.
		this.random = new Random(seed);
	}
	
	// *****************************************************************
	
	/**
	 * Uniform in [0, 1).
	 */
	public double random() {
		return random.nextDouble();
	}
	
	/**
	 * Uniform in [min, max).
	 */
	public double uniform(double min, double max) {
		// Equal bounds always give min. With min > max the result falls in (max, min].
		return min + (max - min) * random.nextDouble();
	}
	
	/**
	 * Normal with the given mean and standard deviation.
	 */
	public double gaussian(double mean, double standardDeviation) {
		return mean + standardDeviation * random.nextGaussian();
	}
	
}
