/*
 * Mutable integer x/y pair whose public fields the constructor sets.
 */
package app.keyboard;

public class Point3 {
	public int x;
	public int y;

	public Point3(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
