/*
 * A HashMap with Integer keys, built only with an initial capacity.
 */
package path.collection;

import java.util.HashMap;

@SuppressWarnings("serial")
public class IntHashMap<T> extends HashMap<Integer, T> {

	public IntHashMap(int initialCapacity){
		super(initialCapacity);
	}
	 
}
