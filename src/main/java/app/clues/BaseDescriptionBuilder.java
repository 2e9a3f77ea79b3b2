package app.clues;

/**
 * A record of a work (film, song, album, fictional character) described through the records it
 * links to: generateText picks one of them, and priorityFor tells, for a record that links back,
 * which phrase describes the link.
 */
public abstract class BaseDescriptionBuilder extends Clue {
}
