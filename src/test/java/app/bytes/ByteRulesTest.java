/*
 * Checks three helpers by their results: matching a byte pattern against a place in a longer
 * array, merging several short arrays into one ascending array, and equality of doubles with a
 * small tolerance. Each test builds its own inputs and shares no state.
 */
package app.bytes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ByteRulesTest {
    @Test
    public void regionMatchesOnlyWhenItsLengthIsTheSecondStart() {
        byte[] data = {9, 1, 2, 3};
        assertTrue(ByteArrays.regionEquals(new byte[] {1, 2}, data, 1, 2));
        // Only the last argument differs from the line above, and 3 there gives false.
        assertFalse(ByteArrays.regionEquals(new byte[] {1, 2}, data, 1, 3));
        assertFalse(ByteArrays.regionEquals(new byte[] {1, 3}, data, 1, 2));
    }

    @Test
    public void layoutsMergeIntoOneAscendingArray() {
        // The empty array adds nothing; 5 and 1 arrive out of order.
        ArrayList<short[]> layouts = new ArrayList<>(Arrays.asList(new short[] {5, 1}, new short[0], new short[] {3}));
        assertArrayEquals(new short[] {1, 3, 5}, ShortArrays.concatSorted(layouts));
    }

    @Test
    public void doublesAreEqualWithinTenUlpsAndNaNNever() {
        assertTrue(DoubleUtil.areEqual(0.1 + 0.2, 0.3));
        // Signed zeros count as equal.
        assertTrue(DoubleUtil.areEqual(0.0, -0.0));
        assertFalse(DoubleUtil.areEqual(1.0, 1.0001));
        // NaN never equals even itself.
        assertFalse(DoubleUtil.areEqual(Double.NaN, Double.NaN));
    }
}
