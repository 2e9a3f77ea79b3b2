/*
 * Scroll bar that swaps between two size pairs using a checked flag: checked reports
 * onValue/onWidth, unchecked reports offValue/offWidth, and checking also makes the bar
 * horizontal. Locking forces the unchecked state.
 */
package app.lists;

import ui.widgets.AutoHideScrollBar;
import ui.widgets.Component;

public abstract class SwitchableView extends AutoHideScrollBar {
	protected int onWidth;
	protected int offWidth;
	protected int onValue = 0;
	protected int offValue = 0;
	protected boolean checked;
	protected boolean locked;

	public void setChecked(boolean checked) {
		// A locked view ignores a request to check it and becomes unchecked and vertical instead.
		if (this.locked) {
			checked = false;
		}

		this.checked = checked;
		this.setVertical(!checked);
	}

	@Override
	public int getViewSize() {
		return this.checked ? this.onValue : this.offValue;
	}

	@Override
	public int getTotalSize() {
		return this.checked ? this.onWidth : this.offWidth;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
		// Only the flag is cleared here; setVertical is not called, so the orientation stays as it
		// was until the next setChecked.
		if (locked) {
			this.checked = false;
		}

	}

	public SwitchableView(Component parent) {
		super(parent, false);
	}
}
