/*
 * Holds one length group of multi-word entries. entryStarts gives each entry's first position in
 * the flat hashes piece array and ends with a sentinel slot. keys, hashCodes, and the offsets and
 * counts of the base chunk are filled by the reader and WordIndex.
 */
package app.index.store;

public class WordStore
{
	public int startIndex;
	public int endIndex;
	public int[] hashes;
	public int numberOfEntries;
	public int totalLength;
	public int[] entryStarts;
	public int[] offsets;
	public int[] counts;
	public int[] keys;
	public short[] hashCodes;
	public int hashCount;
	
	public WordStore(int totalLength, int numberOfEntries, int startIndex, int endIndex) 
	{
		this.totalLength = totalLength;
		this.numberOfEntries = numberOfEntries;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		
	}
	@Override
	public String toString() {
		return "WordStore [totalLength=" + totalLength
				+ ", numberOfEntries=" + numberOfEntries
				+ ", startIndex=" + startIndex + "]";
	}
	
	
	
	
}
