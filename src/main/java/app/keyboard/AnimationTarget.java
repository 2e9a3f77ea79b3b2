/*
 * Contract for an animated component: a running flag and a completion hook that SlideAnimation
 * calls.
 */
package app.keyboard;

public interface AnimationTarget {
	boolean isRunning();
	void onComplete();
}
