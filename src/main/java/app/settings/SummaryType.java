/*
 * Kinds of value a TypedSummary can carry: a string, a bitmap name or a generic colour.
 */
package app.settings;

public enum SummaryType {
	STRING,
	BITMAP_NAME,
	GENERIC_COLOR
}
