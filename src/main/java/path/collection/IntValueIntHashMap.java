/*
 * A HashMap from Integer to Integer whose lookups fill in absent or null-mapped keys: get(Object)
 * gives 0 and get(int, Integer) gives the caller's default.
 */
package path.collection;

import java.util.HashMap;

public class IntValueIntHashMap extends HashMap<Integer, Integer> {

	public IntValueIntHashMap(){

	}
	
	public IntValueIntHashMap(int initialCapacity){
		super(initialCapacity);
	}

	/**
	 * key不存在时返回0。
	 */
	public Integer get(Object key){
		Integer value=super.get(key);
		return null==value?0:value.intValue();
	}
	
	public Integer get(int index, Integer dValue) {
		Integer val = super.get(index);
		if( null==val ) {
			return dValue;
		}
		
		return val;
	}
	 
}
