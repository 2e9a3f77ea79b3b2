package app.index.store;

/**
 * All words of one length. Word ids run from startId ((length - 1) * 100000) to endId, and data
 * holds the words back to back, length bytes each.
 */
public class IndexLine
{
	public int length;
	public int count;
	/**
	 * Starts as the entry count; WordIndex2.buildIndex reuses it as a counter.
	 */
	public int total;
	public int startId;
	public int endId;
	public byte[] data;
	/**
	 * One foreign-letter flag per word (1 or 2: the spelling variant that leaves it out; 10: never
	 * used); null when the dictionary is not supported.
	 */
	public byte[] flags;
	public byte[] keyFlags;
	public byte[] minLevels;
	public short[] hashes;
	public int[] offsets;
	public int[] items;
	public int[] counts;
	public ExceptionTable exceptions;
	/**
	 * Entries read by the second loading step.
	 */
	public int loaded;

	public IndexLine(int length, int count, int startId, int endId)
	{
		this.length = length;
		this.count = count;
		this.total = count;
		this.startId = startId;
		this.endId = endId;
	}
}
