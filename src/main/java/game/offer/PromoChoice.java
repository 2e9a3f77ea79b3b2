/*
 * Choices a promo panel can report to its ChoiceListener.
 */
package game.offer;

public enum PromoChoice {
		YES, NO, THIRD;
}
