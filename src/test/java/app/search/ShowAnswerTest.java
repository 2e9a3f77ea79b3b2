package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.dictionary.Dictionary;
import app.dictionary.DictionaryManager;
import app.generator.GridBridge;
import app.lists.SolverChange;
import app.screen.AdRequestHelper;
import com.havos.androidutil.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Crossword help's "show answer": the clue records come in the shared archive's slice, whose
 * rule bytes the language archive gives (0x20: the answer is the record's name).
 */
@RunWith(RobolectricTestRunner.class)
public class ShowAnswerTest {

    @Test
    public void showAnswerGivesTheRecordsWord() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("appId", 1).putExtra("filtered", false);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        for (int i = 0; i < 200 && DictionaryManager.getInstance().getCurrent() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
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
