/*
 * States a word's validity can take; GridWord starts at VALID.
 */
package puzzle;

public enum WordValidity {

	VALID, INVALID, UNKNOWN 
}
