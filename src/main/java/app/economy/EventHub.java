/*
 * Forwards progress and count notifications to one static GameEventListener. Each notify call does
 * nothing until setListener installs a listener, and passing null silences them again.
 */
package app.economy;

public class EventHub {

    private static GameEventListener listener;

    public static void notifyProgress(int itemId, int progress) {
        if (listener != null) {
            listener.onProgress(itemId, progress);
        }
    }

    public static void notifyCount(int itemId, int count) {
        if (listener != null) {
            listener.onCountChanged(itemId, count);
        }
    }

    public static GameEventListener getListener() {
        return listener;
    }

    /** The host's games service (achievements, leaderboards, social scores). */
    public static void setListener(GameEventListener gamesService) {
        listener = gamesService;
    }
}
