/*
 * Polygon that also carries a fixed integer multi value alongside its points.
 */
package path.polygon;

public class ExpMultiPoly extends Poly {
    public final int multi;

    public ExpMultiPoly(int[] points, int multi) {
        super(points);
        this.multi = multi;
    }
}
