package app.core;

/**
 * Callback of a task started by PlatformServices.scheduleTask or createTask; called on the UI thread
 * each time the task's delay has passed.
 */
public interface RetryCallback
{
	void onTick();
}
