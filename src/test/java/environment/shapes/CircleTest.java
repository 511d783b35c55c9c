/*
 * Checks that Circle.draw colours exactly the cells whose index lies within the radius of the
 * centre, wrapping across the left border to the right one, and that getCoordinates lists the same
 * cells that were drawn.
 */
package environment.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import environment.Environment;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class CircleTest {

	/**
	 * Environment leaves its bitmap null until setBitmap is called, so each test arena gets a
	 * zeroed sizeX by sizeY bitmap before anything is drawn.
	 */
	private static Environment environment(int sizeX, int sizeY) {
		Environment environment = new Environment(sizeX, sizeY);
		environment.setBitmap(new byte[sizeX][sizeY]);
		return environment;
	}

	@Test
	public void aCircleAcrossTheLeftBorderColoursTheRightBorderAndNothingOutsideItsRadius() {
		Environment environment = environment(20, 20);
		new Circle(environment, 3, 1.5, 10).draw((byte) 1);

		byte[][] bitmap = environment.getBitmap();
		// Cell 19,10 wraps: dx = min(17.5, |19 - 21.5|) = 2.5 and dy = 0, so 6.25 <= 9 and the
		// cell is coloured.
		assertEquals(1, bitmap[19][10]);
		for (int i = 0; i < 20; i++)
			for (int j = 0; j < 20; j++) {
				// the nearest copy of the cell: as it is or one arena width to the left
				double dx = Math.min(Math.abs(i - 1.5), Math.abs(i - 20 - 1.5));
				double dy = j - 10;
				assertEquals(i + "," + j, dx * dx + dy * dy <= 9 ? 1 : 0, bitmap[i][j]);
			}
	}

	@Test
	public void aCirclesCellsAreSymmetricAboutItsCentre() {
		Environment environment = environment(30, 30);
		Circle circle = new Circle(environment, 7, 10.5, 10.5);
		circle.draw((byte) 1);

		byte[][] bitmap = environment.getBitmap();
		Set<String> drawn = new HashSet<String>();
		for (int i = 0; i < 30; i++)
			for (int j = 0; j < 30; j++)
				if (bitmap[i][j] == 1) {
					drawn.add(i + "," + j);
					// Mirroring about the centre 10.5 maps i to 21 - i, because 2 * 10.5 = 21; the
					// second check mirrors in x only.
					assertEquals(i + "," + j, 1, bitmap[21 - i][21 - j]);
					assertEquals(i + "," + j, 1, bitmap[21 - i][j]);
				}
		// Cell 17,10 lies at dx = 6.5 and dy = -0.5, giving 42.25 + 0.25 = 42.5 <= 49.
		assertTrue(drawn.contains("17,10"));
		Set<String> coordinates = new HashSet<String>();
		for (int[] cell : circle.getCoordinates())
			coordinates.add(cell[0] + "," + cell[1]);
		assertEquals(drawn, coordinates);
	}

}
