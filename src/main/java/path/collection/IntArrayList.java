/*
 * Wraps an ArrayList of boxed Integers behind add, set, get, remove, clear and size; toArray
 * copies the elements into a new int array, and a null element makes it throw NullPointerException
 * when unboxed.
 */
package path.collection;

import java.util.ArrayList;

public class IntArrayList {

	private ArrayList<Integer> _list=null;
	public IntArrayList(){
		_list= new ArrayList<Integer>();	 
	}
	
	public IntArrayList(int size){
		_list= new ArrayList<Integer>(size);
	}
	
	public void add(Integer value){
		_list.add(value);
	}
	
	public Integer set(int index, Integer value){
		return _list.set(index, value);
	}
	
	public Integer get(int index){
		return _list.get(index);
	}
	
	public Integer remove(int index){
		return _list.remove(index);
	}
	
	public void clear(){
		_list.clear();
	}
	
	public int size(){
		return _list.size();
	}
 	
	public int[] toArray()
	{
		int[] rs = new int[_list.size()];
		Integer[] arr = new Integer[_list.size()];
		_list.toArray(arr);
		int len = _list.size();
		for (int i = 0; i < len; i++) {
			rs[i]=arr[i].intValue();
		}
		return rs ;
	}

}
