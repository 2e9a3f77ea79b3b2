/*
 * Receives the page that becomes visible after a pager commits a swipe.
 */
package app.layout;

import ui.widgets.Component;

public interface PageListener {
    public void onPageChanged(Component page);
}
