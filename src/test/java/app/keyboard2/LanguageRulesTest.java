package app.keyboard2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;

public class LanguageRulesTest {
    @Test
    public void slovakFrequencyOrderHoldsEveryLetterOfItsByteMapAndRanks() {
        Dictionary slovak = new SlovakLanguage();
        String order = slovak.lowerFrequencyOrder();
        // Encoding the order gives exactly the byte map, so the order holds every letter of the
        // map, in the map's sequence.
        assertArrayEquals(slovak.byteMap(), slovak.encode(order));
        for (int i = 0; i < order.length(); i++) {
            // Rank i is the position in the alphabet of the order's i-th letter.
            assertEquals(slovak.alphabet().indexOf(order.charAt(i)), slovak.ranks()[i]);
        }
    }

    @Test
    public void wordsSortByTheLanguagesAlphabetAndPrefixesFirst() {
        Dictionary slovak = new SlovakLanguage();
        // á sorts before b by the Slovak alphabet, a prefix sorts before the longer word, and
        // equal words compare as 0.
        assertTrue(slovak.compareHashes(slovak.encode("\u00e1no"), slovak.encode("byt")) < 0);
        assertTrue(slovak.compareHashes(slovak.encode("pes"), slovak.encode("pesok")) < 0);
        assertEquals(0, slovak.compareHashes(slovak.encode("pes"), slovak.encode("pes")));
    }

    @Test
    public void turkishDottedAndDotlessIKeepTheirOwnCase() {
        Dictionary turkish = new TurkishLayout();
        assertEquals('\u0130', turkish.toUpperChar('i'));
        assertEquals('\u0131', turkish.toLowerChar('I'));
        // Dotless ı uppercases to plain I, and ş uppercases to Ş.
        assertEquals("KI\u015e", turkish.upperCaseText("k\u0131\u015f"));
        assertEquals("k\u0131\u015f", turkish.decode(turkish.encode("k\u0131\u015f")));
    }

    @Test
    public void keyboardAndGridLettersKeepTheirPlainIOnATurkishPhone() {
        Locale phone = Locale.getDefault();
        // Under a Turkish default, String.toUpperCase would turn i into İ, so the letters and the
        // German text must not depend on the phone's locale. The finally block restores the
        // default for the tests that follow.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals("ETAOINSHRDLCUMWFGYPBVKJXQZ", new Dictionary().getLetters());
            assertEquals("I", new GermanLanguage().upperCaseText("i"));
        } finally {
            Locale.setDefault(phone);
        }
    }

    @Test
    public void germanSharpSStaysOneLetterAndPlaceNamesTakeEr() {
        Dictionary german = new GermanLanguage();
        // ß stays one letter. String.toUpperCase would give "STRASSE", which has 7 letters.
        assertEquals(6, german.upperCaseText("stra\u00dfe").length());
        StringBuilder name = new StringBuilder();
        // The place name takes "er", then a space and the second word.
        german.appendName(name, "Berlin", "Mauer", 0, true);
        assertEquals("Berliner Mauer", name.toString());
    }

    @Test
    public void mappedDecodeTakesThePageBytesAndCapitalizes() {
        Dictionary english = new Dictionary();
        byte[] data = english.encode("xcat");
        // Offset 1 and length 3 skip the x and cover "cat". The page gives one byte for each
        // decoded letter: 0 keeps the word's letter and 'u' replaces the a, and true capitalizes
        // the first letter, giving "Cut".
        assertEquals("Cut", english.decodeMapped(data, 1, 3, new byte[] { 0, 'u', 0 }, true));
        // A plain decode of the same slice still gives "cat".
        assertEquals("cat", english.decode(data, 1, 3));
    }
}
