package app.clues;

/**
 * A record read from the word index; the dictionary's word cache keeps them under this type.
 */
public interface Item {
}
