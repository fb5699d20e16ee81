/*
 * Packs an x,y pair into one long and reads each half back.
 */
package path.util;

public class PathUtils {

	/**
	 * 把坐标打包成一个long: x在高32位, y在低32位
	 */
	public static long int2Long(int x, int y) {
		// Masking y keeps a negative y's sign bits out of x's half; getHighInt's signed shift
		// restores a negative x.
		return ((long) x << 32) | (y & 0xFFFFFFFFL);
	}

	public static int getHighInt(long value) {
		return (int) (value >> 32);
	}

	public static int getLowInt(long value) {
		return (int) value;
	}
}
