package com.havos.base.message;

/**
 * Thrown when a protocol message cannot be read or written.
 */
public class MSException extends Exception {
}
