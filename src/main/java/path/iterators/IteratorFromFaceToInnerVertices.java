/*
 * Walks the corners of one face by following each edge's nextLeftEdge link from the face's own
 * edge, returning that edge's origin vertex on each call to next; setFromFace must be called
 * before next.
 */
package path.iterators;

import path.data.DDLSEdge;
import path.data.DDLSFace;
import path.data.DDLSVertex;

public class IteratorFromFaceToInnerVertices
{
    private DDLSFace _fromFace;
    private DDLSEdge _nextEdge;
    private DDLSVertex _resultVertex;

    public void setFromFace(DDLSFace value)
    {
        _fromFace = value;
        _nextEdge = _fromFace.edge;
    }

    public DDLSVertex next()
    {
        if (_nextEdge != null)
        {
            _resultVertex = _nextEdge.originVertex;
            _nextEdge = _nextEdge.nextLeftEdge;
            // Back at the start edge means one full turn is done, so the next call returns null.
            if (_nextEdge == _fromFace.edge)
            {
                _nextEdge = null;
            }
        }
        else _resultVertex = null;

        return _resultVertex;
    }
}
