/*
 * Mutable integer point, used for polygon intersection results in tests.
 */
package path.point;

/**
 * 整数坐标点
 */
public class IntPoint {
    public int x;
    public int y;

    public IntPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
