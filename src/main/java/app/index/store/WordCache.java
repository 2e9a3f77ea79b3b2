/*
 * Memoizes Item objects in a static map keyed only by index, building each on first request
 * through GroupEntry.create with the given dictionary and type.
 */
package app.index.store;

import app.clues.GroupEntry;
import app.clues.Item;
import app.dictionary.Dictionary;

import java.util.HashMap;

public class WordCache
{
	public static HashMap<Integer, Item> cache = new HashMap<Integer, Item>();
	
	public static Item getOrCreate(Dictionary d, int type, int index)
	{
		Item i = cache.get(index);
		if(i != null)
			return i;
		else
		{
			i = GroupEntry.create(d,
					type, index);
			cache.put(index, i);
			return i;
		}
				
	}
}
