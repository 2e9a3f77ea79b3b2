/*
 * Declares an abstract check and an abstract handler, both taking a Navigator and an action
 * string.
 */
package app.ui;

public abstract class CommandHandler {
    public abstract void handle(Navigator target, String action);
    public abstract boolean canHandle(Navigator target, String action);
}
