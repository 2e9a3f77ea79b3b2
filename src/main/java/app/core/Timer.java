package app.core;

/**
 * Handle of a task started by PlatformServices.scheduleTask or createTask.
 */
public interface Timer
{
	/** Stops the task: its callback is not called again. */
	void cancel();
}
