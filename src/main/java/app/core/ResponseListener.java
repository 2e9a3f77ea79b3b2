/*
 * Callback that receives a request id and a boolean result from requestResponse.
 */
package app.core;

public interface ResponseListener
{
	void onResponse(int id, boolean reason);
}
