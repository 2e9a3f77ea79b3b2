package app.graphics;

/**
 * The movement of the second pointer during a two-pointer move, from its last position to its new one.
 */
public class Pointer {
    private final int startX;
    private final int startY;
    private final int endX;
    private final int endY;

    public Pointer(int startX, int startY, int endX, int endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    public EventType getType() {
        return EventType.MOVE;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public int getEndX() {
        return endX;
    }

    public int getEndY() {
        return endY;
    }
}
