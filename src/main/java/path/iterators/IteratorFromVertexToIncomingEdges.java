package path.iterators;

import path.data.DDLSEdge;
import path.data.DDLSVertex;

/**
 * Rotates around the vertex's outgoing edges once, returning the opposite of each one whose
 * opposite is real; null once the full turn is made.
 */
public class IteratorFromVertexToIncomingEdges
{
    private DDLSVertex _fromVertex;
    private DDLSEdge _nextEdge;

    public void setFromVertex(DDLSVertex value)
    {
        _fromVertex = value;
        // The turn ends when rotation comes back to this starting edge.
        _nextEdge = _fromVertex.getEdge();
    }

    public DDLSEdge next()
    {
        while (_nextEdge != null)
        {
            DDLSEdge incoming = _nextEdge.getOppositeEdge();
            _nextEdge = _nextEdge.getRotLeftEdge();
            // The end is detected before the real check, so a non-real last edge still ends the
            // turn and next returns null.
            if (_nextEdge == _fromVertex.getEdge())
            {
                _nextEdge = null;
            }
            if (incoming.isReal())
            {
                return incoming;
            }
        }
        return null;
    }
}
