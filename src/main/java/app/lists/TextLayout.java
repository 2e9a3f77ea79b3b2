/*
 * Two layout values: one string or two strings.
 */
package app.lists;

public enum TextLayout {
   ONESTRING,
   TWOSTRING;
}
