/*
 * Tests small collection types, 2D point and matrix arithmetic, and packing two ints into one
 * long, comparing each result with a hand-computed value.
 */
package path.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import path.collection.IntArrayList;
import path.collection.IntValueIntHashMap;
import path.collection.LongArrayList;
import path.data.math.DDLSMatrix2D;
import path.data.math.DDLSPoint2D;

public class SmallHelpersTest {

    @Test
    public void collections() {
        IntArrayList ints = new IntArrayList();
        ints.add(3);
        ints.add(4);
        // set overwrites index 0 in place, so the list becomes 5, 4 instead of growing.
        ints.set(0, 5);
        assertArrayEquals(new int[]{5, 4}, ints.toArray());
        LongArrayList longs = new LongArrayList(2);
        longs.add(7L);
        longs.add(8L);
        // remove(0) removes by index, so 7 goes and 8 stays.
        longs.remove(0);
        assertArrayEquals(new long[]{8L}, longs.toArray());

        IntValueIntHashMap map = new IntValueIntHashMap();
        map.put(1, 10);
        assertEquals(10, (int) map.get(1));
        // A missing key is expected to read as 0, while the two-argument get returns the given
        // default.
        assertEquals(0, (int) map.get(2));
        assertEquals(-1, (int) map.get(2, -1));
    }

    @Test
    public void pointsAndPacking() {
        DDLSPoint2D point = new DDLSPoint2D(1, 2);
        // a quarter turn, then a move by (10, 20)
        point.transform(new DDLSMatrix2D(0, 1, -1, 0, 10, 20));
        // x = 0*1 + -1*2 + 10 = 8 and y = 1*1 + 0*2 + 20 = 21.
        assertEquals(8, point.x, 1e-9);
        assertEquals(21, point.y, 1e-9);
        point.substract(new DDLSPoint2D(5, 17));
        // (8, 21) minus (5, 17) leaves (3, 4), whose length is 5.
        assertEquals(5, point.getLength(), 1e-9);
        point.normalize();
        assertEquals(1, point.distanceTo(new DDLSPoint2D(0, 0)), 1e-9);

        // Both halves are negative, so the sign of one must not spill into the other when
        // unpacked.
        long packed = PathUtils.int2Long(-3, -70000);
        assertEquals(-3, PathUtils.getHighInt(packed));
        assertEquals(-70000, PathUtils.getLowInt(packed));
        // Even with MIN_VALUE in the high half, the low half must come back as MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, PathUtils.getLowInt(PathUtils.int2Long(Integer.MIN_VALUE, Integer.MAX_VALUE)));
    }
}
