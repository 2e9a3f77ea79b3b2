/*
 * Base for the text shown for a setting value; each subclass decides how getSummary builds that
 * text.
 */
package app.settings;

public abstract class SettingSummary {
	public abstract String getSummary();
}
