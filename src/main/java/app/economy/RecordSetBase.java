/*
 * Base for products whose state is a set of keyed RecordEntry objects. matches resolves a tag to
 * an entry and asks whether it is unlocked at the distance the subclass computes for the modifier.
 */
package app.economy;

import app.iap.message.ProductBase;

public abstract class RecordSetBase extends ProductBase {

    protected RecordEntry[] entries;

    protected int size;

    protected int limitLow;

    protected int limitHigh;

    @Override
    public boolean matches(String tag, int modifier, int progress) {
        int idx = indexOf(tag);
        // Only a null entries array yields -1 here, because indexOf maps unknown tags to entry 0.
        if (idx < 0) {
            return false;
        }
        return entries[idx].isUnlockedAt(getDistanceFrom(modifier), progress);
    }

    @Override
    public boolean isEligible(int progress) {
        return false;
    }

    public int getLimitLow() {
        return limitLow;
    }

    public int getLimitHigh() {
        return limitHigh;
    }

    // Falls back to the first entry when no key matches
    public RecordEntry findEntry(String tag) {
        if (entries == null) {
            return null;
        }
        for (RecordEntry e: entries) {
            if (e.key.equals(tag)) {
                return e;
            }
        }
        return entries[0];
    }

    // Falls back to index 0 when no key matches
    public int indexOf(String tag) {
        if (entries == null) {
            return -1;
        }
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].key.equals(tag)) {
                return i;
            }
        }
        return 0;
    }

    public int getEntryValue(String tag) {
        int idx = indexOf(tag);
        // Gives 0 when entries is null, otherwise the progress of the matching entry or of the
        // first one.
        if (idx < 0) {
            return 0;
        }
        return entries[idx].progress;
    }
}
