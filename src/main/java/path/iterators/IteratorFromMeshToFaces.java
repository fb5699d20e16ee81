/*
 * Returns the mesh's faces one per call, from index zero upward, skipping faces whose isReal flag
 * is false, then null when the list runs out; setFromMesh resets the position.
 */
package path.iterators;

import path.data.DDLSFace;
import path.data.DDLSMesh;

public class IteratorFromMeshToFaces
{
    private DDLSMesh _fromMesh;
    private int _currIndex;
    private DDLSFace _resultFace;

    public void setFromMesh(DDLSMesh value)
    {
        _fromMesh = value;
        _currIndex = 0;
    }

    public DDLSFace next()
    {
        do
        {
            if (_currIndex < _fromMesh.getFaces().size())
            {
                _resultFace = _fromMesh.getFaces().get(_currIndex);
                _currIndex += 1;
            }
            else
            {
                _resultFace = null;
            }
        }
        while (_resultFace != null && _resultFace.isReal == false);

        return _resultFace;
    }
}
