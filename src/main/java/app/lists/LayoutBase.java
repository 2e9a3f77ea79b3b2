package app.lists;

import ui.widgets.Component;

/**
 * Base component that gives subclasses edge fields plus width3 and height3; none are set here.
 */
public abstract class LayoutBase extends Component {
	protected int left;
	protected int top;
	protected int right;
	protected int bottom;
	protected int width3;
	protected int height3;

	public LayoutBase(Component parent) {
		super(parent);
	}
}
