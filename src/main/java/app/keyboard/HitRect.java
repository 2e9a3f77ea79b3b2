/*
 * Rectangle hit test with half-open edges: left and top are inside, right and bottom are outside.
 */
package app.keyboard;

public class HitRect {
	public int left;
	public int top;
	public int width;
	public int height;

	public boolean contains(int x, int y) {
		return x >= this.left && x < this.left + this.width && y >= this.top && y < this.top + this.height;
	}
}
