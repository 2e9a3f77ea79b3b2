/*
 * Pairs each differing by one letter at the end: added (4), changed (3) or dropped (2).
 */
package app.clues;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WordPairClassifierTest {
    @Test
    public void classifiesPairsByHowMuchTheyShare() {
        assertEquals(4, WordPairClassifier.classifyWordPair("cat", "cats"));
        assertEquals(3, WordPairClassifier.classifyWordPair("card", "cart"));
        assertEquals(2, WordPairClassifier.classifyWordPair("planet", "plane"));
    }
}
