/*
 * Builds the mesh of an empty width-by-height map by inserting its bounds as a constraint polygon,
 * given as flat x,y corner pairs.
 */
package path.factories;

import path.data.DDLSMesh;
import path.polygon.Poly;

public class DDLSRectMeshFactory {

    /**
     * 宽width高height的空地图的三角网: 四条边界是约束边, 边界外有辅助顶点
     */
    public static DDLSMesh buildRectangle(int width, int height) {
        DDLSMesh mesh = new DDLSMesh(width, height);
        mesh.insertConstraintPolygon(new Poly(new int[]{0, 0, width, 0, width, height, 0, height}));
        return mesh;
    }
}
