/*
 * A face of the mesh, reached through one of its edges.
 */
package path.data;

/**
 * 三角网的面: 沿edge的nextLeftEdge绕一圈就是它的边
 */
public class DDLSFace {

    public DDLSEdge edge;
    /** 包住整个三角网的外部面不是真实的 */
    public boolean isReal = true;
}
