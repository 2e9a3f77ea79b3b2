/*
 * Builds the shared eleven-entry codes array on the first initCodes call; later calls return
 * early, and index 0 stays zero.
 */
package app.clues;

public class CodeTable {
	public static void initCodes() {
		if (codes != null) {
			return;
		}
		
		codes = new int[11];
		codes[1] = 22;
		codes[2] = 22;
		codes[3] = 21;
		codes[4] = 11;
		codes[6] = 3;
		codes[5] = 3;
		codes[7] = 6;
		codes[8] = 6;
		codes[9] = 3;
		codes[10] = 6;
	}
	
	public static int[] codes; 
}
