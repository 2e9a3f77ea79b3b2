/*
 * Receives numbered messages and state updates, each carrying integer values and an extra object.
 */
package app.locale;

public interface EventListener {

    void onMessage(int msgId, String msg, int param1, Object param2);

    void onUpdate(int updateId, int state, Object param2);
}
