/*
 * Callback contract with one method that decides whether a given string item matches.
 */
package app.catalog;

public interface StringMatcher {
  boolean matches(String item);
}
