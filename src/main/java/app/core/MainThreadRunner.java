/*
 * Runs a posted Runnable on the main thread; PurchaseManager posts every listener callback this
 * way.
 */
package app.core;

public interface MainThreadRunner
{
	void postRunnable(Runnable runnable);
}
