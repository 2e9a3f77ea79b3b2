/*
 * Store targets that select package names, codes and link formats.
 */
package app.catalog;

public enum StoreType
{
    GOOGLE, 
    AMAZON, 
    APPLE, 
    HAVOS, 
    OTHER;
}
