/*
 * Generic contract that maps a name string to a value of type TYPE.
 */
package app.core2;

public interface Resolver<TYPE> {
    public TYPE resolve(String name);

}
