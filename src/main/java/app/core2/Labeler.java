/*
 * Contract for deriving a label string from a Storage; one overload also accepts a defaultValue
 * string.
 */
package app.core2;

public interface Labeler {
    public String label(Storage storage);
    public String label( Storage storage, String defaultValue );

}
