package com.havos.word.dictionary.data;

/**
 * Thrown when a dictionary file cannot be read.
 */
public class UnreadableFileException extends Exception {
    public UnreadableFileException(String message) {
        super(message);
    }
}
