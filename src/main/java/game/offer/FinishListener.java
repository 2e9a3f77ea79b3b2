/*
 * Callback CountdownDialog runs when its popup is selected or dismissed.
 */
package game.offer;

public interface FinishListener {
	public void onFinished();
}
