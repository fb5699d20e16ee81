/*
 * Polygon stored as a flat int array of x,y pairs, with its axis-aligned bounding box worked out
 * once at construction. Point tests first check that box, then count ray crossings, treating
 * points on vertices or edges as inside. locatePolygon returns the first polygon, in array order,
 * that contains a point.
 */
package path.polygon;

import java.util.List;

import path.point.IntPoint;

public class Poly {
    /**
     * Laid out as x0,y0,x1,y1,...; the int[] constructor keeps the caller's array, so later writes
     * to it change the polygon but not min and max.
     */
    public final int[] points;

    /**
     * Bounding-box corners, filled from points, so points must be set before min() and max() run.
     */
    public final IntPoint min;
    public final IntPoint max;


    public Poly(int[] points) {
        this.points = points;
        // Needs at least three x,y pairs; this is checked only when assertions are enabled.
        assert points.length >= 2 * 3 :
                "组成多边形，至少要三个点!";
        this.min = min();
        this.max = max();
    }

    public Poly(List<Integer> points) {
        assert points.size() >= 2 * 3 :
                "组成多边形，至少要三个点!";
        // The list form also demands an even count, since every point is an x,y pair.
        assert (points.size() % 2) == 0 :
                "组成多边形，点的数量必须要是2的倍数!";

        int length = points.size();

        this.points = new int[length];
        for (int i = 0; i < length; i++) {
            this.points[i] = points.get(i);
        }

        this.min = min();
        this.max = max();
    }

    /**
     * Starts from MIN_VALUE so that any real coordinate replaces it.
     */
    private IntPoint max() {
        int x = Integer.MIN_VALUE;
        int y = Integer.MIN_VALUE;
        // Starts at the pair count (6 ints give 3), so --i visits pairs 2, 1, 0; an odd trailing
        // int is ignored.
        int i = points.length >> 1;
        while (--i >= 0) {
            x = Math.max(x, points[2 * i]);
            y = Math.max(y, points[2 * i + 1]);
        }
        return new IntPoint(x, y);
    }

    private IntPoint min() {
        int x = Integer.MAX_VALUE;
        int y = Integer.MAX_VALUE;
        int i = points.length >> 1;
        while (--i >= 0) {
            x = Math.min(x, points[2 * i]);
            y = Math.min(y, points[2 * i + 1]);
        }
        return new IntPoint(x, y);
    }

    public int[] getPoints() {
        return points;
    }


    /**
     * Bounding-box test only; a point inside the box may still lie outside the polygon.
     */
    public boolean isAABBInside(IntPoint node) {
        return isInside(node.x, node.y, min, max);
    }

    public boolean isAABBInside(int nodeX, int nodeY) {
        return isInside(nodeX, nodeY, min.x, min.y, max.x, max.y);
    }

    public boolean isPointInside(IntPoint node) {
        return isPointInside(node.x, node.y);
    }

    public boolean isPointInside(int nodeX, int nodeY) {
        // Cheap reject by bounding box before the edge loop.
        if (!isAABBInside(nodeX, nodeY)) {
            return false;
        }

        // Ray casting: count edge crossings to the right of the point; vertices and edges count as inside.
        boolean isInside = false;
        // sp starts at the first vertex and tp at the last, so the closing edge from last to first
        // is checked first; the loop then walks backward, each edge running from the previous tp
        // to the new one.
        int spX = points[0];
        int spY = points[1];
        for (int i = points.length - 2; i >= 0; i -= 2) {
            int tpX = points[i];
            int tpY = points[i + 1];
            if ((spX == nodeX) && (spY == nodeY)
                    || (tpX == nodeX) && (tpY == nodeY)) {
                return true;
            }
            // Half-open test on the line y=nodeY, so a vertex on that line counts for only one of
            // its two edges; horizontal edges never pass, which keeps the division below from
            // hitting zero.
            if ((spY < nodeY) && (tpY >= nodeY) ||
                    (spY >= nodeY) && (tpY < nodeY)) {
                // X where the edge meets that line. For example, edge (0,0)-(4,4) and node (1,2)
                // give x = 0 + (2*4)/4 = 2.
                double x = spX + ((double) ((nodeY - spY) * (tpX - spX))) / ((double) (tpY - spY));

                if (x == nodeX) {
                    return true;
                }
                // Only crossings to the right of the point flip the flag; an odd count means
                // inside.
                if (x > nodeX) {
                    isInside = !isInside;
                }
            }
            spX = tpX;
            spY = tpY;
        }

        return isInside;
    }

    /**
     * Linear scan returning the first match, or null if none matches or the array is empty.
     */
    public static <T extends Poly> T locatePolygon(T[] polygons, int nodeX, int nodeY) {
        for (T poly : polygons) {
            if (poly.isPointInside(nodeX, nodeY)) {
                return poly;
            }
        }
        return null;
    }

    public static boolean isInside(double px, double py, IntPoint min, IntPoint max) {
        return isInside(px, py, min.x, min.y, max.x, max.y);
    }

    public static boolean isInside(double px, double py,
                                   int minX, int minY, int maxX, int maxY) {
        // Inclusive on every side, so points on the box border count as inside.
        return (px >= minX && px <= maxX && py >= minY && py <= maxY);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Polygon: ");
        // Prints pairs from last to first, one x,y pair per line.
        int i = points.length >> 1;
        while (--i >= 0) {
            sb.append(points[2 * i])
                    .append(',')
                    .append(points[2 * i + 1])
                    .append("\n");
        }
        return sb.toString();
    }
}
