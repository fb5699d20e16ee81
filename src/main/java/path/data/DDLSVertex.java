/*
 * Mesh vertex holding its coordinates and one outgoing edge, which is set inside the package.
 */
package path.data;

/**
 * 三角网的顶点
 */
public class DDLSVertex {

    public double x;
    public double y;
    /** 从该点出发的一条边, 它的左边是真实的面 */
    DDLSEdge edge;

    DDLSVertex(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public DDLSEdge getEdge() {
        return edge;
    }
}
