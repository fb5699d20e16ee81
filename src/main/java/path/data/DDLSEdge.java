/*
 * A half-edge of the mesh. Each half-edge and its opposite form one undirected edge, and the face
 * on the left is reached by following nextLeftEdge. A shared list of constraint segments marks the
 * edge as constrained.
 */
package path.data;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 半边: 从originVertex出发, 左边是leftFace. 相反的两条半边共用一个约束来源列表,
 * 列表不为空时这条边是约束边
 */
public class DDLSEdge {

    private static final AtomicInteger idGenerator = new AtomicInteger();

    /**
     * Ids come from one static counter, so each edge created in the process gets its own id.
     */
    private final int id = idGenerator.incrementAndGet();
    public DDLSVertex originVertex;
    /** 左边的面上, 沿逆时针的下一条边 */
    public DDLSEdge nextLeftEdge;
    public DDLSFace leftFace;
    DDLSEdge oppositeEdge;
    List<DDLSConstraintShape.Segment> fromConstraintSegments = new ArrayList<>();

    public int getId() {
        return id;
    }

    public DDLSEdge getOppositeEdge() {
        return oppositeEdge;
    }

    public DDLSVertex getDestVertex() {
        return oppositeEdge.originVertex;
    }

    /** 绕起点逆时针转到的下一条出边 */
    public DDLSEdge getRotLeftEdge() {
        // Walks around the left face to the edge that ends at this edge's origin. Its opposite
        // starts at the same origin and is the next outgoing edge counterclockwise.
        DDLSEdge previous = nextLeftEdge;
        while (previous.nextLeftEdge != this) {
            previous = previous.nextLeftEdge;
        }
        return previous.oppositeEdge;
    }

    public boolean isConstrained() {
        return !fromConstraintSegments.isEmpty();
    }

    public boolean isReal() {
        return leftFace.isReal;
    }
}
