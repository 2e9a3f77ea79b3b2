/*
 * Holds one list entry: a key, label, weight, level array and item source fixed at construction,
 * plus a button, an anchor dialog and an index set later.
 */
package game.offer;

import ui.widgets.Button;
import ui.widgets.ChoiceDialog;

public class ListItem {
	private Button view;
	
	private ChoiceDialog anchor;
	
	private String label;
	
	private int itemKey, weight, index;
	
	private int[] levels;
	
	private boolean enabled;
	
	private ItemSource source;
	
	public ListItem(int itemKey, int[] levels, String label, int weight, ItemSource source) {
		this.itemKey = itemKey;
		this.levels = levels;
		this.label = label;
		this.weight = weight;
		this.source = source;
	}

	public Button getView() {
		return view;
	}

	public int getIndex() {
		return index;
	}

	public ItemSource getSource() {
		return source;
	}

	public String getLabel() {
		return label;
	}

	public int[] getLevels() {
		return levels;
	}

	public ChoiceDialog getAnchor() {
		return anchor;
	}

	public int getWeight() {
		return weight;
	}

	public int getItemKey() {
		return itemKey;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public void setView(Button view) {
		this.view = view;
	}
	
	public void setIndex(int index) {
		// Clamps to the levels array: with 3 levels, -2 gives 0 and 7 gives 2. levels must be
		// non-null, and with an empty array positive indices give -1.
		this.index = (index <= 0 ? 0 : (index >= levels.length ? levels.length - 1 : index));
	}
	
	public void setAnchor(ChoiceDialog anchor) {
		this.anchor = anchor;
	}
}
