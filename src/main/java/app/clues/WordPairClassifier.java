/*
 * Scores how alike two words are and returns an index into CLASSIFICATION_LABELS. classifyWordPair
 * runs its checks from strongest to weakest: identical, containment, one letter changed or
 * inserted, shared start or ending, prefix or suffix, a long shared substring, then aligned letter
 * runs. The first check that passes decides the result. longestCommonSubstring and
 * countMatchingChars are stateless helpers for the last two checks.
 */
package app.clues;

public class WordPairClassifier {
    // Offset pairs (into first word, into second word) tried in turn to realign after a mismatch
    private static int[] OFFSET_PAIRS = {
        0, 0,
        1, 0,
        0, 1,
        1, 1,
        2, 0,
        2, 1,
        0, 2,
        1, 2,
        2, 2
    };

    // Counts letters matched in runs of at least two, letting either word skip up to two letters;
    // words of six or more letters whose longest run is only two letters count as nothing
    public static int countMatchingChars(String s1, String s2) {
        int i1 = 0;
        int i2 = 0;
        int offsetIdx = 0;
        int matches = 0;
        int maxMatches = 0;
        int chunkMatches = 0;

        while (i1 < s1.length()) {
            if (i2 >= s2.length()) {
                break;
            }
            // Probe positions are clamped to the last character so reads never run past the end. A
            // clamped probe still cannot open a run, because of the two-letter room check below.
            int opOff1 = i1 + OFFSET_PAIRS[offsetIdx * 2];
            int opOff2 = i2 + OFFSET_PAIRS[offsetIdx * 2 + 1];
            char c1 = s1.charAt(Math.min(opOff1, s1.length() - 1));
            char c2 = s2.charAt(Math.min(opOff2, s2.length() - 1));

            boolean isMatch = true;
            if (c1 == c2) {
                // Opening a run needs two equal letters in a row at the probe offset. Once a run
                // is open, the offset is back at 0 and each further equal letter adds one.
                if (chunkMatches == 0) {
                    if (opOff1 <= s1.length() - 2 && opOff2 <= s2.length() - 2) {
                        for (int k = 1; k < 2; k++) {
                            if (s1.charAt(opOff1 + k) != s2.charAt(opOff2 + k)) {
                                isMatch = false;
                                break;
                            }
                        }
                    } else {
                        isMatch = false;
                    }
                }
            } else {
                isMatch = false;
            }

            if (isMatch) {
                if (chunkMatches == 0) {
                    i1 = opOff1 + 2;
                    i2 = opOff2 + 2;
                    matches += 2;
                    offsetIdx = 0;
                    chunkMatches = 2;
                    continue;
                }
                chunkMatches++;
                matches++;
                i1++;
                i2++;
                offsetIdx = 0;
                continue;
            }

            maxMatches = Math.max(maxMatches, chunkMatches);

            // When all nine offset pairs fail, both words step forward one letter and the search
            // starts again at offset pair 0.
            if (offsetIdx >= 8) {
                offsetIdx = 0;
                i1++;
                i2++;
            } else {
                offsetIdx++;
            }
            chunkMatches = 0;
        }

        // For example, "abcd" against "abxd" matches only the run "ab", so finalMax is 2 and 2 is
        // returned. The same best run of 2 between two six-letter words returns 0.
        int finalMax = Math.max(maxMatches, chunkMatches);
        if (finalMax != 2) {
            return matches;
        }
        if (Math.min(s1.length(), s2.length()) >= 6) {
            return 0;
        }
        return matches;
    }

    /**
     * For each start in s1, the scan walks s2 and grows len while letters agree. On a mismatch, i2
     * steps back by len, so the scan resumes just after where the run began. For example, "planet"
     * and "plant" give 4 for "plan". Results below 2 become 0.
     */
    private static int longestCommonSubstring(String s1, String s2) {
        int result = 0;
        for (int i1 = 0; i1 < s1.length(); i1++) {
            int len = 0;
            for (int i2 = 0; i2 < s2.length(); i2++) {
                if (s1.charAt(i1 + len) == s2.charAt(i2)) {
                    if (++len + i1 >= s1.length()) {
                        if (len > result) {
                            result = len;
                        }
                        break;
                    }
                    continue;
                } else {
                    if (len > result) {
                        result = len;
                    }
                    i2 -= len;
                    len = 0;
                }
            }
            if (len > result) {
                result = len;
            }
        }
        if (result < 2) {
            result = 0;
        }
        return result;
    }

    // Returns an index into CLASSIFICATION_LABELS
    public static int classifyWordPair(String s1, String s2) {
        if (s1.equals(s2)) {
            return 1;
        }

        int len1 = s1.length();
        int len2 = s2.length();

        // Any word of two letters or fewer counts as different unless the two words are identical.
        if (len1 <= 2 || len2 <= 2) {
            return 0;
        }

        // bigger is the longer word, or the lexicographically greater one when lengths are equal,
        // so the pair is ordered the same whichever argument comes first.
        String bigger = (len1 >= len2 && (len1 != len2 || s1.compareTo(s2) >= 0)) ? s1 : s2;
        String smaller = (bigger == s1) ? s2 : s1;
        int biggerLen = bigger.length();
        int smallerLen = smaller.length();

        // Both words must be over three letters; for example, "cart" inside "cartoon" gives 2.
        if (bigger.length() > 3 && smaller.length() > 3 &&
                (bigger.contains(smaller) || smaller.contains(bigger))) {
            return 2;
        }

        int max = Math.max(len1, len2);
        int min = Math.min(len1, len2);
        int diff = Math.abs(len1 - len2);

        // Equal lengths of four or more with at most one differing position give 3, for example
        // "cold" and "cord".
        if (min >= 4 && diff == 0) {
            int errors = 0;
            for (int i = 0; i < bigger.length(); i++) {
                if (bigger.charAt(i) != smaller.charAt(i)) {
                    errors++;
                    if (errors > 1) break;
                }
            }
            if (errors <= 1) {
                return 3;
            }
        }

        // Only letters of the longer word may be skipped, and at most one; for example, "cart" and
        // "chart" skip the 'h' and give 4.
        if (min >= 3 && diff == 1) {
            String shortWord = (biggerLen < smallerLen) ? bigger : smaller;
            String longWord = (biggerLen > smallerLen) ? bigger : smaller;
            int errors = 0;
            int i1 = 0;
            int i2 = 0;
            while (i1 < shortWord.length() && i2 < longWord.length()) {
                if (shortWord.charAt(i1) == longWord.charAt(i2)) {
                    i1++;
                    i2++;
                } else {
                    i2++;
                    if (++errors > 1) break;
                }
            }
            if (errors <= 1) {
                return 4;
            }
        }

        // The shared start needed is 2 letters when the shorter word has 3, 3 letters when it has
        // 4 or both have at most 5, and 4 otherwise; for example, "stone" and "story" share "sto"
        // and give 5.
        int common;
        if (min == 3) {
            common = 2;
        } else if (min == 4 || (min <= 5 && max <= 5)) {
            common = 3;
        } else {
            common = 4;
        }
        common = Math.min(common, smallerLen);

        // A three-letter word paired with a longer one skips the start test entirely.
        if (min == 3 && max == 3) {
            if (bigger.substring(0, common).equals(smaller.substring(0, common))) {
                return 5;
            }
        } else if (min >= 4 && bigger.substring(0, common).equals(smaller.substring(0, common))) {
            return 5;
        }

        // For example, "nation" and "station" share the ending "ation" (shorter 6, longer 7) and
        // give 6.
        if (min > 5 && max < 10 && bigger.substring(biggerLen - 5, biggerLen).equals(smaller.substring(smallerLen - 5, smallerLen))) {
            return 6;
        }
        if (min > 5 && max >= 10 && bigger.substring(biggerLen - 6, biggerLen).equals(smaller.substring(smallerLen - 6, smallerLen))) {
            return 6;
        }

        // In practice this only catches three-letter words, since longer words that start or end
        // with each other already returned 2; for example, "car" and "cargo" give 7.
        if (min >= 3 && (bigger.startsWith(smaller) || smaller.startsWith(bigger))) {
            return 7;
        }
        if (min >= 3 && (bigger.endsWith(smaller) || smaller.endsWith(bigger))) {
            return 8;
        }

        if (min >= 5) {
            int longestShare = longestCommonSubstring(bigger, smaller);
            if (longestShare >= min - 1) {
                return 9;
            }
            if (min > 8 && longestShare > 5) {
                return 9;
            }
        }

        // The allowed length gap grows with the shorter word: 0 up to four letters, 1 up to six,
        // and 2 beyond.
        int diffThreshold;
        if (min <= 4) {
            diffThreshold = 0;
        } else if (min <= 6) {
            diffThreshold = 1;
        } else {
            diffThreshold = 2;
        }

        if (min >= 4 && max - min <= diffThreshold) {
            int matched = countMatchingChars(bigger, smaller);
            // Run matches must cover all but one letter of the shorter word when it is under eight
            // letters, and all but two from eight letters on.
            if (matched >= 2 && min < 8 && matched >= min - 1) {
                return 10;
            }
            if (min >= 8 && matched >= min - 2) {
                return 10;
            }
        }

        return 0;
    }

    public static final String[] CLASSIFICATION_LABELS = {
        "DIFFERENT",
        "WORDS THE SAME",
        "ONE CONTAINS OTHER",
        "ONLY ONE LETTER DIFFERENT",
        "SIZE DIFFER BY ONE ALL ONLY EXTRA LETTER DIFFERENT",
        "STARTING LETTERS TOO SIMILAR",
        "WORD ENDINGS TOO SIMILAR",
        "LARGER WORD STARTS WITH SMALLER",
        "LARGER WORD ENDS WITH SMALLER",
        "LARGE MID PORTIONS IN COMMON",
        "TOO MANY LETTERS IN FLOW SAME"
    };
}
