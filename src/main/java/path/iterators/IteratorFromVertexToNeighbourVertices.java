/*
 * Lists the vertices joined to one vertex by turning around it. Each call to next returns the far
 * end of the current edge, taken as the origin of its opposite edge, then rotates left. The walk
 * ends when it comes back to the vertex's own edge. setFromVertex must come first.
 */
package path.iterators;

import path.data.DDLSEdge;
import path.data.DDLSVertex;

public class IteratorFromVertexToNeighbourVertices
{

    private DDLSVertex _fromVertex;
    private DDLSEdge _nextEdge;
    private DDLSVertex _resultVertex;

    public void setFromVertex(DDLSVertex value)
    {
        _fromVertex = value;
        _nextEdge = _fromVertex.getEdge();
    }

    public DDLSVertex next()
    {
        if (_nextEdge != null)
        {
            _resultVertex = _nextEdge.getOppositeEdge().originVertex;

            // Rotates at least once and skips edges that are not real, so the next result is
            // always reached through a real edge.
            do
            {
                _nextEdge = _nextEdge.getRotLeftEdge();
            }
            while (!_nextEdge.isReal());

            if (_nextEdge == _fromVertex.getEdge())
            {
                _nextEdge = null;
            }
        }
        else
        {
            _resultVertex = null;
        }

        return _resultVertex;
    }

}
