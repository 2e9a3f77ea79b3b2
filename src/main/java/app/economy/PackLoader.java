/*
 * Loads pack catalogs as trees. Each pack is a TrackEntry whose root TreeNode has one child per
 * row, and each row node holds sub-nodes counted into the entry's item count. readItems builds
 * entries and nodes. setPackName then renames every entry and builds nodeIndex from the row ids.
 * findCatalogItem reads nodeIndex, so it needs setPackName to have run after the items were set.
 */
package app.economy;

import app.catalog.AppInfo;
import app.catalog.GameCatalog;
import app.core.GlobalContext;
import app.core.Platform;
import app.iap.message.MessageType;
import app.iap.message.ProductBase;
import app.iap.message.ProductDescriptor;
import app.locale.LineReader;
import java.io.IOException;
import java.util.ArrayList;

public class PackLoader extends CatalogSource {

    /**
     * Row nodes indexed by their id, built by setPackName.
     */
    private TreeNode[] nodeIndex;

    protected PackLoader(AppInfo cat) {
        super(cat);
    }

    @Override
    public ProductBase findCatalogItem(int itemId) {
        // Uses the thousands field of the id as a row id, e.g. 2012304 selects nodeIndex[12]; ids
        // past the end give null.
        int groupIdx = TrackEntry.getGroupIndex(itemId);
        TreeNode groupNode = groupIdx < this.nodeIndex.length ? this.nodeIndex[groupIdx] : null;
        return groupNode == null ? null : groupNode.getItem();
    }

    @Override
    public ArrayList<ProductBase> readItems(LineReader reader, AppInfo cat, AppInfo parent) throws IOException {
        ArrayList<ProductBase> items = new ArrayList<ProductBase>();
        // The header line is read and discarded.
        reader.readLine();
        String v = (String) GameCatalog.titleByLocale.get("packs_builtin");
        // Same rule as the base readItems: on APP_ENGINE, or when packs_builtin is all, every pack
        // is selected.
        int isHardcover = GlobalContext.platform.getPlatform() != Platform.APP_ENGINE
                && (v == null || !v.equals("all")) ? 0 : 1;
        int seq = 0;
        TrackEntry entry = null;
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }
            if (line.length() != 0) {
                String[] cols = line.split("\t");
                TreeNode node = new TreeNode();
                // Columns 7 and 8 give each row's node id and length. A row with an empty column 0
                // attaches to the most recent pack.
                node.setId(Integer.parseInt(cols[7]));
                node.setLength(Integer.parseInt(cols[8]));
                // A non-empty first column starts a new pack
                if (cols[0].length() > 0) {
                    entry = (TrackEntry) ProductDescriptor.create(MessageType.TYPE_TWO);
                    entry.setAppAbbreviation(this.config.code);
                    TreeNode root = new TreeNode();
                    root.setItem(entry);
                    root.setName(cols[0]);
                    root.setLabel(cols[0]);
                    // Column 1 is the pack sequence, -1 when empty. Column 2 sets both language
                    // and note, yes in column 3 selects the pack, and columns 4 and 5 feed the
                    // root hashes.
                    if (cols[1].length() == 0) {
                        entry.setSequence(-1);
                    } else {
                        entry.setSequence(Integer.parseInt(cols[1]));
                    }
                    entry.setLanguage(cols[2]);
                    entry.setNote(cols[2]);
                    entry.setRootNode(root);
                    entry.setSelected(isHardcover != 0 ? true : cols[3].equals("yes"));
                    root.setHashB(cols[4]);
                    root.setHashA(cols[5]);
                    // The pack id is built from its first row's node id, e.g. category 31 with
                    // node id 12 gives 2012000.
                    entry.setProductId(CatalogSource.makeId(this.config.categoryId, node.getId(), 0, 0));
                    addItem(entry, items);
                    // Row child indexes restart at 0 for each pack.
                    seq = 0;
                }
                node.setItem(entry);
                TreeNode rootNode = entry.getRootNode();
                rootNode.addChild(node);
                node.setParent(rootNode);
                node.setChildIndex(seq);
                seq++;
                // Column 6 is the number of sub-nodes. Each sub-node gets the entry's item count
                // as its sort key before the count grows, so sort keys run on across all rows of
                // one pack.
                int subCount = Integer.parseInt(cols[6]);
                for (int i = 0; i < subCount; i++) {
                    TreeNode subNode = new TreeNode();
                    node.addChild(subNode);
                    subNode.setParent(node);
                    subNode.setChildIndex(i);
                    subNode.setSortKey(entry.getItemCount());
                    entry.incrementItemCount();
                    subNode.setItem(entry);
                }
                // Rank and score in columns 9 and 10 are read only when the parent app has
                // category 35.
                if (parent.categoryId == 35) {
                    node.setRank(Integer.parseInt(cols[9]));
                    node.setScore(Integer.parseInt(cols[10]));
                }
            }
        }
        return items;
    }

    @Override
    public void setPackName(String name) {
        // Renames every entry, then sizes nodeIndex to the largest row id plus one so every row id
        // is a valid index. With no items the array is empty, and a repeated row id keeps the node
        // seen last.
        int max = -1;
        for (ProductBase item : this.items) {
            TrackEntry node = (TrackEntry) item;
            node.setLanguage(name);
            for (TreeNode child : node.getRootNode().getChildren()) {
                if (child.getId() > max) {
                    max = child.getId();
                }
            }
        }
        this.nodeIndex = new TreeNode[max + 1];
        for (ProductBase node: this.items) {
            for (TreeNode child : ((TrackEntry) node).getRootNode().getChildren()) {
                this.nodeIndex[child.getId()] = child;
            }
        }
    }
}
