/*
 * Callback through which PromoPanel reports the area the user tapped.
 */
package game.offer;

public interface ChoiceListener {
	public void onChoice(PromoChoice choice);
}
