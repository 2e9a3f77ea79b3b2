/*
 * Summary that tags an arbitrary value with a SummaryType; its text is always empty, so readers
 * use getType and getValue and cast the value by type.
 */
package app.settings;

public class TypedSummary extends SettingSummary {

	private SummaryType type;
	private Object value;
	
	public TypedSummary(SummaryType type, Object value) {
		this.type = type;
		this.value = value;
	}
	
	@Override
	public String getSummary() {
		return "";
	}
	
	public final SummaryType getType() {
		return type;
	}
	
	public final Object getValue() {
		return value;
	}
	
}
