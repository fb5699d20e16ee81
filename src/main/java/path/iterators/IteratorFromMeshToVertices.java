package path.iterators;

import path.data.DDLSMesh;
import path.data.DDLSVertex;

/**
 * Returns every vertex of the mesh, the helper ones outside the bounds included; null once the
 * list is exhausted.
 */
public class IteratorFromMeshToVertices
{
    private DDLSMesh _fromMesh;
    private int _currIndex;

    public void setFromMesh(DDLSMesh value)
    {
        _fromMesh = value;
        _currIndex = 0;
    }

    public DDLSVertex next()
    {
        // The size is read on every call, so vertices added after setFromMesh are still returned.
        if (_currIndex < _fromMesh.getVertices().size())
        {
            return _fromMesh.getVertices().get(_currIndex++);
        }
        return null;
    }
}
