package path.data.math;

/**
 * 2D仿射矩阵: x' = a*x + c*y + e, y' = b*x + d*y + f
 */
public class DDLSMatrix2D {

    public double a, b, c, d, e, f;

    public DDLSMatrix2D(double a, double b, double c, double d, double e, double f) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
    }

    /** 变换点, 结果写回该点 */
    public void tranform(DDLSPoint2D point) {
        double x = a * point.x + c * point.y + e;
        double y = b * point.x + d * point.y + f;
        point.x = x;
        point.y = y;
    }
}
