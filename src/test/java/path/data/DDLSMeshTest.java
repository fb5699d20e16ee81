/*
 * Tests DDLSMesh through the rectangle factory. After each change it reads the constrained edges
 * by walking every vertex's incoming edges, and checks that every real face is a counterclockwise
 * triangle meeting the Delaunay condition across unconstrained edges. The cases cover crossing and
 * clipped segments, deleting overlapping shapes, and inputs that should add nothing.
 */
package path.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import path.data.math.DDLSGeom2D;
import path.factories.DDLSRectMeshFactory;
import path.iterators.IteratorFromFaceToInnerVertices;
import path.iterators.IteratorFromMeshToFaces;
import path.iterators.IteratorFromMeshToVertices;
import path.iterators.IteratorFromVertexToIncomingEdges;
import path.iterators.IteratorFromVertexToNeighbourVertices;
import path.polygon.Poly;

public class DDLSMeshTest {

    /**
     * Rounds coordinates so vertices made by splitting edges compare as whole-number strings.
     */
    private static String point(DDLSVertex vertex) {
        return Math.round(vertex.x) + "," + Math.round(vertex.y);
    }

    /** 各条约束边(无向, 各一次), 经过顶点和入边的迭代器取得 */
    private static List<String> constrainedEdges(DDLSMesh mesh) {
        // Each undirected edge is seen as incoming at both of its ends; keeping only the
        // string-ordered direction records it once.
        List<String> edges = new ArrayList<>();
        IteratorFromMeshToVertices vertices = new IteratorFromMeshToVertices();
        vertices.setFromMesh(mesh);
        IteratorFromVertexToIncomingEdges incoming = new IteratorFromVertexToIncomingEdges();
        DDLSVertex vertex;
        while ((vertex = vertices.next()) != null) {
            incoming.setFromVertex(vertex);
            DDLSEdge edge;
            while ((edge = incoming.next()) != null) {
                assertTrue(edge.getDestVertex() == vertex);
                String from = point(edge.originVertex);
                String to = point(vertex);
                if (edge.isConstrained() && from.compareTo(to) < 0) {
                    edges.add(from + "-" + to);
                }
            }
        }
        Collections.sort(edges);
        return edges;
    }

    /** 每个真实的面是逆时针的三角形, 非约束边两边的三角形满足Delaunay条件 */
    private static void assertDelaunay(DDLSMesh mesh) {
        // assertDelaunay expects the face iterator to skip exactly one entry of getFaces.
        IteratorFromMeshToFaces faces = new IteratorFromMeshToFaces();
        faces.setFromMesh(mesh);
        IteratorFromFaceToInnerVertices inner = new IteratorFromFaceToInnerVertices();
        DDLSFace face;
        int count = 0;
        while ((face = faces.next()) != null) {
            count++;
            inner.setFromFace(face);
            DDLSVertex a = inner.next();
            DDLSVertex b = inner.next();
            DDLSVertex c = inner.next();
            assertEquals(null, inner.next());
            // A positive orientation means the face is counterclockwise, which isInCircumcircle
            // requires.
            assertTrue(DDLSGeom2D.orient(a, b, c) > 0);
            DDLSEdge edge = face.edge;
            for (int i = 0; i < 3; i++, edge = edge.nextLeftEdge) {
                DDLSEdge opposite = edge.getOppositeEdge();
                if (!edge.isConstrained() && opposite.isReal()) {
                    // With a and b the edge's ends and c this face's third vertex, abc is
                    // counterclockwise; the opposite face's third vertex must not lie strictly
                    // inside its circle.
                    assertFalse(DDLSGeom2D.isInCircumcircle(edge.originVertex, opposite.originVertex,
                            edge.nextLeftEdge.getDestVertex(), opposite.nextLeftEdge.getDestVertex()));
                }
            }
        }
        assertEquals(mesh.getFaces().size() - 1, count);
    }

    @Test
    public void rectangleHasItsSidesConstrained() {
        DDLSMesh mesh = DDLSRectMeshFactory.buildRectangle(100, 50);
        // A bare rectangle has only its four sides constrained and eight vertices, the helper ones
        // outside the bounds included.
        assertEquals(Arrays.asList("0,0-0,50", "0,0-100,0", "0,50-100,50", "100,0-100,50"), constrainedEdges(mesh));
        assertEquals(8, mesh.getVertices().size());
        assertDelaunay(mesh);

        IteratorFromVertexToNeighbourVertices neighbours = new IteratorFromVertexToNeighbourVertices();
        // Expects at least four neighbours for the vertex at index 4.
        neighbours.setFromVertex(mesh.getVertices().get(4));
        int count = 0;
        while (neighbours.next() != null) {
            count++;
        }
        assertTrue(count >= 4);
    }

    @Test
    public void crossingSegmentsAreSplitAndStayConstrained() {
        DDLSMesh mesh = DDLSRectMeshFactory.buildRectangle(100, 50);
        // The two diagonals meet at 50,25 (halfway along each, y = 10 + 0.5*30), so both are split
        // there and all four halves stay constrained.
        mesh.insertConstraintSegment(10, 10, 90, 40);
        mesh.insertConstraintSegment(10, 40, 90, 10);
        assertTrue(constrainedEdges(mesh).containsAll(Arrays.asList("10,10-50,25", "50,25-90,40", "10,40-50,25", "50,25-90,10")));
        assertDelaunay(mesh);

        // clipped to the bounds, whose side is split where it ends
        mesh.insertConstraintSegment(-50, 5, 30, 5);
        assertTrue(constrainedEdges(mesh).containsAll(Arrays.asList("0,5-30,5", "0,0-0,5", "0,5-0,50")));
    }

    @Test
    public void deleteKeepsWhatOtherShapesNeed() {
        DDLSMesh mesh = DDLSRectMeshFactory.buildRectangle(100, 50);
        List<String> bare = constrainedEdges(mesh);
        // left and right share the side x = 50, border touches the map's left side, and crossing
        // meets the shared side halfway at 50,25.
        DDLSConstraintShape left = mesh.insertConstraintPolygon(new Poly(new int[]{20, 10, 50, 10, 50, 40, 20, 40}));
        DDLSConstraintShape right = mesh.insertConstraintPolygon(new Poly(new int[]{50, 10, 80, 10, 80, 40, 50, 40}));
        DDLSConstraintShape border = mesh.insertConstraintPolygon(new Poly(new int[]{0, 20, 10, 20, 10, 30, 0, 30}));
        DDLSConstraintShape crossing = mesh.insertConstraintSegment(30, 0, 70, 50);
        List<String> before = constrainedEdges(mesh);

        // block overlaps left, right and crossing; deleting it must restore exactly the edges
        // listed before.
        DDLSConstraintShape block = mesh.insertConstraintPolygon(new Poly(new int[]{40, 5, 60, 5, 60, 45, 40, 45}));
        assertDelaunay(mesh);
        mesh.deleteConstraintShape(block);
        assertEquals(before, constrainedEdges(mesh));
        assertDelaunay(mesh);

        // The shared side, now split at 50,25, and right's bottom stay, since right still uses
        // them, while left's own x = 20 side goes.
        mesh.deleteConstraintShape(left);
        List<String> edges = constrainedEdges(mesh);
        assertTrue(edges.toString(), edges.containsAll(Arrays.asList("50,10-50,25", "50,25-50,40", "50,10-80,10")));
        assertFalse(edges.contains("20,10-20,40"));
        mesh.deleteConstraintShape(right);
        mesh.deleteConstraintShape(border);
        mesh.deleteConstraintShape(crossing);
        // With every shape deleted, the split points are gone too: only the four sides and eight
        // vertices remain.
        assertEquals(bare, constrainedEdges(mesh));
        assertEquals(8, mesh.getVertices().size());
        assertDelaunay(mesh);
    }

    @Test
    public void zeroLengthSegmentChangesNothing() {
        DDLSMesh mesh = DDLSRectMeshFactory.buildRectangle(100, 50);
        // A zero-length segment and one lying wholly outside the bounds add no vertex and no
        // constraint.
        mesh.insertConstraintSegment(30, 30, 30, 30);
        mesh.insertConstraintSegment(-10, -10, -20, 60);
        assertEquals(8, mesh.getVertices().size());
        assertEquals(4, constrainedEdges(mesh).size());
    }
}
