/*
 * Callback that receives the new fullscreen state when it changes.
 */
package app.core;

public interface FullscreenListener
{
	void onFullscreenChanged(boolean fullscreen);
}
