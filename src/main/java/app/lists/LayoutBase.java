package app.lists;

import ui.widgets.Component;

/**
 * Base component that gives subclasses edge fields and a row and column count; none are set here.
 */
public abstract class LayoutBase extends Component {
	protected int left;
	protected int top;
	protected int right;
	protected int bottom;
	protected int rowCount;
	protected int columnCount;

	public LayoutBase(Component parent) {
		super(parent);
	}
}
