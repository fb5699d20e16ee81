/*
 * A handle to one inserted constraint. It lists the segments that were actually inserted after
 * clipping, so the mesh can find their edges again and delete them.
 */
package path.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次插入的约束(线段或多边形), 由它的各条线段组成, 可以整个删除
 */
public class DDLSConstraintShape {

    /** 一条约束线段, 从fromVertex到toVertex, 途经的约束边都记着它 */
    static class Segment {
        final DDLSVertex fromVertex;
        final DDLSVertex toVertex;

        Segment(DDLSVertex fromVertex, DDLSVertex toVertex) {
            this.fromVertex = fromVertex;
            this.toVertex = toVertex;
        }
    }

    final List<Segment> segments = new ArrayList<>();
}
