/*
 * Builds a small navigation map in memory, loads it into a BlockInfo and prints the answer to each
 * query the block offers. The map is a walkable square from 50 to 950 with a non-walkable hole
 * from (400, 300) to (600, 700), plus pk, safe, spell-limit and stall polygons. It then finds
 * paths with and without a dynamic block and passes the mesh and two of the paths to
 * DDLSBitmapMeshFactory.test03. Each query takes points picked to fall inside or outside one
 * polygon, so the output can be checked by eye.
 */
import java.util.ArrayList;

import org.apache.log4j.BasicConfigurator;

import path.block.BlockInfo;
import path.collection.LongArrayList;
import path.factories.DDLSBitmapMeshFactory;
import path.point.IntPoint;
import path.polygon.Poly;
import path.protobuf.NavMapDataContent.NavMapData;
import path.util.PathUtils;

/**
 * Builds a 1000 x 1000 map block, asks it every question the library answers and writes its
 * mesh with the paths found to 0.jpg.
 */
public class MapExample {

    public static void main(String[] args) throws Exception {
        // log4j console output for anything the library logs.
        BasicConfigurator.configure();

        // The hole is a sub-polygon of the walkable polygon, with isWalkable false.
        NavMapData.WalkablePolygonData hole = NavMapData.WalkablePolygonData.newBuilder()
                .addAllPoint(points(400, 300, 600, 300, 600, 700, 400, 700)).setIsWalkable(false).build();
        // The four regions split the 1000 x 1000 area into quarters: pk is the lower left, safe is
        // the upper right, and spell limit is the upper left, where spell type 3 is exempt.
        NavMapData data = NavMapData.newBuilder()
                .setNumBlocksX(1000).setNumBlocksY(1000).setStallGridLength(32)
                .setWalkablePoly(NavMapData.WalkablePolygonData.newBuilder()
                        .addAllPoint(points(50, 50, 950, 50, 950, 950, 50, 950)).setIsWalkable(true).addSubPoly(hole))
                .addPkablePoly(polygon(0, 0, 500, 0, 500, 500, 0, 500))
                .addSafePoly(polygon(500, 500, 1000, 500, 1000, 1000, 500, 1000))
                .addSpellLimitPoly(NavMapData.SpellLimitPolygonProto.newBuilder()
                        .setPoly(polygon(0, 500, 500, 500, 500, 1000, 0, 1000)).addUnlimitSpellType(3))
                .addStallPoly(NavMapData.StallPolygonProto.newBuilder()
                        .setPoly(polygon(700, 100, 900, 100, 900, 200, 700, 200))
                        .addGrids(NavMapData.StallPolygonProto.StallPolyGridProto.newBuilder().setId(1).setX(750).setY(150))
                        .addGrids(NavMapData.StallPolygonProto.StallPolyGridProto.newBuilder().setId(2).setX(850).setY(150)))
                .build();

        // The block is read from the serialized protobuf bytes, the same form a map file would
        // hold.
        BlockInfo block = new BlockInfo("example", data.toByteArray());
        System.out.println(block);
        System.out.println("isPkable(100, 100) = " + block.isPkable(100, 100) + ", isPkable(900, 900) = " + block.isPkable(900, 900));
        System.out.println("isSafe(900, 900) = " + block.isSafe(900, 900) + ", isSafe(100, 100) = " + block.isSafe(100, 100));
        // (100, 900) lies in the spell-limit quarter and (100, 100) does not, so the three calls
        // compare spell type 1, the exempt type 3, and a point outside.
        System.out.println("isSpellLimit(100, 900, 1) = " + block.isSpellLimit(100, 900, 1)
                + ", isSpellLimit(100, 900, 3) = " + block.isSpellLimit(100, 900, 3)
                + ", isSpellLimit(100, 100, 1) = " + block.isSpellLimit(100, 100, 1));
        System.out.println("getExpMulti(100, 100) = " + block.getExpMulti(100, 100));
        System.out.println("hasStallGrid(1) = " + block.hasStallGrid(1) + ", hasStallGrid(3) = " + block.hasStallGrid(3));
        // Grid 1 is at (750, 150). (760, 160) is about 14.1 away from it and (850, 150) is 100
        // away, checked against a limit of 32.
        System.out.println("isTooFarToStall(1, 760, 160, 32) = " + block.isTooFarToStall(1, 760, 160, 32)
                + ", isTooFarToStall(1, 850, 150, 32) = " + block.isTooFarToStall(1, 850, 150, 32));
        // (500, 500) is inside the hole and (380, 500) is 20 left of its edge at x = 400, so the
        // last three calls compare the point with no radius, with radius 10, and with the boolean
        // flag.
        System.out.println("isWalkable(200, 200) = " + block.isWalkable(200, 200)
                + ", isWalkable(500, 500) = " + block.isWalkable(500, 500)
                + ", isWalkable(380, 500) = " + block.isWalkable(380, 500)
                + ", isWalkable(380, 500, 10) = " + block.isWalkable(380, 500, 10)
                + ", isWalkable(380, 500, true) = " + block.isWalkable(380, 500, true));
        // The segment along y = 500 enters the hole at x = 400 and leaves it at x = 600.
        IntPoint nearest = block.getNearestStartSegmentIntersect(new IntPoint(100, 500), new IntPoint(900, 500));
        System.out.println("getSegmentIntersect((100, 500), (900, 500)) = "
                + toString(block.getSegmentIntersect(new IntPoint(100, 500), new IntPoint(900, 500)))
                + ", nearest (" + nearest.x + ", " + nearest.y + ")");

        // Only the first two paths are kept here, so the path found after deleting the block is
        // printed but not drawn.
        ArrayList<LongArrayList> paths = new ArrayList<>();
        // A straight line at y = 450 would cross the hole, so the path has to go round it above or
        // below.
        paths.add(block.searchPath(100, 450, 900, 450, 10));
        System.out.println("path round the hole: " + toString(paths.get(0)));
        // The block covers x 480 to 520 and y 40 to 310. That reaches past the walkable edge at y
        // = 50 and into the hole's top at y = 300, so it closes the gap above the hole and the
        // next path must go below.
        block.addDynamicBlock(1, new Poly(new int[]{480, 40, 520, 40, 520, 310, 480, 310}));
        System.out.println("isWalkable(500, 200) with the dynamic block = " + block.isWalkable(500, 200));
        paths.add(block.searchPath(100, 450, 900, 450, 10));
        System.out.println("path with the dynamic block: " + toString(paths.get(1)));
        block.delDynamicBlock(1);
        System.out.println("path after deleting it: " + toString(block.searchPath(100, 450, 900, 450, 10)));
        // The point comes back packed in a long: the high int is printed as x and the low int as
        // y.
        long point = block.getRandomMovablePointAroundPoint(200, 200, 50);
        System.out.println("random movable point around (200, 200): (" + PathUtils.getHighInt(point) + ", " + PathUtils.getLowInt(point) + ")");

        DDLSBitmapMeshFactory.test03(block.getMesh(), paths);
        System.out.println("mesh and paths written to 0.jpg");
    }

    /**
     * Boxes the varargs into the ArrayList that the protobuf addAllPoint calls take, as flat x, y
     * pairs.
     */
    private static ArrayList<Integer> points(int... values) {
        ArrayList<Integer> list = new ArrayList<>();
        for (int value : values) {
            list.add(value);
        }
        return list;
    }

    private static NavMapData.PolygonProto polygon(int... values) {
        return NavMapData.PolygonProto.newBuilder().addAllPoint(points(values)).build();
    }

    /**
     * Prints each packed point as (high int, low int), the same order in which searchPath packs x
     * and y.
     */
    private static String toString(LongArrayList path) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < path.size(); i++) {
            sb.append('(').append(PathUtils.getHighInt(path.get(i))).append(", ").append(PathUtils.getLowInt(path.get(i))).append(") ");
        }
        return sb.toString();
    }

    private static String toString(java.util.List<IntPoint> points) {
        StringBuilder sb = new StringBuilder();
        for (IntPoint p : points) {
            sb.append('(').append(p.x).append(", ").append(p.y).append(") ");
        }
        return sb.toString();
    }
}
