/*
 * Geometry predicates for the triangle mesh: a cross-product orientation sign, clamped
 * point-to-segment distance, and an incircle test with a relative tolerance.
 * isCircleIntersectingAnyConstraint combines them with mesh.locate. It starts from whatever
 * vertex, edge or face holds the point, then searches the surrounding real faces breadth-first. It
 * only crosses edges that lie within the radius, so the search stays near the circle.
 */
package path.data.math;

import java.util.ArrayDeque;
import java.util.HashSet;

import path.data.DDLSEdge;
import path.data.DDLSFace;
import path.data.DDLSMesh;
import path.data.DDLSVertex;

/**
 * 三角网用到的几何计算
 */
public class DDLSGeom2D {

    /** 大于0: c在a->b的左边; 小于0: 在右边; 等于0: 三点共线 */
    public static double orient(DDLSVertex a, DDLSVertex b, double cx, double cy) {
        // Cross product of b-a and c-a; for a=(0,0), b=(1,0), c=(0,1) it gives 1*1 - 0*0 = 1, so c
        // is on the left.
        return (b.x - a.x) * (cy - a.y) - (b.y - a.y) * (cx - a.x);
    }

    public static double orient(DDLSVertex a, DDLSVertex b, DDLSVertex c) {
        return orient(a, b, c.x, c.y);
    }

    /** 点到边(线段)的距离 */
    public static double distanceToSegment(double x, double y, DDLSEdge edge) {
        DDLSVertex a = edge.originVertex;
        DDLSVertex b = edge.getDestVertex();
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        // t is the projection of the point onto line ab in edge-length units; clamping to [0,1]
        // picks the nearest point of the segment, e.g. a=(0,0), b=(10,0), point (15,3) gives
        // t=1.5, clamped to 1, distance hypot(-5,-3) ≈ 5.83.
        double t = ((x - a.x) * dx + (y - a.y) * dy) / (dx * dx + dy * dy);
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(a.x + t * dx - x, a.y + t * dy - y);
    }

    /** d是否在逆时针三角形abc的外接圆内(不含圆上) */
    public static boolean isInCircumcircle(DDLSVertex a, DDLSVertex b, DDLSVertex c, DDLSVertex d) {
        double adx = a.x - d.x, ady = a.y - d.y;
        double bdx = b.x - d.x, bdy = b.y - d.y;
        double cdx = c.x - d.x, cdy = c.y - d.y;
        double ad = adx * adx + ady * ady;
        double bd = bdx * bdx + bdy * bdy;
        double cd = cdx * cdx + cdy * cdy;
        // Incircle determinant with every point translated so that d is the origin; for
        // counterclockwise abc it is positive when d lies inside the circle.
        double det = ad * (bdx * cdy - cdx * bdy) + bd * (cdx * ady - adx * cdy) + cd * (adx * bdy - bdx * ady);
        // scale sums the magnitudes of the same products, so the tolerance grows with the
        // coordinates and near-cocircular points count as not inside.
        double scale = ad * (Math.abs(bdx * cdy) + Math.abs(cdx * bdy)) + bd * (Math.abs(cdx * ady) + Math.abs(adx * cdy))
                + cd * (Math.abs(adx * bdy) + Math.abs(bdx * ady));
        return det > 1e-10 * scale;
    }

    /**
     * 以(x, y)为圆心, radius为半径的圆是否碰到任何约束边; 在地图边界上或边界外也算碰到.
     * 从点所在的面向外查找, 只看距离在半径内的边
     */
    public static boolean isCircleIntersectingAnyConstraint(double x, double y, double radius, DDLSMesh mesh) {
        // Points on the map border or outside it count as touching, before any mesh lookup.
        if (x <= 0 || x >= mesh.getWidth() || y <= 0 || y >= mesh.getHeight()) {
            return true;
        }
        Object location = mesh.locate(x, y);
        // 边界内的每个顶点都在约束上
        if (location instanceof DDLSVertex) {
            return true;
        }
        DDLSFace start;
        if (location instanceof DDLSEdge) {
            // A point lying on a constrained edge touches it at distance zero; otherwise the
            // search starts from that edge's left face.
            if (((DDLSEdge) location).isConstrained()) {
                return true;
            }
            start = ((DDLSEdge) location).leftFace;
        } else {
            start = (DDLSFace) location;
        }
        // seen is filled together with open, so each face is queued at most once even when several
        // edges lead to it.
        ArrayDeque<DDLSFace> open = new ArrayDeque<>();
        HashSet<DDLSFace> seen = new HashSet<>();
        open.add(start);
        seen.add(start);
        while (!open.isEmpty()) {
            DDLSEdge edge = open.poll().edge;
            // Walks the face's three edges by following nextLeftEdge from face.edge.
            for (int i = 0; i < 3; i++, edge = edge.nextLeftEdge) {
                // A far edge is neither tested nor crossed, which keeps the search inside the
                // edges the circle reaches.
                if (distanceToSegment(x, y, edge) > radius) {
                    continue;
                }
                if (edge.isConstrained()) {
                    return true;
                }
                DDLSFace next = edge.getOppositeEdge().leftFace;
                // Only real faces are expanded, and seen.add returns false for a face already
                // queued.
                if (next.isReal && seen.add(next)) {
                    open.add(next);
                }
            }
        }
        // Every edge within the radius of every reachable face was unconstrained.
        return false;
    }
}
