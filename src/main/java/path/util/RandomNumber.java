/*
 * Returns a shared random int from 0 up to, not including, index.
 */
package path.util;

import java.util.Random;

public class RandomNumber {

	private static Random random = new Random();

	public static int getRate(int index) {
		return random.nextInt(index);
	}
}
