/*
 * Tests Poly containment, in which vertices and sides count as inside, and locatePolygon, which
 * picks the first match in array order. It also tests walkable answers for nested WalkablePoly
 * shapes and PolyUtil's segment intersections.
 */
package path.polygon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import path.point.IntPoint;
import path.util.PolyUtil;

public class PolyTest {

    @Test
    public void pointInsideCountsVerticesAndSides() {
        Poly triangle = new Poly(new int[]{0, 0, 100, 0, 0, 100});
        assertTrue(triangle.isPointInside(10, 10));
        // The vertex 100,0 and the point 50,50 on the hypotenuse x + y = 100 both count as inside,
        // while 60,60 is past it.
        assertTrue(triangle.isPointInside(100, 0));
        assertTrue(triangle.isPointInside(50, 50));
        assertFalse(triangle.isPointInside(60, 60));
        assertFalse(triangle.isPointInside(-1, 10));

        Poly square = new Poly(new int[]{0, 0, 200, 0, 200, 200, 0, 200});
        // 10,10 lies in both polygons, so the first one in the array wins; 300,10 lies in neither.
        assertSame(triangle, Poly.locatePolygon(new Poly[]{triangle, square}, 10, 10));
        assertSame(square, Poly.locatePolygon(new Poly[]{triangle, square}, 150, 150));
        assertNull(Poly.locatePolygon(new Poly[]{triangle, square}, 300, 10));
    }

    @Test
    public void walkableAnswerComesFromTheDeepestPolygon() {
        WalkablePoly outer = new WalkablePoly(new int[]{0, 0, 100, 0, 100, 100, 0, 100}, true);
        WalkablePoly hole = new WalkablePoly(new int[]{20, 20, 80, 20, 80, 80, 20, 80}, false);
        assertTrue(outer.isWalkable(10, 10));
        // Outside the outer polygon the answer is false, and inside the hole it is the hole's own
        // false.
        assertFalse(outer.isWalkable(110, 10));
        assertFalse(hole.isWalkable(50, 50));
        assertTrue(outer.isOtherWalkablePolygonSimpleInside(hole));
        assertFalse(hole.isOtherWalkablePolygonSimpleInside(outer));
    }

    @Test
    public void segmentIntersectIncludesTheClosingSide() {
        Poly square = new Poly(new int[]{0, 0, 100, 0, 100, 100, 0, 100});
        // The only crossing is with the closing side from 0,100 back to 0,0, at 0,50.
        List<IntPoint> points = PolyUtil.getSegmentIntersect(new IntPoint(-50, 50), new IntPoint(50, 50), square);
        assertEquals(1, points.size());
        assertEquals(0, points.get(0).x);
        assertEquals(50, points.get(0).y);
        // Parallel segments give null, while the two diagonals of the 10 by 10 square meet at 5,5.
        assertNull(PolyUtil.segmentIntersect(new IntPoint(0, 0), new IntPoint(10, 0), new IntPoint(0, 5), new IntPoint(10, 5)));
        IntPoint crossing = PolyUtil.segmentIntersect(new IntPoint(0, 0), new IntPoint(10, 10), new IntPoint(0, 10), new IntPoint(10, 0));
        assertEquals(5, crossing.x);
        assertEquals(5, crossing.y);
    }
}
