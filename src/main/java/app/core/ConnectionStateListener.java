/*
 * Callback told the new state each time ConnectionMonitor's connected flag flips.
 */
package app.core;

public interface ConnectionStateListener
{
	void onConnectionChanged(boolean connected);
}
