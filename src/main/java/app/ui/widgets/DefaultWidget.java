/*
 * BaseWidget subclass that declares no members of its own.
 */
package app.ui.widgets;

import app.view.BaseWidget;

public class DefaultWidget extends BaseWidget {
}
