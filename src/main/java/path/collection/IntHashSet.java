package path.collection;

import java.util.HashSet;

/**
 * 以 HashMap 实例支持的 Set 接口的实现。此类不保证 set 的迭代顺序；特别是它不保证该顺序恒久不变。此类允许使用 null 元素
 */
public class IntHashSet extends HashSet<Integer> {

	/**
	 * Default capacity and load factor of HashSet.
	 */
	public IntHashSet(){
	}
	
	public IntHashSet(int initialCapacity, float loadFactor){
		super(initialCapacity,loadFactor);
	}
	 
}
