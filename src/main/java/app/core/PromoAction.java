/*
 * Lists five promotional actions as plain constants with no data.
 */
package app.core;

/**
 * Promotional actions
 */

public enum PromoAction {
    RATE_APP,
    E_MAIL,
    FOLLOW_URL,
    SHARE_SCREEN,
    GO_TO_APPSTORE_WORD_GAME
}
