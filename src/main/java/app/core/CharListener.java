/*
 * Callback that receives one typed character per call.
 */
package app.core;

public interface CharListener
{
	void onChar(char c);
}
