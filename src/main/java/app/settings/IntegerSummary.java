/*
 * Summary holding an int shown as its decimal text, e.g. 42 gives "42" and -7 gives "-7".
 */
package app.settings;

public class IntegerSummary extends SettingSummary {
	
	private int value;
	
	public IntegerSummary(int value) {
		this.value = value;
	}

	@Override
	public String getSummary() {
		return Integer.toString(value);
	}
	
}
