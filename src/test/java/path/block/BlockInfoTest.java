/*
 * Tests BlockInfo maps decoded from protobuf NavMapData bytes, each built through small builders
 * that turn flat x,y int lists into polygons. The tests check loading errors and zone queries.
 * They check walkability near constraints, the ordering of segment intersections, and path search
 * with a body radius. They also cover adding and removing dynamic blocks while other threads
 * search, and random movable points. Paths come back as lists of longs packed by PathUtils, and
 * assertWalkablePath checks them by sampling every segment.
 */
package path.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

import com.google.protobuf.InvalidProtocolBufferException;

import path.collection.LongArrayList;
import path.point.IntPoint;
import path.polygon.Poly;
import path.protobuf.NavMapDataContent.NavMapData;
import path.protobuf.NavMapDataContent.NavMapData.StallPolygonProto.StallPolyGridProto;
import path.protobuf.NavMapDataContent.NavMapData.WalkablePolygonData;
import path.util.Assert;
import path.util.PathUtils;

public class BlockInfoTest {

    /**
     * Boxes the varargs into a List<Integer>, because the generated addAllPoint takes an Iterable
     * of boxed values.
     */
    private static List<Integer> points(int... values) {
        List<Integer> list = new ArrayList<>();
        for (int value : values) {
            list.add(value);
        }
        return list;
    }

    private static NavMapData.PolygonProto polygon(int... values) {
        return NavMapData.PolygonProto.newBuilder().addAllPoint(points(values)).build();
    }

    private static WalkablePolygonData.Builder walkable(boolean isWalkable, int... values) {
        return WalkablePolygonData.newBuilder().setIsWalkable(isWalkable).addAllPoint(points(values));
    }

    private static StallPolyGridProto grid(int id, int x, int y) {
        return StallPolyGridProto.newBuilder().setId(id).setX(x).setY(y).build();
    }

    /**
     * Every test map is 1000 by 1000 blocks with a stall grid length of 32; only the walkable
     * polygon tree differs.
     */
    private static BlockInfo load(WalkablePolygonData.Builder walkablePoly) throws InvalidProtocolBufferException {
        return new BlockInfo("test", NavMapData.newBuilder().setNumBlocksX(1000).setNumBlocksY(1000).setStallGridLength(32)
                .setWalkablePoly(walkablePoly).build().toByteArray());
    }

    /** 可走区域50..950, 中间一个不可走的洞400..600 x 300..700, 洞里一个可走的岛450..550 x 450..550 */
    private static BlockInfo map() throws InvalidProtocolBufferException {
        // addSubPoly nests each child inside its parent, so walkability alternates: outer area
        // walkable, hole not, island walkable again.
        return load(walkable(true, 50, 50, 950, 50, 950, 950, 50, 950)
                .addSubPoly(walkable(false, 400, 300, 600, 300, 600, 700, 400, 700)
                        .addSubPoly(walkable(true, 450, 450, 550, 450, 550, 550, 450, 550))));
    }

    /**
     * Sums the straight distances between consecutive packed points; a path of zero or one point
     * has length 0.
     */
    private static double length(LongArrayList path) {
        double length = 0;
        for (int i = 1; i < path.size(); i++) {
            length += Math.hypot(PathUtils.getHighInt(path.get(i)) - PathUtils.getHighInt(path.get(i - 1)),
                    PathUtils.getLowInt(path.get(i)) - PathUtils.getLowInt(path.get(i - 1)));
        }
        return length;
    }

    /** 路径的起点终点对, 每段上的点都可走 */
    private static void assertWalkablePath(BlockInfo block, LongArrayList path, int startX, int startY, int endX, int endY) {
        assertEquals(PathUtils.int2Long(startX, startY), (long) path.get(0));
        assertEquals(PathUtils.int2Long(endX, endY), (long) path.get(path.size() - 1));
        for (int i = 1; i < path.size(); i++) {
            long from = path.get(i - 1);
            long to = path.get(i);
            // Samples 101 points per segment, steps 0 and 100 being its two ends; integer division
            // truncates the coordinates in between.
            for (int step = 0; step <= 100; step++) {
                int x = PathUtils.getHighInt(from) + (PathUtils.getHighInt(to) - PathUtils.getHighInt(from)) * step / 100;
                int y = PathUtils.getLowInt(from) + (PathUtils.getLowInt(to) - PathUtils.getLowInt(from)) * step / 100;
                // Uses the boolean form with true, which walkableKeepsConstraintsAtADistance shows
                // accepting 380,500 where the two-argument form does not.
                assertTrue(x + "," + y, block.isWalkable(x, y, true));
            }
        }
    }

    @Test
    public void loadRejectsOtherBytesAndLogsStallErrors() throws Exception {
        // A lone zero byte does not parse as NavMapData and must throw at construction.
        assertThrows(InvalidProtocolBufferException.class, () -> new BlockInfo("bad", new byte[]{0}));

        final List<String> errors = new ArrayList<>();
        // Collects only ERROR-level messages so that their count can be checked after loading.
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                if (event.getLevel() == Level.ERROR) {
                    errors.add(event.getRenderedMessage());
                }
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getLogger(Assert.class).addAppender(appender);
        try {
            // Grid id 1 is given twice, grid 2 lies at 500,500 outside the 0..100 stall square,
            // and no stall grid length is set; exactly three ERROR messages are expected from this
            // load.
            NavMapData.StallPolygonProto stall = NavMapData.StallPolygonProto.newBuilder().setPoly(polygon(0, 0, 100, 0, 100, 100, 0, 100))
                    .addGrids(grid(1, 50, 50)).addGrids(grid(1, 60, 60)).addGrids(grid(2, 500, 500)).build();
            new BlockInfo("stalls", NavMapData.newBuilder().setNumBlocksX(1000).setNumBlocksY(1000).addStallPoly(stall)
                    .setWalkablePoly(walkable(true, 0, 0, 1000, 0, 1000, 1000, 0, 1000)).build().toByteArray());
        } finally {
            // Removed in finally so the appender does not keep collecting in later tests.
            Logger.getLogger(Assert.class).removeAppender(appender);
        }
        assertEquals(errors.toString(), 3, errors.size());
    }

    @Test
    public void zonesAndStalls() throws Exception {
        // Quadrants: pkable at the bottom-left, safe at the top-right, a spell limit at the
        // top-left with no exceptions, and one at the bottom-right that exempts type 3.
        BlockInfo block = new BlockInfo("zones", NavMapData.newBuilder().setNumBlocksX(1000).setNumBlocksY(1000).setStallGridLength(32)
                .setWalkablePoly(walkable(true, 0, 0, 1000, 0, 1000, 1000, 0, 1000))
                .addPkablePoly(polygon(0, 0, 500, 0, 500, 500, 0, 500))
                .addSafePoly(polygon(500, 500, 1000, 500, 1000, 1000, 500, 1000))
                .addSpellLimitPoly(NavMapData.SpellLimitPolygonProto.newBuilder().setPoly(polygon(0, 500, 500, 500, 500, 1000, 0, 1000)))
                .addSpellLimitPoly(NavMapData.SpellLimitPolygonProto.newBuilder().setPoly(polygon(500, 0, 1000, 0, 1000, 500, 500, 500))
                        .addUnlimitSpellType(3))
                .addStallPoly(NavMapData.StallPolygonProto.newBuilder().setPoly(polygon(700, 700, 900, 700, 900, 900, 700, 900))
                        .addGrids(grid(1, 800, 800)))
                .build().toByteArray());
        assertTrue(block.isPkable(100, 100));
        assertFalse(block.isPkable(900, 900));
        assertTrue(block.isSafe(900, 900));
        assertFalse(block.isSafe(100, 100));
        // 100,900 lies in the limit with no exempt types, so type 3 is limited; 900,100 limits
        // type 1 but not the exempt type 3; 100,100 is in no spell polygon.
        assertTrue(block.isSpellLimit(100, 900, 3));
        assertTrue(block.isSpellLimit(900, 100, 1));
        assertFalse(block.isSpellLimit(900, 100, 3));
        assertFalse(block.isSpellLimit(100, 100, 1));
        // No experience polygon is given, so the multiplier is expected to be 0.
        assertEquals(0, block.getExpMulti(100, 100));

        assertTrue(block.hasStallGrid(1));
        assertFalse(block.hasStallGrid(2));
        // Grid 2 does not exist, so any position counts as too far.
        assertTrue(block.isTooFarToStall(2, 800, 800, 32));
        // Offsets of exactly 32 on both axes still pass even though the straight distance is about
        // 45; going 33 on either axis fails.
        assertFalse(block.isTooFarToStall(1, 832, 768, 32));
        assertTrue(block.isTooFarToStall(1, 833, 800, 32));
        assertTrue(block.isTooFarToStall(1, 800, 767, 32));
    }

    @Test
    public void walkableKeepsConstraintsAtADistance() throws Exception {
        BlockInfo block = map();
        assertTrue(block.isWalkable(200, 200));
        // 500,350 lies inside the hole and 500,500 on the island within it.
        assertFalse(block.isWalkable(500, 350));
        assertTrue(block.isWalkable(500, 500));
        // 380,500 is 20 left of the hole's side; the two-argument form rejects it while a radius
        // of 10 accepts it.
        assertFalse(block.isWalkable(380, 500));
        assertTrue(block.isWalkable(380, 500, 10));
        assertTrue(block.isWalkable(380, 500, true));
        // 60,500 is 10 inside the outer side at x 50, and the false form rejects it.
        assertFalse(block.isWalkable(60, 500, false));
        // on the walkable polygon's own side: inside the polygon, but on a constraint
        assertFalse(block.isWalkable(50, 500, true));
        assertTrue(block.isWalkable(51, 500, true));
        // 10,500 lies outside the walkable polygon altogether.
        assertFalse(block.isWalkable(10, 500, true));
    }

    @Test
    public void segmentIntersectPutsTheNearestFirst() throws Exception {
        BlockInfo block = map();
        // The line along y 500 from x 900 is expected to give only the hole's sides, 600 first and
        // then 400, not the island's sides at 550 and 450.
        List<IntPoint> points = block.getSegmentIntersect(new IntPoint(900, 500), new IntPoint(100, 500));
        assertEquals(2, points.size());
        assertEquals(600, points.get(0).x);
        assertEquals(400, points.get(1).x);
        // Along y 100 between x 100 and 900 no side is crossed, so there is no nearest point.
        assertNull(block.getNearestStartSegmentIntersect(new IntPoint(100, 100), new IntPoint(900, 100)));

        BlockInfo twoHoles = load(walkable(true, 0, 0, 1000, 0, 1000, 1000, 0, 1000)
                .addSubPoly(walkable(false, 400, 600, 600, 600, 600, 700, 400, 700))
                .addSubPoly(walkable(false, 400, 200, 600, 200, 600, 300, 400, 300)));
        // The far hole is listed first, yet the answer is the lower hole's bottom at y 200, the
        // crossing closest to the start.
        IntPoint nearest = twoHoles.getNearestStartSegmentIntersect(new IntPoint(500, 100), new IntPoint(500, 900));
        assertEquals(500, nearest.x);
        assertEquals(200, nearest.y);
    }

    @Test
    public void searchPathGoesRoundTheHole() throws Exception {
        BlockInfo block = map();
        // The straight line crosses the hole, so the path needs at least one turning point.
        LongArrayList path = block.searchPath(100, 500, 900, 500, 10);
        assertWalkablePath(block, path, 100, 500, 900, 500);
        assertTrue(path.size() > 2);

        // An end on the island gives an empty path because no walkable route joins the areas,
        // while an end inside the hole gives null.
        assertEquals(0, block.searchPath(100, 500, 500, 500, 10).size());
        assertNull(block.searchPath(100, 500, 500, 350, 10));
    }

    @Test
    public void searchPathRefusesAGapNarrowerThanTheBody() throws Exception {
        // The two blocks leave a gap of 20 between y 490 and 510; a radius of 15 cannot pass, a
        // radius of 0 can.
        BlockInfo block = load(walkable(true, 0, 0, 1000, 0, 1000, 1000, 0, 1000)
                .addSubPoly(walkable(false, 400, 0, 600, 0, 600, 490, 400, 490))
                .addSubPoly(walkable(false, 400, 510, 600, 510, 600, 1000, 400, 1000)));
        assertEquals(0, block.searchPath(100, 500, 900, 500, 15).size());
        assertWalkablePath(block, block.searchPath(100, 500, 900, 500, 0), 100, 500, 900, 500);
    }

    @Test
    public void dynamicBlocksAreSeenAndRemoved() throws Exception {
        BlockInfo block = map();
        LongArrayList before = block.searchPath(100, 450, 900, 450, 10);
        // The wall spans y 40..310, overlapping the outer side at 50 and the hole at 300, so the
        // passage below the hole is closed and the path must detour by more than 100.
        Poly wall = new Poly(new int[]{480, 40, 520, 40, 520, 310, 480, 310});
        block.addDynamicBlock(1, wall);
        assertFalse(block.isWalkable(500, 200));
        // Reusing id 1 while it is present must throw.
        assertThrows(IllegalArgumentException.class, () -> block.addDynamicBlock(1, wall));
        LongArrayList around = block.searchPath(100, 450, 900, 450, 10);
        assertWalkablePath(block, around, 100, 450, 900, 450);
        assertTrue(length(around) > length(before) + 100);

        block.delDynamicBlock(1);
        // Deleting id 2, which was never added, is expected to leave the map unchanged without
        // throwing.
        block.delDynamicBlock(2);
        assertTrue(block.isWalkable(500, 200));
        // Once the wall is gone the search must return a path as long as the first one, within
        // 1e-9.
        assertEquals(length(before), length(block.searchPath(100, 450, 900, 450, 10)), 1e-9);
    }

    /**
     * The timeout stops the test if a search and a mesh change ever wait on each other for good.
     */
    @Test(timeout = 60000)
    public void searchesSeeNoHalfChangedMesh() throws Exception {
        BlockInfo block = map();
        LongArrayList expected = block.searchPath(100, 450, 900, 450, 10);
        Thread changer = new Thread(() -> {
            for (int i = 0; i < 2000; i++) {
                // The triangle sits near y 800..900, away from 800,200 and from the path at y 450;
                // i % 50 moves one corner so successive inserts differ.
                block.addDynamicBlock(1, new Poly(new int[]{100 + i % 50, 800, 300, 820, 200, 900}));
                block.delDynamicBlock(1);
            }
        });
        changer.start();
        // Reads run while the other thread inserts and deletes, and any half-changed mesh would
        // show up as a false walkable answer or a different path length.
        while (changer.isAlive()) {
            assertTrue(block.isWalkable(800, 200));
            assertEquals(length(expected), length(block.searchPath(100, 450, 900, 450, 10)), 1e-9);
        }
    }

    @Test
    public void randomMovablePointIsWalkableOrTheCentre() throws Exception {
        BlockInfo block = map();
        for (int i = 0; i < 20; i++) {
            // The result must stay within the 50-wide square around 200,200 and be walkable,
            // unless it is the centre itself.
            long point = block.getRandomMovablePointAroundPoint(200, 200, 50);
            int x = PathUtils.getHighInt(point);
            int y = PathUtils.getLowInt(point);
            assertTrue(Math.abs(x - 200) <= 50 && Math.abs(y - 200) <= 50);
            assertTrue(block.isWalkable(x, y) || point == PathUtils.int2Long(200, 200));
        }
        // Every point within 10 of 500,350 lies inside the hole, so the centre itself comes back.
        assertEquals(PathUtils.int2Long(500, 350), block.getRandomMovablePointAroundPoint(500, 350, 10));
    }
}
