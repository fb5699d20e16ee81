/*
 * Wraps an ArrayList of boxed Longs behind add, set, get, remove, clear and size; toArray copies
 * the elements into a new long array, and a null element makes it throw NullPointerException when
 * unboxed.
 */
package path.collection;

import java.util.ArrayList;

public class LongArrayList {

	private ArrayList<Long> _list=null;
	public LongArrayList(){
		_list= new ArrayList<Long>();	 
	}
	
	public LongArrayList(int size){
		_list= new ArrayList<Long>(size);
	}
	
	public void add(Long value){
		_list.add(value);
	}
	
	public Long set(int index, Long value){
		return _list.set(index, value);
	}
	
	public Long get(int index){
		return _list.get(index);
	}
	
	public Long remove(int index){
		return _list.remove(index);
	}
	
	public void clear(){
		_list.clear();
	}
	
	public int size(){
		return _list.size();
	}
 	
	public long[] toArray()
	{
		long[] rs = new long[_list.size()];
		Long[] arr = new Long[_list.size()];
		_list.toArray(arr);
		int len = _list.size();
		for (int i = 0; i < len; i++) {
			rs[i]=arr[i].longValue();
		}
		return rs ;
	}

}
