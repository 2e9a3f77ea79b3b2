package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.dictionary.Dictionary;
import app.dictionary.DictionaryManager;
import app.generator.GridBridge;
import app.lists.SolverChange;
import app.screen.AdRequestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import app.shop.AppDriver;

/**
 * Crossword help's "show answer": the clue records come in the shared archive's slice, whose
 * rule bytes the language archive gives (0x20: the answer is the record's name).
 */
@RunWith(RobolectricTestRunner.class)
public class ShowAnswerTest {

    @Test
    public void showAnswerGivesTheRecordsWord() throws Exception {
        AppDriver.start(1, false);
        Dictionary english = DictionaryManager.getInstance().getCurrent();
        assertNotNull("no dictionary loaded", english);
        GridBridge session = (GridBridge) AdRequestHelper.instance.getConfig();
        // Record 1: the first clue record of the asset, as the help view's answer button passes it.
        String word = english.getReader().getRecord(english, 1).getName();
        SolverChange answer = session.lookupAnswer("CH", "en", 1, null);
        assertNotNull(answer);
        assertEquals(word, answer.name);
        assertEquals(word, answer.value);
    }
}
