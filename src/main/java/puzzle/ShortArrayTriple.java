/*
 * Holds three parallel short arrays of x values, y values and flags, stored as passed in.
 */
package puzzle;

import java.io.Serializable;

public class ShortArrayTriple implements Serializable {

	public ShortArrayTriple(short[] xValues, short[] yValues, short[] flags)
	{
		this.xValues=xValues;
		this.yValues=yValues;
		this.flags=flags;
	}

	public short[] xValues;
	public short[] yValues;
	public short[] flags;
}
