package environment;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Arena of sizeX by sizeY cells. The bitmap, indexed [x][y], is handed in by its owner with
 * setBitmap and stays null until then.
 */
public class Environment implements Serializable {
	
	/** number of cells along x */
	private double sizeX;
	
	/** number of cells along y */
	private double sizeY;
	
	/** colour of each cell, indexed [x][y] */
	private byte[][] bitmap;
	
	// *****************************************************************
	
	public Environment(int sizeX, int sizeY) {
		// Kept as given; nothing here checks that they match the bitmap set later.
		this.sizeX = sizeX;
		this.sizeY = sizeY;
	}
	
	// *****************************************************************
	
	/**
	 * Fills every cell of the bitmap with the given colour.
	 */
	public void draw(byte color) {
		// Throws NullPointerException until setBitmap has been called. The sizes play no part
		// here, so a bitmap of another shape is filled whole.
		for (byte[] column : bitmap)
			Arrays.fill(column, color);
	}
	
	// *****************************************************************
	
	public double getSizeX() {
		return sizeX;
	}
	
	public double getSizeY() {
		return sizeY;
	}
	
	public byte[][] getBitmap() {
		// The array itself, not a copy: what a caller writes into it changes this arena.
		return bitmap;
	}
	
	public void setBitmap(byte[][] bitmap) {
		this.bitmap = bitmap;
	}
	
	// *****************************************************************
	
}
