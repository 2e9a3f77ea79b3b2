/*
 * Pairs a 16-bit group id with its list of int arrays, eight of them as read by WordDataReader.
 */
package app.index.store;

import java.util.ArrayList;

public class WordGroup
{
	private int id;
	
	private ArrayList<int[]> items = new ArrayList<int[]>();
	
	public WordGroup(int i, ArrayList<int[]> l) {
		id = i;
		items = l;
	}
	
	public final int getId() {
		return id;
	}
	
	public final ArrayList<int[]> getItems() {
		return items;
	}
}
