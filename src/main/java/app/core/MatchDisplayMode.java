/*
 * Enum with two values, DIRECT and SHOW_MATCHES, and no behavior of its own.
 */
package app.core;

public enum MatchDisplayMode
{
	DIRECT, 
	
	SHOW_MATCHES
}
