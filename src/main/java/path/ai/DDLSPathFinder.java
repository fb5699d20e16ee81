/*
 * Finds paths for a round mover of a given radius over a constrained triangle mesh. searchPath
 * turns both endpoints into faces and runs A* from face to face, crossing neither constraint edges
 * nor gaps narrower than the mover. It walks the recorded entry edges back from the goal to get
 * the portals, then runs the funnel over portals shrunk by the radius to get the turning points.
 * The open queue and the cost, entry and visited maps are fields that each search clears and
 * reuses.
 */
package path.ai;

import static path.data.math.DDLSGeom2D.distanceToSegment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;

import path.collection.LongArrayList;
import path.data.DDLSEdge;
import path.data.DDLSFace;
import path.data.DDLSMesh;
import path.data.DDLSVertex;
import path.data.math.DDLSPoint2D;
import path.util.PathUtils;

/**
 * 寻路: A*在三角网的面上找出一串面, 再用漏斗算法拉直. 一次寻路的状态留在寻路器里, 下次寻路重用,
 * 所以一个寻路器只能在一个线程里用
 */
public class DDLSPathFinder {

    /** A*的一个待展开的面 */
    private static class Node implements Comparable<Node> {
        /**
         * cost is the distance travelled so far from edge midpoint to edge midpoint; estimate adds
         * the straight distance to the end point.
         */
        final DDLSFace face;
        final double cost;
        final double estimate;

        Node(DDLSFace face, double cost, double estimate) {
            this.face = face;
            this.cost = cost;
            this.estimate = estimate;
        }

        @Override
        public int compareTo(Node other) {
            // Ordering by estimate makes the queue pop the face with the lowest f = g + h first.
            return Double.compare(estimate, other.estimate);
        }
    }

    /**
     * A face can sit in the queue more than once with different costs; the stale entries are
     * dropped when popped.
     */
    private final PriorityQueue<Node> open = new PriorityQueue<>();
    /** 到达各个面的最小代价 */
    private final HashMap<DDLSFace, Double> costs = new HashMap<>();
    /** 进入各个面所穿过的边(以该面为左边的半边) */
    private final HashMap<DDLSFace, DDLSEdge> entries = new HashMap<>();
    /** 计算通道宽度时已经看过的面 */
    private final HashSet<DDLSFace> visited = new HashSet<>();

    /**
     * 半径为radius的物体从起点到终点的路径: 起点, 转弯点, 终点, 每个点用PathUtils.int2Long打包; 没有路时为空
     */
    public LongArrayList searchPath(int startX, int startY, int endX, int endY, int radius, DDLSMesh mesh) {
        LongArrayList path = new LongArrayList();
        // A point on a vertex or an edge still maps to one face through faceAt; a point outside
        // the mesh gives null and an empty path.
        DDLSFace from = faceAt(mesh.locate(startX, startY));
        DDLSFace to = faceAt(mesh.locate(endX, endY));
        if (from == null || to == null || !findFaces(from, to, startX, startY, endX, endY, radius)) {
            return path;
        }
        List<DDLSEdge> portals = new ArrayList<>();
        // Each entry edge has the entered face on its left, so the left face of its opposite is
        // the face it was entered from. Walking back this way from the goal reaches the start
        // face.
        for (DDLSFace face = to; face != from; face = entries.get(face).getOppositeEdge().leftFace) {
            portals.add(entries.get(face));
        }
        Collections.reverse(portals);
        for (DDLSPoint2D point : funnel(portals, new DDLSPoint2D(startX, startY), new DDLSPoint2D(endX, endY), radius)) {
            long packed = PathUtils.int2Long((int) Math.round(point.x), (int) Math.round(point.y));
            // Rounding can make neighbouring points equal, and those repeats are dropped.
            if (path.size() == 0 || path.get(path.size() - 1) != packed) {
                path.add(packed);
            }
        }
        return path;
    }

    /**
     * A vertex maps to the left face of its stored edge and an edge to its own left face; anything
     * else is taken to be a face already.
     */
    private static DDLSFace faceAt(Object location) {
        if (location instanceof DDLSVertex) {
            return ((DDLSVertex) location).getEdge().leftFace;
        }
        if (location instanceof DDLSEdge) {
            return ((DDLSEdge) location).leftFace;
        }
        return (DDLSFace) location;
    }

    /**
     * A*: 从起点所在的面走到终点所在的面, 不穿过约束边, 不走比2 * radius窄的通道; 代价按各边中点之间的距离计算
     */
    private boolean findFaces(DDLSFace from, DDLSFace to, double startX, double startY, double endX, double endY, int radius) {
        open.clear();
        costs.clear();
        entries.clear();
        costs.put(from, 0.0);
        // The start face has no entry edge, so its g is 0 and its h is the straight start-to-end
        // distance.
        open.add(new Node(from, 0, Math.hypot(endX - startX, endY - startY)));
        while (!open.isEmpty()) {
            Node node = open.poll();
            DDLSFace face = node.face;
            if (face == to) {
                return true;
            }
            // A popped node whose cost is above the best known for its face is an outdated
            // duplicate.
            if (node.cost > costs.get(face)) {
                continue;
            }
            DDLSEdge entry = entries.get(face);
            // The cost is measured from the midpoint of the entry edge, or from the start point
            // itself in the start face.
            double x = entry == null ? startX : (entry.originVertex.x + entry.getDestVertex().x) / 2;
            double y = entry == null ? startY : (entry.originVertex.y + entry.getDestVertex().y) / 2;
            DDLSEdge edge = face.edge;
            for (int i = 0; i < 3; i++, edge = edge.nextLeftEdge) {
                DDLSEdge opposite = edge.getOppositeEdge();
                DDLSFace next = opposite.leftFace;
                // Skipped: going back out through the entry, constraint edges, the outer non-real
                // face, and edges shorter than the mover's diameter.
                if (edge == entry || edge.isConstrained() || !next.isReal
                        || length(edge) < 2 * radius || (entry != null && width(entry, edge) < 2 * radius)) {
                    continue;
                }
                double midX = (edge.originVertex.x + edge.getDestVertex().x) / 2;
                double midY = (edge.originVertex.y + edge.getDestVertex().y) / 2;
                // For example, from the start (100, 450) to an edge midpoint at (130, 490), the
                // cost grows by hypot(30, 40) = 50.
                double cost = node.cost + Math.hypot(midX - x, midY - y);
                Double known = costs.get(next);
                if (known == null || cost < known) {
                    costs.put(next, cost);
                    // opposite has next on its left, which is what the walk-back in searchPath
                    // needs.
                    entries.put(next, opposite);
                    open.add(new Node(next, cost, cost + Math.hypot(endX - midX, endY - midY)));
                }
            }
        }
        return false;
    }

    private static double length(DDLSEdge edge) {
        return Math.hypot(edge.getDestVertex().x - edge.originVertex.x, edge.getDestVertex().y - edge.originVertex.y);
    }

    /**
     * 从边entry进入一个三角形, 从边exit离开时, 绕过这两条边的公共顶点的通道宽度
     */
    private double width(DDLSEdge entry, DDLSEdge exit) {
        // If exit follows entry around the face, they share entry's end point and the third edge
        // follows exit. Otherwise exit comes before entry, they share entry's start point, and the
        // third edge follows entry.
        DDLSVertex corner = entry.nextLeftEdge == exit ? exit.originVertex : entry.originVertex;
        DDLSEdge far = entry.nextLeftEdge == exit ? exit.nextLeftEdge : entry.nextLeftEdge;
        // The bound starts at the shorter distance from the shared corner to an end of the far
        // edge, and clearance can only lower it.
        double narrowest = Math.min(Math.hypot(far.originVertex.x - corner.x, far.originVertex.y - corner.y),
                Math.hypot(far.getDestVertex().x - corner.x, far.getDestVertex().y - corner.y));
        visited.clear();
        // Marking the current triangle keeps the search from coming back into it across the far
        // edge.
        visited.add(entry.leftFace);
        return clearance(corner, far, narrowest);
    }

    /**
     * 从corner隔着边edge看过去, 最近的约束边的距离, 不超过width. 只看corner的垂足落在边内的边
     */
    private double clearance(DDLSVertex corner, DDLSEdge edge, double width) {
        DDLSVertex a = edge.originVertex;
        DDLSVertex b = edge.getDestVertex();
        // If the foot of the perpendicular from corner falls outside edge, the angle at a or b is
        // not acute. Such an edge cannot narrow the gap, and the bound is returned as it is.
        if ((corner.x - a.x) * (b.x - a.x) + (corner.y - a.y) * (b.y - a.y) <= 0
                || (corner.x - b.x) * (a.x - b.x) + (corner.y - b.y) * (a.y - b.y) <= 0) {
            return width;
        }
        double distance = distanceToSegment(corner.x, corner.y, edge);
        // Edges already at least as far as the current bound prune this branch.
        if (distance >= width) {
            return width;
        }
        if (edge.isConstrained()) {
            return distance;
        }
        DDLSEdge opposite = edge.getOppositeEdge();
        // The search stops at the outer face or at a face it has already seen, which also ends the
        // recursion.
        if (!opposite.leftFace.isReal || !visited.add(opposite.leftFace)) {
            return width;
        }
        // Recurses into the two other edges of the neighbouring triangle, passing on the bound the
        // first call lowered.
        width = clearance(corner, opposite.nextLeftEdge, width);
        return clearance(corner, opposite.nextLeftEdge.nextLeftEdge, width);
    }

    /**
     * 漏斗算法: 每个门(穿过的边)两端各缩进radius, 转弯点因此离所绕的顶点radius远
     */
    private static List<DDLSPoint2D> funnel(List<DDLSEdge> portals, DDLSPoint2D start, DDLSPoint2D end, int radius) {
        // Start and end are added as portals of zero width at index 0 and size - 1, so the last
        // portal forces the funnel to close on end.
        int size = portals.size() + 2;
        DDLSPoint2D[] lefts = new DDLSPoint2D[size];
        DDLSPoint2D[] rights = new DDLSPoint2D[size];
        lefts[0] = rights[0] = start;
        lefts[size - 1] = rights[size - 1] = end;
        for (int i = 1; i < size - 1; i++) {
            // 沿着前进方向, 半边的起点在左, 终点在右
            DDLSVertex a = portals.get(i - 1).originVertex;
            DDLSVertex b = portals.get(i - 1).getDestVertex();
            // For example, a portal of length 100 with radius 10 gives a ratio of 0.1, so both
            // ends move 10 inward. A* crossed only edges of length at least 2 * radius, so the two
            // shrunk ends never pass each other.
            double ratio = radius / Math.hypot(b.x - a.x, b.y - a.y);
            lefts[i] = new DDLSPoint2D(a.x + (b.x - a.x) * ratio, a.y + (b.y - a.y) * ratio);
            rights[i] = new DDLSPoint2D(b.x - (b.x - a.x) * ratio, b.y - (b.y - a.y) * ratio);
        }
        List<DDLSPoint2D> points = new ArrayList<>();
        points.add(start);
        DDLSPoint2D apex = start;
        DDLSPoint2D left = start;
        DDLSPoint2D right = start;
        int leftIndex = 0;
        int rightIndex = 0;
        for (int i = 1; i < size; i++) {
            // First the right boundary is tightened toward rights[i]. If rights[i] crosses over
            // the left boundary, the left point becomes a turning point.
            if (side(apex, right, rights[i]) >= 0) {
                if (isSame(apex, right) || side(apex, left, rights[i]) < 0) {
                    right = rights[i];
                    rightIndex = i;
                } else {
                    points.add(left);
                    apex = right = left;
                    // The scan restarts from the new apex: the loop's i++ resumes at the portal
                    // after the one that made the corner.
                    i = rightIndex = leftIndex;
                    continue;
                }
            }
            if (side(apex, left, lefts[i]) <= 0) {
                if (isSame(apex, left) || side(apex, right, lefts[i]) > 0) {
                    left = lefts[i];
                    leftIndex = i;
                } else {
                    points.add(right);
                    apex = left = right;
                    // This is the mirror image of the right-side case. It has no continue, so the
                    // loop's i++ carries on from the portal after rightIndex.
                    i = leftIndex = rightIndex;
                }
            }
        }
        // With no portals, size is 2 and the loop only takes end as both sides, so the path is
        // just start and end.
        points.add(end);
        return points;
    }

    private static boolean isSame(DDLSPoint2D a, DDLSPoint2D b) {
        // Near-equal points count as the apex so that a boundary still at the apex always moves
        // on.
        return a.distanceTo(b) < 1e-9;
    }

    private static double side(DDLSPoint2D a, DDLSPoint2D b, DDLSPoint2D c) {
        // Twice the signed area of triangle abc: positive when c lies counterclockwise from b as
        // seen from a, zero when the three are collinear.
        return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
    }
}
