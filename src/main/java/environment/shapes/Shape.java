/*
 * Abstract base for regions placed in an Environment: each subclass lists its grid cells, paints
 * them into the environment's byte bitmap and picks a random point for a robot of a given radius.
 * The cell list is transient and built lazily, so it is null after deserialization until first
 * requested.
 */
package environment.shapes;

import environment.Environment;

import java.io.Serializable;
import java.util.ArrayList;

import utils.RandUtils;

public abstract class Shape implements Serializable {
	
	protected Environment environment;
	
	/** stores all coordinates of the cells composing the shape */
	protected transient ArrayList<int[]> coordinates;
	
	// *****************************************************************
	
	public Shape(Environment e) {
		this.environment = e;
	}
	
	// *****************************************************************
	
	public abstract ArrayList<int[]> getCoordinates();
	
	public abstract void draw(byte color);
	
	public abstract Point randomPosition(RandUtils randUtils, double robotRadius);	
	
	// *****************************************************************
	
	public Environment getEnvironment() {
		return environment;
	}

	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}

}
