/*
 * Represents one pack as a RecordSetBase whose rootNode tree is built by PackLoader. Item ids are
 * decoded with getGroupIndex (thousands field) and getSubIndex (hundreds digit) to find a
 * sub-node. That sub-node's sort key is the distance used by matches. Per-sub-node values live in
 * the counts array of the default entry, created by the first onTransition with one slot per item.
 */
package app.economy;

import app.catalog.AppInfo;
import app.iap.message.ProductBase;
import java.util.ArrayList;

public class TrackEntry extends RecordSetBase {

    private transient TreeNode rootNode;

    private transient String note;

    private transient int sequence;

    public static int getGroupIndex(int code) {
        // Example: 2012304 % 1000000 = 12304, and / 1000 gives 12.
        int i = (code % 1000000) / 1000;
        return i;
    }

    private RecordEntry findDefaultEntry() {
        // A single entry is used for any language; otherwise the entry keyed by the current
        // language is used, falling back to the first.
        if (this.entries.length == 1) {
            return this.entries[0];
        } else {
            return findEntry(getLanguage());
        }
    }

    public static int getSubIndex(int code) {
        // Example: 2012304 % 1000 = 304, and / 100 gives 3.
        int i = (code % 1000) / 100;
        return i;
    }

    private TreeNode findNode(int code) {
        // Finds the row node whose id is the group index and returns its sub-node at the sub
        // index; null when no row matches.
        int i = getGroupIndex(code);
        int j = getSubIndex(code);
        ArrayList<TreeNode> list = this.rootNode.getChildren();
        for (TreeNode node: list) {
            if (node.getId() == i) {
                return node.getChildren().get(j);
            }
        }
        return null;
    }

    @Override
    public void populate(AppInfo cat, String[] headers, String[] row, int offset) {

    }

    @Override
    public int getProductIdFor(int itemId) {
        // Keeps this id's upper digits and takes the last two from itemId: own id 2012300 with
        // itemId 2012345 gives 2012345.
        int j = itemId % 100;
        if (j == this.getProductId() % 100) {
            return this.getProductId();
        }
        return this.getProductId() / 100 * 100 + j;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRootNode(TreeNode node) {
        this.rootNode = node;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    @Override
    public int compareTo(ProductBase other) {
        // All entries compare equal, so the stable Collections.sort in linkItems leaves packs in
        // load order.
        return 0;
    }

    @Override
    public boolean isEligible(int progress) {
        return false;
    }

    public int getFlagAt(int isCurrent) {
        // Gives 0 when there are no entries or the default entry has no counts yet.
        if (this.entries == null) {
            return 0;
        }
        int[] counts = findDefaultEntry().counts;
        if (counts == null) {
            return 0;
        }
        return counts[isCurrent];
    }

    @Override
    public void onTransition(int isCurrent, int isNotifiable) {
        RecordEntry entry = findDefaultEntry();
        if (entry.counts == null) {
            entry.counts = new int[getItemCount()];
        }
        entry.counts[isCurrent] = isNotifiable;
    }

    @Override
    public int getDistanceFrom(int itemId) {
        // Gives -1 when no row matches, which makes isUnlockedAt check progress thresholds instead
        // of counts.
        TreeNode node = findNode(itemId);
        if (node == null) {
            return -1;
        }
        return node.getSortKey();
    }

    public TreeNode getRootNode() {
        return this.rootNode;
    }
}
