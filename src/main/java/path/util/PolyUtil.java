/*
 * Finds where a segment crosses a polygon's edges: getSegmentIntersect walks the polygon's flat
 * x,y coordinate array edge by edge, and segmentIntersect uses signed areas from cross to test and
 * locate each crossing.
 */
package path.util;

import java.util.ArrayList;
import java.util.List;

import path.point.IntPoint;
import path.polygon.Poly;

/**
 * 线段与多边形的交点求解器
 *
 */
public final class PolyUtil {

	/**
	 * 计算一条线段和一个多边形的交点
	 * 
	 * @param start
	 *            线段起始点.
	 * @param end
	 *            线段终点.
	 * @param polygon
	 *            多边形.
	 * @return 线段与多边形各边的交点
	 */
	public static final List<IntPoint> getSegmentIntersect(IntPoint start, IntPoint end, Poly polygon) {
		// 获取多边形的所有点,组成对点
		int[] allPoint = polygon.getPoints();
		// 线段与多边形各边的交点
		List<IntPoint> allIntersectPoint = new ArrayList<IntPoint>();
		// 逐条边求与线段的交点，最后一个点与第一个点组成闭合边
		int len = allPoint.length;
		for (int i = 0; i < len; i += 2) {
			IntPoint i1 = new IntPoint(allPoint[i], allPoint[i + 1]);
			IntPoint i2 = null;
			// The last vertex pairs with the first to close the polygon, so the array must hold an
			// even count.
			if (len - 2 == i) {
				i2 = new IntPoint(allPoint[0], allPoint[1]);
			} else {
				i2 = new IntPoint(allPoint[i + 2], allPoint[i + 3]);
			}
			IntPoint p = segmentIntersect(start, end, i1, i2);
			if (null != p) {
				allIntersectPoint.add(p);
			}
		}
		return allIntersectPoint;
	}

	/**
	 * 
	 * 计算两线段之间是否有交点 p1 p2 为线段1的两点 p3 p4为线段2的两点
	 * 
	 * 算法是先分别求P3、P4与第一条线段组成的三角形的有向面积，再分别求P1、P2与第二条线段组成的三角形的有向面积，
	 * 如果两组的符号都相反则说明两线段相交
	 *
	 * @return 交点，不相交时返回null
	 */
	public static final IntPoint segmentIntersect(IntPoint p1, IntPoint p2, IntPoint p3, IntPoint p4) {
		int p1p2p3Area = cross(new IntPoint(p1.x - p3.x, p1.y - p3.y), new IntPoint(p2.x - p3.x, p2.y - p3.y));
		int p1p2p4Area = cross(new IntPoint(p1.x - p4.x, p1.y - p4.y), new IntPoint(p2.x - p4.x, p2.y - p4.y));

		// Same sign means p3 and p4 lie on one side of line p1p2; a zero area is grouped with the
		// negative side.
		if ((p1p2p3Area <= 0 && p1p2p4Area <= 0) || (p1p2p3Area > 0 && p1p2p4Area > 0)) {
			return null;
		}

		int p3p4p1Area = cross(new IntPoint(p3.x - p1.x, p3.y - p1.y), new IntPoint(p4.x - p1.x, p4.y - p1.y));
		// This is derived from the three known areas instead of a fourth cross product.
		int p3p4p2Area = p3p4p1Area + p1p2p3Area - p1p2p4Area;

		if ((p3p4p1Area <= 0 && p3p4p2Area <= 0) || (p3p4p1Area > 0 && p3p4p2Area > 0)) {
			return null;
		}

		// 线段有相交点
		double t = p3p4p1Area * 1.0 / (p1p2p4Area - p1p2p3Area);

		// Here t is the fraction along p1p2: for p1(0,0), p2(4,0), p3(2,-2), p4(2,2), the areas
		// -8, 8, 8 give t = 0.5 and the point (2,0), and the casts truncate toward zero.
		int dx = (int) (t * (p2.x - p1.x));
		int dy = (int) (t * (p2.y - p1.y));

		return new IntPoint(p1.x + dx, p1.y + dy);
	}

	/**
	 * 
	 * 向量叉乘求面积
	 *
	 */
	public static final int cross(IntPoint a, IntPoint b) {
		return a.x * b.y - b.x * a.y;
	}
}
