/*
 * A plain HashMap with Integer keys and Long values that adds no members.
 */
package path.collection;

import java.util.HashMap;

public class LongValueIntHashMap extends HashMap<Integer, Long> {
}
