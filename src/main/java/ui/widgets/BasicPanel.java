/*
 * Plain component, optionally created with a background color.
 */
package ui.widgets;

import app.graphics.Color;

public class BasicPanel extends Component {

	public BasicPanel(Component parent) {
		super(parent);
	}

	public BasicPanel(Component parent, Color bg) {
		super(parent);
		setBackgroundColor(bg);
	}
}
