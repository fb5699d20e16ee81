/*
 * Loads a map's navigation data from protobuf bytes and answers per-point questions about it:
 * walkability, PK, safe, spell-limit and experience regions, stall positions, and path searches.
 * The constructor parses the region polygons and records each stall grid position as a packed long
 * keyed by id. It then builds a rectangular mesh and inserts the walkable polygon tree into it as
 * constraints. Walkability checks and path searches read that mesh under a shared read lock, while
 * dynamic blocks added or removed at runtime change it under the write lock.
 */
package path.block;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;

import path.ai.DDLSPathFinder;
import path.collection.LongArrayList;
import path.collection.LongValueIntHashMap;
import path.data.DDLSConstraintShape;
import path.data.DDLSMesh;
import path.data.math.DDLSGeom2D;
import path.factories.DDLSRectMeshFactory;
import path.point.IntPoint;
import path.polygon.ExpMultiPoly;
import path.polygon.Poly;
import path.polygon.SpellLimitPoly;
import path.polygon.WalkablePoly;
import path.protobuf.NavMapDataContent;
import path.util.Assert;
import path.util.PathUtils;
import path.util.PolyUtil;
import path.util.RandomNumber;

/**
 * 地图块
 */
public class BlockInfo
{
	private static final Logger logger = Logger.getLogger(BlockInfo.class);
	/**
	 * 单个格子的长度
	 */
	public static int GRID_PIXEL = 32;
	public final String name;									// 地图名
	/** 经验区域 */
	private final ExpMultiPoly[] expMultiPolys;
	private final WalkablePoly parentWalkablePoly; // 场景可走区域构成的多边形
	private final Poly[] pkablePolies; 			// 可PK区域
	private final Poly[] safePolies;			// 安全区域
	private final LongValueIntHashMap stallGrids;	// 摊位集合
	private final int stallGridLength; 			// 摊位格子的长度
	private final SpellLimitPoly[] spellLimitPolies; 	// 技能禁区
	private final DDLSMesh mesh;
	/** Searches and walkability checks read the mesh together; a dynamic block changes it alone */
	private final ReentrantReadWriteLock meshLock = new ReentrantReadWriteLock();

	public final int numBlocksX; 				// 地图以格子为单位, x轴的长度
	public final int numBlocksY; 				// 地图以格子为单位, y轴的长度
	/**
	 * Maps each dynamic block id to the shape the mesh returned on insertion, which
	 * delDynamicBlock needs to remove it again; read and changed only inside the synchronized add
	 * and delete methods.
	 */
	private final HashMap<Integer, DDLSConstraintShape> dynamicBlock = new HashMap<Integer, DDLSConstraintShape>();

	public BlockInfo(String name, byte[] data) throws InvalidProtocolBufferException
	{
		this.name = name;
		NavMapDataContent.NavMapData mapData = NavMapDataContent.NavMapData.parseFrom(data);
		numBlocksX = mapData.getNumBlocksX();
		numBlocksY = mapData.getNumBlocksY();

		{
			expMultiPolys = new ExpMultiPoly[0];
		}

		{
			pkablePolies = new Poly[mapData.getPkablePolyCount()];
			for(int idx = 0; idx < mapData.getPkablePolyCount(); idx++) {
				pkablePolies[idx] = new Poly(mapData.getPkablePoly(idx).getPointList());
			}
		}

		{
			stallGrids = new LongValueIntHashMap();
			// 各个摊位的信息
			for(NavMapDataContent.NavMapData.StallPolygonProto tradePolygonProto : mapData.getStallPolyList())
			{
				Poly poly = new Poly(tradePolygonProto.getPoly().getPointList());
				for(NavMapDataContent.NavMapData.StallPolygonProto.StallPolyGridProto stallPolyGridProto : tradePolygonProto.getGridsList())
				{
					// Each grid point must lie inside its own stall polygon, and each grid id may
					// appear only once across all stall polygons; the position is packed with x in
					// the high int and y in the low int, which is how isTooFarToStall unpacks it.
					Assert.checkArgument(poly.isPointInside(stallPolyGridProto.getX(), stallPolyGridProto.getY()),
							"%s 中存在摆摊区的点不在摆摊区内! %s", this, stallPolyGridProto);
					Assert.checkArgument(!stallGrids.containsKey(stallPolyGridProto.getId()),
							"%s 存在多个相同的摆摊区id!%s", this, stallPolyGridProto);
					stallGrids.put(stallPolyGridProto.getId(), PathUtils.int2Long(stallPolyGridProto.getX(), stallPolyGridProto.getY()));
				}
			}
		}
		{
			// 交易格子的宽度
			this.stallGridLength = mapData.getStallGridLength();
			Assert.checkArgument(stallGridLength > 0, "%s 的交易格子的宽度(trade_grid_length)必须>0!%s", this, stallGridLength);
		}
		{
			safePolies = new Poly[mapData.getSafePolyCount()];
			for(int idx = 0; idx < mapData.getSafePolyCount(); idx++)
			{
				this.safePolies[idx] = new Poly(mapData.getSafePoly(idx).getPointList());
			}
		}

		{
			// 技能禁区
			spellLimitPolies = new SpellLimitPoly[mapData.getSpellLimitPolyCount()];
			for(int idx = 0; idx < mapData.getSpellLimitPolyCount(); idx++)
			{
				this.spellLimitPolies[idx] = new SpellLimitPoly(mapData.getSpellLimitPoly(idx));
			}
		}

		parentWalkablePoly = new WalkablePoly(mapData.getWalkablePoly());
		// 构建寻路网格
		mesh = DDLSRectMeshFactory.buildRectangle(numBlocksX, numBlocksY);
		insertPolygon(parentWalkablePoly);
	}

	/**
	 * 是否能PK
	 */
	public boolean isPkable(int x, int y)
	{
		return (Poly.locatePolygon(pkablePolies, x, y) != null);
	}

	/**
	 * 是否有摊位
	 */
	public boolean hasStallGrid(int gridId) { return stallGrids.containsKey(gridId); }

	/**
	 * 是否距离摊位太远
	 */
	public boolean isTooFarToStall(int gridId, int x, int y, int radius)
	{
		Long pos = stallGrids.get(gridId);
		// A missing id or a negative packed value counts as too far.
		if (pos == null || pos.longValue() < 0L) {
			return true;
		}
		// 获取摊位坐标
		int posX = PathUtils.getHighInt(pos);
		int posY = PathUtils.getLowInt(pos);
		// Distance is checked per axis, so the allowed area is a square: for a stall at (100,
		// 100), radius 5 and a player at (104, 106), disX is 4 but disY is 6, so the result is too
		// far.
		int disX = Math.abs(posX - x);
		if (disX > radius) {
			return true;
		}
		int disY = Math.abs(posY - y);
		return disY > radius;
	}

	public boolean isSafe(int x, int y) {
		return Poly.locatePolygon(safePolies, x, y) != null;
	}

	public boolean isSpellLimit(int x, int y, int spellType) {
		SpellLimitPoly poly = Poly.locatePolygon(spellLimitPolies, x, y);
		if(poly == null) {
			return false;
		}
		else {
			return poly.isSpellLimit(spellType);
		}
	}

	/**
	 * 获得经验转换倍率
	 */
	public int getExpMulti(int x, int y) {
		ExpMultiPoly poly = Poly.locatePolygon(expMultiPolys, x, y);
		if(poly != null) {
			return poly.multi;
		}
		else {
			return 0;
		}
	}

	public boolean isWalkable(int x, int y)
	{
		return isWalkable(x, y, GRID_PIXEL);
	}

	public boolean isWalkable(int x, int y, int gridSize)
	{
		meshLock.readLock().lock();
		try {
			// True only when the point lies inside the walkable polygon tree and a circle of
			// radius gridSize around it touches no mesh constraint, static or dynamic.
			return parentWalkablePoly.isWalkable(x, y)
					&& !DDLSGeom2D.isCircleIntersectingAnyConstraint(x, y, gridSize, mesh);
		} finally {
			meshLock.readLock().unlock();
		}
	}

	public boolean isWalkable(int x, int y, boolean strict)
	{
		// Strict mode tests a zero-radius circle, so points near obstacles that the default
		// GRID_PIXEL check rejects can still pass.
		if (strict) {
			return isWalkable(x, y, 0);
		} else {
			return isWalkable(x, y);
		}
	}

	/**
	 * Collects where the segment crosses the non-walkable polygons in the walkable tree, sorted by
	 * distance from start (all the points lie on the one segment, so |dx| + |dy| orders them).
	 */
	public List<IntPoint> getSegmentIntersect(final IntPoint start, final IntPoint end)
	{
		List<IntPoint> allPoint = new ArrayList<IntPoint>();
		getSegmentIntersect(start, end, parentWalkablePoly, allPoint);
		// 离起点最近的放在最前面
		if (null != allPoint) {
			allPoint.sort(new Comparator<IntPoint>() {
				@Override
				public int compare(IntPoint o1, IntPoint o2) {
					int dx1 = Math.abs(o1.x - start.x) + Math.abs(o1.y - start.y);
					int dx2 = Math.abs(o2.x - start.x) + Math.abs(o2.y - start.y);
					return dx1 - dx2;
				}
			});
		}
		return allPoint;
	}

	/**
	 * Returns the intersection closest to start, or null when the segment crosses no non-walkable
	 * polygon.
	 */
	public IntPoint getNearestStartSegmentIntersect(final IntPoint start, final IntPoint end)
	{
		List<IntPoint> allPoint = getSegmentIntersect(start, end);
		if (null != allPoint && allPoint.size() > 0) {
			return allPoint.get(0);
		}
		return null;
	}

	private void getSegmentIntersect(IntPoint start, IntPoint end, WalkablePoly polygon, List<IntPoint> rs)
	{
		// Intersections come only from polygons flagged non-walkable, but the walk still descends
		// into every child, so non-walkable holes nested inside walkable polygons are reached too.
		if (!polygon.isWalkable) {
			List<IntPoint> points = PolyUtil.getSegmentIntersect(start, end, polygon);
			if (null != points) {
				rs.addAll(points);
			}
		}
		WalkablePoly[] subPolygons = polygon.getSubPoly();
		for (WalkablePoly subPoly : subPolygons) {
			getSegmentIntersect(start, end, subPoly, rs);
		}
	}

	/**
	 * Each thread creates its own DDLSPathFinder on its first current() call, so concurrent
	 * searches on the shared mesh never share finder state.
	 */
	private static final ThreadLocal<DDLSPathFinder> localFinder = new ThreadLocal<DDLSPathFinder>() {
		protected DDLSPathFinder initialValue()
		{
			return new DDLSPathFinder();
		}
	};

	private static final int retryTime = 3;

	public static DDLSPathFinder current()
	{
		return localFinder.get();
	}

	public LongArrayList searchPath(int startX, int startY, int endX, int endY, int radius)
	{
		assert (startX != endX || startY != endY);
		// Both ends get the zero-radius strict test, and either one failing returns null before
		// any search.
		if (!isWalkable(startX, startY, true)) {
			return null;
		}
		if (!isWalkable(endX, endY, true)) {
			return null;
		}
		// The lock is held for the whole search, so a dynamic block cannot change the mesh partway
		// through; any Throwable from the finder is logged with the inputs and becomes a null
		// result, the same value an unwalkable end gives.
		meshLock.readLock().lock();
		try {
			return current().searchPath(startX, startY, endX, endY, radius, mesh);
		} catch (Throwable t) {
			logger.error(this + " BlockInfo.searchPath() 报错!" + startX + "-" + startY + "-" + endX + "-" + endY + "-" + radius + ", " + t);
			return null;
		} finally {
			meshLock.readLock().unlock();
		}
	}

	private void insertPolygon(WalkablePoly parentPoly)
	{
		mesh.insertConstraintPolygon(parentPoly);
		for (WalkablePoly subPoly : parentPoly.getSubPoly()) {
			insertPolygon(subPoly);
		}
	}

	/**
	 * Synchronized together with delDynamicBlock so that the id map and the mesh change as one
	 * step; the write lock keeps searches and walkability checks off the mesh while it changes.
	 * A duplicate id throws before the mesh is touched.
	 */
	public synchronized void addDynamicBlock(int id, Poly poly)
	{
		if (null != dynamicBlock.get(id)) {
			throw new IllegalArgumentException("this dynamicBlockId:" + id + " is already exists");
		}
		DDLSConstraintShape shape;
		meshLock.writeLock().lock();
		try {
			shape = mesh.insertConstraintPolygon(poly);
		} finally {
			meshLock.writeLock().unlock();
		}
		dynamicBlock.put(id, shape);
	}

	public synchronized void delDynamicBlock(int id)
	{
		// Removing from the map first means an unknown or already removed id returns without
		// taking the write lock.
		DDLSConstraintShape shape = dynamicBlock.remove(id);
		if (null == shape) {
			return;
		}
		meshLock.writeLock().lock();
		try {
			mesh.deleteConstraintShape(shape);
		} finally {
			meshLock.writeLock().unlock();
		}
	}

	/**
	 * 获得aroundX和aroundY为中心，random为半径的正方形边界内随机一个可走坐标,
	 * 多次尝试都不可走时返回中心坐标
	 */
	public long getRandomMovablePointAroundPoint(int aroundX, int aroundY, int random)
	{
		// The bounds are clamped to the map, with max one past the last cell: for a centre of (2,
		// 5), random 3 and numBlocksX 6, minX = max(-1, 0) = 0 and maxX = min(6, 6) = 6, giving an
		// x span of 6.
		int minX = Math.max(aroundX - random, 0);
		int minY = Math.max(aroundY - random, 0);
		int maxX = Math.min(aroundX + random + 1, numBlocksX);
		int maxY = Math.min(aroundY + random + 1, numBlocksY);

		for (int i = 0; i < retryTime; i++)
		{
			int destinationX = minX + RandomNumber.getRate(maxX - minX);
			int destinationY = minY + RandomNumber.getRate(maxY - minY);
			if (this.isWalkable(destinationX, destinationY))
			{
				return PathUtils.int2Long(destinationX, destinationY);
			}
		}
		// After retryTime failed picks the centre is returned without any walkability check.
		return PathUtils.int2Long(aroundX, aroundY);
	}


	public DDLSMesh getMesh()
	{
		return mesh;
	}

	public String toString()
	{
		return "地图块: " + name;
	}

}
