/*
 * Three modes: game only, state only, or both.
 */
package app.economy;

public enum GameMode {
    GAME, STATE, GAME_AND_STATE;
}
