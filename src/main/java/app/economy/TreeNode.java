/*
 * Node of a pack tree: roots stand for packs, their children for rows keyed by id, and
 * grandchildren for sub-items with sort keys. Every node links to its owning product through item
 * and to its parent. rootsOf collects the root of each item in a source, so it expects every item
 * to be a TrackEntry.
 */
package app.economy;

import app.hash.HashUtil;
import app.hash.HashUtilB;
import app.iap.message.ProductBase;
import java.util.ArrayList;
import java.util.Iterator;

public class TreeNode {

    private int score;

    private int rank;

    private int sortKey;

    private int childIndex;

    private String name;

    private String label;

    private int id;

    /**
     * Null until the first addChild, so a leaf returns null from getChildren.
     */
    private ArrayList<TreeNode> children;

    private ProductBase item;

    private TreeNode parent;

    private int hashB;

    private int hashA;

    private int length;

    private int depth;

    private int scale = 1;

    public static ArrayList<TreeNode> rootsOf(CatalogSource src) {
        // Returns null until the source has items.
        if (src.getItems() != null) {
            ArrayList<TreeNode> out = new ArrayList<TreeNode>();
            Iterator iterator = src.getItems().iterator();
            while (iterator.hasNext()) {
                ProductBase item = (ProductBase) iterator.next();
                out.add(((TrackEntry) item).getRootNode());
            }
            return out;
        }
        return null;
    }

    public void addChild(TreeNode child) {
        if (this.children == null) {
            this.children = new ArrayList<TreeNode>();
        }
        this.children.add(child);
    }

    public ArrayList<TreeNode> getChildren() {
        return this.children;
    }

    public int getSortKey() {
        return this.sortKey;
    }

    public int getScore() {
        return this.score;
    }

    public int getRank() {
        return this.rank;
    }

    public String getLabel() {
        return this.label;
    }

    public int getLength() {
        return this.length;
    }

    public ProductBase getItem() {
        return this.item;
    }

    public TreeNode getParent() {
        return this.parent;
    }

    public int getDepth() {
        return this.depth;
    }

    public int getId() {
        return this.id;
    }

    public void setHashA(String hash) {
        // Keeps only the int from HashUtil.hash, not the string.
        this.hashA = HashUtil.hash(hash);
    }

    public void setChildIndex(int index) {
        this.childIndex = index;
    }

    public void setSortKey(int key) {
        this.sortKey = key;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setItem(ProductBase item) {
        this.item = item;
    }

    public void setParent(TreeNode parent) {
        this.parent = parent;
    }

    public void setHashB(String hash) {
        this.hashB = HashUtilB.hash(hash);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }
}
