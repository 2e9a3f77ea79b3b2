package app.clues;

/**
 * A record whose clue text is its own phrasing (the modifier) rather than a description built
 * from its kind.
 */
public abstract class ConditionalClue extends Clue {
}
