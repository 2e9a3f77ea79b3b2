/*
 * Holds keyed progress thresholds and optional per-position counts. isUnlockedAt checks progress
 * against both requiredLevel and requiredCount when distance is negative. Otherwise it compares
 * counts[distance] with value, and gives false while counts is unset.
 */
package app.economy;

public class RecordEntry {

    public String key;

    public String tag;

    public int requiredCount;

    public int requiredLevel;

    public int progress;

    public int spent;

    public transient int[] counts;

    public boolean isUnlockedAt(int distance, int value) {
        if (distance < 0) {
            if (this.progress < this.requiredLevel) {
                return false;
            }
            if (this.progress < this.requiredCount) {
                return false;
            }
            return true;
        }
        if (this.counts == null) {
            return false;
        }
        if (this.counts[distance] < value) {
            return false;
        }
        return true;
    }
}
