/*
 * Reports whether it is enabled and returns a decorated form of a given component.
 */
package app.settings;

import ui.widgets.Component;

public interface Themeable
{
	public boolean isEnabled();
	public Component decorate(Component page);
}
