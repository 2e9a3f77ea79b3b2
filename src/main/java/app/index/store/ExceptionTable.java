/*
 * Maps a word's position to a small number. Values below 255 take one byte per entry, and larger
 * ones go in a sorted side table of positions paired with 16-bit values. getValue first subtracts
 * the base given to the constructor, so positions are relative to the start of one word section.
 */
package app.index.store;

import java.util.Arrays;

public class ExceptionTable
{
	private int base;
	private byte[] bytes;
	private short[] shortValues;
	private int[] indexes;
	
	public ExceptionTable(int i)
	{
		 this.base= i;
	}
	
	public int getValue(int wordIndex)
	{
		int wordExceptionIndex = wordIndex-base;
		
		boolean multi = true;
		
		boolean hasBytes = false;
		
		int val = 0;
		
		if(bytes != null)
		{
			if(wordExceptionIndex < bytes.length)
			{
				val = bytes[wordExceptionIndex]&0xFF;
				
				hasBytes = true;
				
				// A byte of 255, a position past the byte array, or no byte array at all falls
				// through to the binary search below. indexes must be sorted ascending, and a miss
				// returns 0.
				if(val < 255)
				multi  = false;
				
			}
		}
		

		int index = -1;
		
		// a byte value of 255 means the value is stored in the short table
		if(multi)
		{	
			if(indexes != null)
			index = Arrays.binarySearch(indexes, wordExceptionIndex);
			
			if(index >= 0)
			{
				return shortValues[index]&0xFFFF;
			}
			
			val = 0;
		}
		
		if(hasBytes && multi)
		{
			System.out.println("PANIC: Exception expected but not found for wordIndex: " + wordIndex);
		}
		
		return val;
		
	}

	public short[] getShortValues() {
		return shortValues;
	}

	public int[] getIndexes() {
		return indexes;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setShortValues(short[] shortValues) {
		this.shortValues = shortValues;
	}

	public void setIndexes(int[] indexes) {
		this.indexes = indexes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}
	
	
	
}
