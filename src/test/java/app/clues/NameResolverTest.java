package app.clues;

import static org.junit.Assert.assertEquals;

import app.catalog.GameCatalog;
import app.dictionary.Dictionary;
import app.dictionary.EnglishAsset;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

/** Clue text from the phrase templates: which record text goes in which place, years, own tables. */
public class NameResolverTest {

    @Test
    public void aLinkedRecordFillsItsTemplateAfterTheRecordsOwnDescription() throws Exception {
        Dictionary english = EnglishAsset.load();
        NameResolver resolver = new NameResolver(english);
        ClueContext ctx = new ClueContext();
        ctx.resources = english;
        // "starred in %1" takes the linked name alone
        assertEquals("starred in Heat", resolver.renderLinked(null, 57, 47, "Heat", null, 8, 8191, 8191, 0, null, "film", ctx));
        // "%1 starring %2": the description, with its year through template 8, then the linked name
        assertEquals("1999 thriller film starring Ann",
                resolver.renderLinked(null, 57, 14, "Ann", null, 8, 1999, 8191, 0, "thriller", "film", ctx));
        // no link: template 13 puts the year last, and years before 0 are BC
        assertEquals("film released in 44 BC", resolver.renderPlain(null, 57, null, 13, -44, 8191, 0, null, "film", false, ctx));
        assertEquals("Dusk, film", resolver.renderPlain(null, 57, "Dusk", 13, 8191, 8191, 0, null, "film", false, ctx));
    }

    @Test
    public void aDictionaryWithItsOwnTemplatesIsRenderedWithThem() throws Exception {
        Dictionary english = EnglishAsset.load();
        Dictionary other = new Dictionary(GameCatalog.getSelectedApp());
        NameResolver.applyTemplates(other, new String[] { "%2 von %1" });
        ArrayList<String> args = new ArrayList<String>(Arrays.asList("Lied", "Queen"));
        assertEquals("Queen von Lied", new NameResolver(other).renderTemplate(1, args, null));
        assertEquals("Lied by Queen", new NameResolver(english).renderTemplate(35, args, null));
    }
}
