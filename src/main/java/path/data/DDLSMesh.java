/*
 * Holds a constrained Delaunay triangulation over four helper corners just outside the map. It
 * uses half-edges and keeps live faces in a list. Constraint segments are clipped to the map and
 * inserted one vertex and one edge at a time. Crossing edges are removed, and crossed constraints
 * are split at the crossing so both keep their owners. Deleting a constraint takes its owners off
 * those edges, then drops vertices left without constraints and rejoins collinear pieces. Every
 * change builds faces with makeFace, which queues their edges, and then calls legalize, which
 * flips non-constraint edges until the Delaunay condition holds.
 */
package path.data;

import static path.data.math.DDLSGeom2D.distanceToSegment;
import static path.data.math.DDLSGeom2D.isInCircumcircle;
import static path.data.math.DDLSGeom2D.orient;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import path.polygon.Poly;

/**
 * 约束Delaunay三角网(半边结构). 每次插入或删除约束之后, 它都是宽width高height的区域的约束Delaunay三角剖分
 */
public class DDLSMesh {

    /** 两点重合, 点在边上的容差 */
    private static final double EPSILON = 0.01;
    /** 辅助顶点在边界外的距离 */
    private static final double MARGIN = 10;

    /**
     * Segments are clipped to [0, width] x [0, height]; the helper corners lie MARGIN outside this
     * box.
     */
    private final int width;
    private final int height;
    private final List<DDLSVertex> vertices = new ArrayList<>();
    /**
     * Only live faces stay in the list. A deleted face keeps no edge, which lets stale references
     * such as lastFace be detected.
     */
    private final List<DDLSFace> faces = new ArrayList<>();
    /** 新建或改动过的边, 等待检查是否要翻转 */
    private final ArrayDeque<DDLSEdge> unchecked = new ArrayDeque<>();
    /** 上次定位到的面, 下次定位从这里开始走 */
    private DDLSFace lastFace;

    /**
     * 只有边界外四个辅助顶点组成的两个三角形, 和包住它们的非真实的外部面
     */
    public DDLSMesh(int width, int height) {
        this.width = width;
        this.height = height;
        // The helper corners are listed counterclockwise, so each hull edge has an inner triangle
        // on its left.
        DDLSVertex[] corners = {newVertex(-MARGIN, -MARGIN), newVertex(width + MARGIN, -MARGIN),
                newVertex(width + MARGIN, height + MARGIN), newVertex(-MARGIN, height + MARGIN)};
        DDLSEdge[] hull = new DDLSEdge[4];
        for (int i = 0; i < 4; i++) {
            hull[i] = newEdge(corners[i], corners[(i + 1) % 4]);
        }
        // The diagonal from corner 0 to corner 2 splits the square into two counterclockwise
        // triangles.
        DDLSEdge diagonal = newEdge(corners[0], corners[2]);
        makeFace(newFace(), hull[0], hull[1], diagonal.oppositeEdge);
        makeFace(newFace(), diagonal, hull[2], hull[3]);
        DDLSFace outside = newFace();
        outside.isReal = false;
        outside.edge = hull[0].oppositeEdge;
        for (int i = 0; i < 4; i++) {
            DDLSEdge edge = hull[i].oppositeEdge;
            edge.leftFace = outside;
            // The reversed hull edges are linked in the opposite order, so the outer face goes
            // clockwise round the square with the real faces on their right.
            edge.nextLeftEdge = hull[(i + 3) % 4].oppositeEdge;
        }
        // The two starting triangles need no flips, and the edges makeFace queued are dropped.
        unchecked.clear();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public List<DDLSFace> getFaces() {
        return faces;
    }

    public List<DDLSVertex> getVertices() {
        return vertices;
    }

    public DDLSConstraintShape insertConstraintSegment(double x1, double y1, double x2, double y2) {
        DDLSConstraintShape shape = new DDLSConstraintShape();
        insertSegment(shape, x1, y1, x2, y2);
        return shape;
    }

    /** 多边形的各条边, 最后一点连回第一点, 作为一个约束插入 */
    public DDLSConstraintShape insertConstraintPolygon(Poly poly) {
        DDLSConstraintShape shape = new DDLSConstraintShape();
        int[] points = poly.points;
        int length = points.length;
        // Coordinates are flat x, y pairs, and the modulo closes the ring. For a square of 8 ints,
        // i = 6 joins (points[6], points[7]) to (points[0], points[1]).
        for (int i = 0; i < length; i += 2) {
            insertSegment(shape, points[i], points[i + 1], points[(i + 2) % length], points[(i + 3) % length]);
        }
        return shape;
    }

    /**
     * 删除约束的各条线段: 别的约束还用着的边仍是约束边, 不再需要的顶点被删掉
     */
    public void deleteConstraintShape(DDLSConstraintShape shape) {
        // A LinkedHashSet visits each touched vertex once, in the order it was reached.
        Set<DDLSVertex> touched = new LinkedHashSet<>();
        for (DDLSConstraintShape.Segment segment : shape.segments) {
            DDLSVertex vertex = segment.fromVertex;
            touched.add(vertex);
            // A segment can run across several edges through vertices inserted later, so the chain
            // is followed vertex by vertex up to toVertex.
            while (vertex != segment.toVertex) {
                DDLSEdge edge = vertex.edge;
                // 两条相反的半边都记着该线段, 取朝向终点的那条
                while (!edge.fromConstraintSegments.contains(segment) || (edge.getDestVertex().x - vertex.x)
                        * (segment.toVertex.x - vertex.x) + (edge.getDestVertex().y - vertex.y) * (segment.toVertex.y - vertex.y) <= 0) {
                    // Rotates counterclockwise round the vertex to its next outgoing edge.
                    edge = edge.oppositeEdge.nextLeftEdge;
                }
                edge.fromConstraintSegments.remove(segment);
                vertex = edge.getDestVertex();
                touched.add(vertex);
            }
        }
        // The shape is left empty, so deleting it again finds nothing to remove.
        shape.segments.clear();
        for (DDLSVertex vertex : touched) {
            // Vertices are checked only after every segment has lost its owner, so a vertex shared
            // by two segments of this shape can be removed.
            removeIfUnneeded(vertex);
        }
    }

    /**
     * 点所在的顶点(距离小于EPSILON), 边, 或面; 在三角网外时为null
     */
    public Object locate(double x, double y) {
        DDLSFace face = lastFace;
        // The cached face may have been deleted since, and then the walk starts from a real face
        // in the list.
        if (face == null || face.edge == null) {
            // The outer face is never deleted, but it can move to index 0 once earlier faces are
            // removed; at most one of the first two entries is the outer face.
            face = faces.get(faces.get(0).isReal ? 0 : 1);
        }
        for (int steps = 0; ; steps++) {
            DDLSEdge edge = face.edge;
            // 每步换一条边开始检查, 避免绕圈
            for (int i = steps % 3; i > 0; i--) {
                edge = edge.nextLeftEdge;
            }
            DDLSFace next = null;
            for (int i = 0; i < 3 && next == null; i++, edge = edge.nextLeftEdge) {
                // A point strictly right of an edge is outside this counterclockwise triangle, so
                // the walk steps across that edge.
                if (orient(edge.originVertex, edge.getDestVertex(), x, y) < 0) {
                    next = edge.oppositeEdge.leftFace;
                }
            }
            if (next == null) {
                break;
            }
            // Only the outer face lies beyond the helper corners, so stepping into it means the
            // point is outside the mesh.
            if (!next.isReal) {
                return null;
            }
            face = next;
            // If the walk runs longer than the face count, it falls back to a full scan.
            if (steps > faces.size()) {
                face = findFace(x, y);
                break;
            }
        }
        lastFace = face;
        DDLSEdge edge = face.edge;
        // Three steps of nextLeftEdge come back to face.edge, so the next loop starts from the
        // same edge.
        for (int i = 0; i < 3; i++, edge = edge.nextLeftEdge) {
            if (Math.hypot(edge.originVertex.x - x, edge.originVertex.y - y) < EPSILON) {
                return edge.originVertex;
            }
        }
        DDLSEdge nearest = null;
        double nearestDistance = EPSILON;
        // The closest edge within EPSILON wins, so a point near a corner of two edges is put on
        // the nearer one.
        for (int i = 0; i < 3; i++, edge = edge.nextLeftEdge) {
            double distance = distanceToSegment(x, y, edge);
            if (distance < nearestDistance) {
                nearest = edge;
                nearestDistance = distance;
            }
        }
        return nearest == null ? face : nearest;
    }

    private DDLSFace findFace(double x, double y) {
        for (DDLSFace face : faces) {
            DDLSEdge edge = face.edge;
            // orient >= 0 on all three edges counts a point on an edge as inside.
            if (face.isReal && orient(edge.originVertex, edge.getDestVertex(), x, y) >= 0
                    && orient(edge.nextLeftEdge.originVertex, edge.nextLeftEdge.getDestVertex(), x, y) >= 0
                    && orient(edge.nextLeftEdge.getDestVertex(), edge.originVertex, x, y) >= 0) {
                return face;
            }
        }
        // Reached only if no real face holds the point.
        throw new IllegalStateException("point outside the mesh: " + x + ", " + y);
    }

    /** 超出边界的部分被裁掉, 长度为0的线段什么也不插入 */
    private void insertSegment(DDLSConstraintShape shape, double x1, double y1, double x2, double y2) {
        // Liang-Barsky clipping: t runs from 0 at (x1, y1) to 1 at (x2, y2). For example, (-100,
        // 50) to (100, 50) with width 1000 gets t0 = max(0, -100 / -200) = 0.5 and t1 = 1, which
        // clips it to (0, 50) to (100, 50).
        double dx = x2 - x1;
        double dy = y2 - y1;
        double[] p = {-dx, dx, -dy, dy};
        double[] q = {x1, width - x1, y1, height - y1};
        double t0 = 0;
        double t1 = 1;
        for (int i = 0; i < 4; i++) {
            if (p[i] == 0) {
                // A segment parallel to a border and wholly outside it is dropped.
                if (q[i] < 0) {
                    return;
                }
            } else if (p[i] < 0) {
                t0 = Math.max(t0, q[i] / p[i]);
            } else {
                t1 = Math.min(t1, q[i] / p[i]);
            }
        }
        if ((t1 - t0) * Math.hypot(dx, dy) < EPSILON) {
            return;
        }
        DDLSVertex from = insertVertex(x1 + t0 * dx, y1 + t0 * dy);
        DDLSVertex to = insertVertex(x1 + t1 * dx, y1 + t1 * dy);
        DDLSConstraintShape.Segment segment = new DDLSConstraintShape.Segment(from, to);
        shape.segments.add(segment);
        // addOwners copies the segment into each edge's list, so this fixed one-element list is
        // only read.
        List<DDLSConstraintShape.Segment> owners = Collections.singletonList(segment);
        for (DDLSVertex vertex = from; vertex != to; ) {
            // insertEdge returns the next vertex reached, or from again after splitting a crossed
            // constraint, so each pass makes progress.
            vertex = insertEdge(vertex, to, owners);
        }
    }

    private DDLSVertex insertVertex(double x, double y) {
        Object location = locate(x, y);
        if (location instanceof DDLSVertex) {
            return (DDLSVertex) location;
        }
        if (location instanceof DDLSEdge) {
            return splitEdge((DDLSEdge) location, x, y);
        }
        DDLSFace face = (DDLSFace) location;
        // The ring is captured before deleteFace clears face.edge. The edges keep their
        // nextLeftEdge links until fan relinks them.
        List<DDLSEdge> ring = Arrays.asList(face.edge, face.edge.nextLeftEdge, face.edge.nextLeftEdge.nextLeftEdge);
        deleteFace(face);
        DDLSVertex vertex = fan(ring, x, y);
        legalize();
        return vertex;
    }

    /** 在边上插入顶点, 约束边分成的两段仍属于原来的约束 */
    private DDLSVertex splitEdge(DDLSEdge edge, double x, double y) {
        DDLSEdge opposite = edge.oppositeEdge;
        // The four outer edges of the two triangles on either side of the edge form a closed ring
        // round the new vertex.
        List<DDLSEdge> ring = Arrays.asList(edge.nextLeftEdge, edge.nextLeftEdge.nextLeftEdge,
                opposite.nextLeftEdge, opposite.nextLeftEdge.nextLeftEdge);
        deleteFace(edge.leftFace);
        deleteFace(opposite.leftFace);
        DDLSVertex vertex = fan(ring, x, y);
        DDLSEdge spoke = vertex.edge;
        // After fan, the spokes to the split edge's two end points take the place of its two
        // halves. They get its owners, so the constraint stays unbroken.
        do {
            if (spoke.getDestVertex() == edge.originVertex || spoke.getDestVertex() == opposite.originVertex) {
                spoke.fromConstraintSegments.addAll(edge.fromConstraintSegments);
            }
            spoke = spoke.oppositeEdge.nextLeftEdge;
        } while (spoke != vertex.edge);
        legalize();
        return vertex;
    }

    /** 新顶点连到环上的每个顶点 */
    private DDLSVertex fan(List<DDLSEdge> ring, double x, double y) {
        DDLSVertex vertex = newVertex(x, y);
        int size = ring.size();
        DDLSEdge[] spokes = new DDLSEdge[size];
        for (int i = 0; i < size; i++) {
            // All spokes are created first because each triangle needs the spoke of the next ring
            // vertex.
            spokes[i] = newEdge(vertex, ring.get(i).originVertex);
        }
        for (int i = 0; i < size; i++) {
            // Triangle i is ring edge v_i -> v_i+1, then v_i+1 -> new vertex, then new vertex ->
            // v_i.
            makeFace(newFace(), ring.get(i), spokes[(i + 1) % size].oppositeEdge, spokes[i]);
        }
        return vertex;
    }

    /**
     * 从from向to插入约束边, 直到下一个落在线段上的顶点, 返回该顶点. 线段穿过约束边时在交点把它分开,
     * 此时返回from, 下次从from重新走
     */
    private DDLSVertex insertEdge(DDLSVertex from, DDLSVertex to, List<DDLSConstraintShape.Segment> owners) {
        // If a neighbour of from already lies on the segment, the existing edge to it takes the
        // owners and nothing is rebuilt.
        DDLSEdge edge = from.edge;
        do {
            DDLSVertex dest = edge.getDestVertex();
            if (dest == to || isOnSegment(dest, from, to)) {
                addOwners(edge, owners);
                return dest;
            }
            edge = edge.oppositeEdge.nextLeftEdge;
        } while (edge != from.edge);
        // 线段进入的三角形(from, right, left)
        while (!(orient(from, edge.getDestVertex(), to) > 0 && orient(from, edge.nextLeftEdge.getDestVertex(), to) < 0)) {
            edge = edge.oppositeEdge.nextLeftEdge;
            if (edge == from.edge) {
                throw new IllegalStateException("no face around the vertex holds the segment");
            }
        }
        DDLSEdge start = edge;
        DDLSEdge cross = edge.nextLeftEdge;
        Set<DDLSEdge> crossed = new LinkedHashSet<>();
        while (true) {
            if (cross.isConstrained()) {
                DDLSVertex a = cross.originVertex;
                DDLSVertex b = cross.getDestVertex();
                // The orient values are proportional to the signed distances of a and b from the
                // line. For example, 2 and -6 give t = 2 / 8 = 0.25, a quarter of the way from a
                // to b.
                double t = orient(from, to, a) / (orient(from, to, a) - orient(from, to, b));
                splitEdge(cross, a.x + t * (b.x - a.x), a.y + t * (b.y - a.y));
                // Returning from makes the caller try again. The split vertex then lies on the
                // segment and is found by the neighbour check.
                return from;
            }
            crossed.add(cross);
            // Both halves are recorded so connect can skip them from either side and delete the
            // faces on both sides.
            crossed.add(cross.oppositeEdge);
            DDLSEdge next = cross.oppositeEdge.nextLeftEdge;
            DDLSVertex vertex = next.getDestVertex();
            if (vertex == to || isOnSegment(vertex, from, to)) {
                connect(start, vertex, crossed, owners);
                return vertex;
            }
            // Steps across whichever edge of the next triangle the line still crosses, on the side
            // opposite its far vertex.
            cross = orient(from, to, vertex) > 0 ? next : next.nextLeftEdge;
        }
    }

    /**
     * 去掉被穿过的边, 用新的约束边start.originVertex -> to把合并出的区域分成两个多边形, 各自重新三角剖分
     */
    private void connect(DDLSEdge start, DDLSVertex to, Set<DDLSEdge> crossed, List<DDLSConstraintShape.Segment> owners) {
        List<DDLSEdge> right = new ArrayList<>();
        List<DDLSEdge> left = new ArrayList<>();
        List<DDLSEdge> ring = right;
        DDLSEdge edge = start;
        // Walks the boundary of the union of crossed triangles, rotating past crossed edges. Edges
        // before to go into right, and edges from to back to start go into left.
        do {
            if (edge.originVertex == to) {
                ring = left;
            }
            ring.add(edge);
            edge = edge.nextLeftEdge;
            while (crossed.contains(edge)) {
                edge = edge.oppositeEdge.nextLeftEdge;
            }
        } while (edge != start);
        for (DDLSEdge removed : crossed) {
            deleteFace(removed.leftFace);
        }
        // The new constraint edge closes both rings: its opposite runs to -> from and ends the
        // right ring, and the edge itself ends the left ring.
        DDLSEdge result = newEdge(start.originVertex, to);
        addOwners(result, owners);
        right.add(result.oppositeEdge);
        left.add(result);
        triangulate(right, null);
        triangulate(left, null);
        legalize();
    }

    /**
     * 逆时针的多边形环(里面在各边左边), 切耳朵分成三角形. center是删掉的顶点时, 环从它看过去是星形的,
     * 对角线在它右边的凸角就是耳朵, 切掉后仍是星形
     */
    private void triangulate(List<DDLSEdge> ring, DDLSVertex center) {
        // Each cut removes one edge from the ring, and the last three edges form the final
        // triangle.
        while (ring.size() > 3) {
            int size = ring.size();
            // 不是删掉顶点时, 没有别的顶点在里面或靠近边的凸角是耳朵; 都不是时退而取没有别的顶点严格在里面的凸角
            int ear = -1;
            int fallback = -1;
            for (int i = 0; i < size && ear < 0; i++) {
                DDLSVertex a = ring.get(i).originVertex;
                DDLSVertex b = ring.get((i + 1) % size).originVertex;
                DDLSVertex c = ring.get((i + 1) % size).getDestVertex();
                // Reflex and collinear corners are never ears.
                if (orient(a, b, c) <= 0) {
                    continue;
                }
                // When center is given, the ear test asks whether center lies left of the diagonal
                // a -> c.
                if (center != null ? orient(a, c, center) > 0 : isEmpty(ring, a, b, c, EPSILON)) {
                    ear = i;
                } else if (fallback < 0 && isEmpty(ring, a, b, c, 0)) {
                    fallback = i;
                }
            }
            if (ear < 0) {
                ear = fallback;
            }
            if (ear < 0) {
                throw new IllegalStateException("no ear in the polygon");
            }
            DDLSEdge first = ring.get(ear);
            DDLSEdge second = ring.get((ear + 1) % size);
            // The closing edge runs c -> a and finishes the triangle; its opposite a -> c replaces
            // the two cut edges. For example, ear 0 of a four-edge ring leaves [a -> c, e2, e3].
            DDLSEdge closing = newEdge(second.getDestVertex(), first.originVertex);
            makeFace(newFace(), first, second, closing);
            ring.set(ear, closing.oppositeEdge);
            // When ear is the last index this removes index 0, and the set above stays correct
            // because it was done first.
            ring.remove((ear + 1) % size);
        }
        makeFace(newFace(), ring.get(0), ring.get(1), ring.get(2));
    }

    /** 环上没有别的顶点在三角形abc里面, 或在它的边外不到tolerance处; tolerance为0时边上的点不算 */
    private static boolean isEmpty(List<DDLSEdge> ring, DDLSVertex a, DDLSVertex b, DDLSVertex c, double tolerance) {
        for (DDLSEdge edge : ring) {
            DDLSVertex p = edge.originVertex;
            if (p != a && p != b && p != c && isInside(a, b, p, tolerance) && isInside(b, c, p, tolerance)
                    && isInside(c, a, p, tolerance)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isInside(DDLSVertex a, DDLSVertex b, DDLSVertex p, double tolerance) {
        // The threshold grows with the length of ab, so tolerance acts as a distance from the edge
        // rather than a raw area.
        return orient(a, b, p) > -tolerance * Math.hypot(b.x - a.x, b.y - a.y);
    }

    /**
     * 没有约束边的顶点被删掉; 只在一条直线约束中间的顶点(两边的约束来源相同)也被删掉, 两边合成一条
     */
    private void removeIfUnneeded(DDLSVertex vertex) {
        List<DDLSEdge> constrained = new ArrayList<>();
        DDLSEdge edge = vertex.edge;
        do {
            if (edge.isConstrained()) {
                constrained.add(edge);
            }
            edge = edge.oppositeEdge.nextLeftEdge;
        } while (edge != vertex.edge);
        // A vertex with one constrained edge, or three or more, stays.
        if (constrained.isEmpty()) {
            removeVertex(vertex);
        } else if (constrained.size() == 2) {
            List<DDLSConstraintShape.Segment> owners = constrained.get(0).fromConstraintSegments;
            List<DDLSConstraintShape.Segment> others = constrained.get(1).fromConstraintSegments;
            DDLSVertex from = constrained.get(0).getDestVertex();
            DDLSVertex to = constrained.get(1).getDestVertex();
            // The two constrained edges must have the same owners and point in opposite directions
            // along one line. Then the vertex is removed and one edge from -> to is inserted with
            // those owners.
            if (owners.size() == others.size() && owners.containsAll(others) && isOnSegment(vertex, from, to)) {
                removeVertex(vertex);
                while (from != to) {
                    from = insertEdge(from, to, owners);
                }
            }
        }
    }

    private void removeVertex(DDLSVertex vertex) {
        List<DDLSEdge> ring = new ArrayList<>();
        DDLSEdge edge = vertex.edge;
        // Faces are deleted during the walk, but getRotLeftEdge still works because deleteFace
        // leaves the nextLeftEdge links in place.
        do {
            ring.add(edge.nextLeftEdge);
            deleteFace(edge.leftFace);
            edge = edge.getRotLeftEdge();
        } while (edge != vertex.edge);
        vertices.remove(vertex);
        triangulate(ring, vertex);
        legalize();
    }

    /** 翻转不满足Delaunay条件的非约束边, 直到没有 */
    private void legalize() {
        while (!unchecked.isEmpty()) {
            DDLSEdge edge = unchecked.poll();
            DDLSEdge opposite = edge.oppositeEdge;
            // Constrained edges, edges of deleted faces and edges on the outer face are never
            // flipped.
            if (edge.isConstrained() || edge.leftFace.edge == null || opposite.leftFace.edge == null
                    || !edge.leftFace.isReal || !opposite.leftFace.isReal) {
                continue;
            }
            DDLSVertex a = edge.originVertex;
            DDLSVertex b = opposite.originVertex;
            DDLSVertex c = edge.nextLeftEdge.getDestVertex();
            DDLSVertex d = opposite.nextLeftEdge.getDestVertex();
            // A flip needs d inside the circumcircle of abc and the quad a, d, b, c convex, so the
            // new diagonal d -> c lies inside it.
            if (isInCircumcircle(a, b, c, d) && orient(c, a, d) > 0 && orient(d, b, c) > 0) {
                DDLSEdge e1 = edge.nextLeftEdge;
                DDLSEdge e2 = e1.nextLeftEdge;
                DDLSEdge o1 = opposite.nextLeftEdge;
                DDLSEdge o2 = o1.nextLeftEdge;
                // The two faces are reused: edge becomes d -> c with face (c, a, d) and opposite
                // becomes c -> d with face (d, b, c). makeFace re-points a and b to edges that
                // still leave them and queues the edges again.
                edge.originVertex = d;
                opposite.originVertex = c;
                makeFace(edge.leftFace, e2, o1, edge);
                makeFace(opposite.leftFace, o2, e1, opposite);
            }
        }
    }

    /** 顶点离线段from->to不到EPSILON, 在to之前, 且比from更靠近to(所以沿线段走总在前进) */
    private boolean isOnSegment(DDLSVertex vertex, DDLSVertex from, DDLSVertex to) {
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        // For example, from (0, 0) to (10, 0) with a vertex at (4, 0.005): it is 6 from to, which
        // is under 10, and the dot product (4 - 10) * 10 = -60 is negative, so the vertex is on
        // the segment. A vertex at (12, 0) fails the last test.
        return Math.abs(orient(from, to, vertex)) < EPSILON * Math.hypot(dx, dy)
                && Math.hypot(to.x - vertex.x, to.y - vertex.y) < Math.hypot(dx, dy)
                && (vertex.x - to.x) * dx + (vertex.y - to.y) * dy < 0;
    }

    private static void addOwners(DDLSEdge edge, List<DDLSConstraintShape.Segment> owners) {
        for (DDLSConstraintShape.Segment owner : owners) {
            // Owners stay unique, so deleting one segment removes it once.
            if (!edge.fromConstraintSegments.contains(owner)) {
                edge.fromConstraintSegments.add(owner);
            }
        }
    }

    private DDLSVertex newVertex(double x, double y) {
        DDLSVertex vertex = new DDLSVertex(x, y);
        vertices.add(vertex);
        return vertex;
    }

    /** 一对相反的半边, 共用约束来源列表 */
    private static DDLSEdge newEdge(DDLSVertex from, DDLSVertex to) {
        DDLSEdge edge = new DDLSEdge();
        DDLSEdge opposite = new DDLSEdge();
        edge.originVertex = from;
        opposite.originVertex = to;
        edge.oppositeEdge = opposite;
        opposite.oppositeEdge = edge;
        // Sharing one list object means a change to either half marks both.
        opposite.fromConstraintSegments = edge.fromConstraintSegments;
        return edge;
    }

    private DDLSFace newFace() {
        DDLSFace face = new DDLSFace();
        faces.add(face);
        return face;
    }

    private void deleteFace(DDLSFace face) {
        if (faces.remove(face)) {
            // The null edge marks the face as dead for locate and legalize.
            face.edge = null;
        }
    }

    private void makeFace(DDLSFace face, DDLSEdge e1, DDLSEdge e2, DDLSEdge e3) {
        e1.nextLeftEdge = e2;
        e2.nextLeftEdge = e3;
        e3.nextLeftEdge = e1;
        face.edge = e1;
        for (DDLSEdge edge : Arrays.asList(e1, e2, e3)) {
            edge.leftFace = face;
            // Each vertex always points to an outgoing edge of a live face, which locate and the
            // rotations around a vertex rely on.
            edge.originVertex.edge = edge;
            unchecked.add(edge);
        }
    }
}
