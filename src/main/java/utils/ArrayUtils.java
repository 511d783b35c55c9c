package utils;

import java.util.Arrays;

/**
 * Prints and parses arrays of numbers.
 */
public class ArrayUtils {
	
	/**
	 * Each value through String.format(format, value), one space between.
	 */
	public static String toString(double[] values, String format) {
		StringBuilder stringBuilder = new StringBuilder();
		// An empty array gives an empty string. The space goes before every value except the
		// first.
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				stringBuilder.append(" ");
			stringBuilder.append(String.format(format, values[i]));
		}
		return stringBuilder.toString();
	}
	
	/**
	 * The values as [a, b, c]; null prints "null".
	 */
	public static String toString(double[] values) {
		return Arrays.toString(values);
	}
	
	// *****************************************************************
	
	/**
	 * The numbers of a list such as "-90, -45, 0, 45, 90", with commas and/or spaces between them.
	 */
	public static double[] parse(String string) {
		// Trimming stops leading spaces from giving an empty first token. A blank string still
		// gives one empty token, and parseDouble throws on it. A leading comma does the same.
		String[] tokens = string.trim().split("[,\\s]+");
		double[] values = new double[tokens.length];
		for (int i = 0; i < tokens.length; i++)
			values[i] = Double.parseDouble(tokens[i]);
		return values;
	}
	
}
