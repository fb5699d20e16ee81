/*
 * Polygon with a walkable flag and a tree of nested sub-polygons, loaded recursively from protobuf
 * data. isWalkable finds the deepest polygon containing a point, trying children before their
 * parent, and reports that polygon's flag. A point outside the whole tree is not walkable.
 */
package path.polygon;

import path.protobuf.NavMapDataContent;

public class WalkablePoly extends Poly {

    /**
     * One shared empty array for polygons with no children.
     */
    public static final WalkablePoly[] EMPTY_ARRAY = new WalkablePoly[0];

    public final boolean isWalkable;
    private final WalkablePoly[] subPoly;

    public WalkablePoly(int[] points, boolean isWalkable) {
        super(points);
        this.isWalkable = isWalkable;
        this.subPoly = EMPTY_ARRAY;
    }

    public WalkablePoly(NavMapDataContent.NavMapData.WalkablePolygonData data) {
        super(data.getPointList());
        this.isWalkable = data.getIsWalkable();
        this.subPoly = new WalkablePoly[data.getSubPolyCount()];

        // Each child builds its own children in its constructor, so the whole nested tree loads
        // here.
        for (int i = 0; i < data.getSubPolyCount(); i++) {
            this.subPoly[i] = new WalkablePoly(data.getSubPoly(i));
        }
    }

    /**
     * Checks bounding-box containment first, then every vertex of other must pass isPointInside;
     * only vertices are tested, not the edges between them.
     */
    public boolean isOtherWalkablePolygonSimpleInside(WalkablePoly other) {
        if (!(other.min.x >= this.min.x
                && other.max.x <= this.max.x
                && other.min.y >= this.min.y
                && other.max.y <= this.max.y)) {
            return false;
        }

        boolean isInside = true;

        int i = other.points.length >> 1;
        while (--i >= 0) {
            if (!this.isPointInside(other.points[2 * i], other.points[2 * i + 1])) {
                isInside = false;
            }
        }

        return isInside;
    }

    public boolean isWalkable(int x, int y) {
        WalkablePoly area = locatePoly(x, y);

        if (area == null) {
            return false;
        } else {
            return area.isWalkable;
        }
    }


    private WalkablePoly locatePoly(int x, int y) {
        // Polygons with no children go straight to the exact point test.
        if (subPoly.length > 0) {

            // A box miss rules out this polygon and its whole subtree at once.
            if (!isAABBInside(x, y)) {
                return null;
            }

            // Children are tried in order, depth first, and the first match wins, so a child's
            // flag overrides this polygon's for points inside that child.
            for (WalkablePoly poly : subPoly) {
                WalkablePoly area = poly.locatePoly(x, y);
                if (area != null) {
                    return area;
                }
            }
        }
        // Reached when there are no children or no child holds the point; then this polygon
        // answers if it contains the point.
        if (isPointInside(x, y)) {
            return this;
        } else {
            return null;
        }
    }

    public WalkablePoly[] getSubPoly() {
        return subPoly;
    }
}
