/*
 * Base view contract: resizing, moving, reading height and setting visibility.
 */
package app.ui;

public interface ViewBase {
    void resizeTo(int width, int height);
    void moveTo(int x, int y);
    int getHeight();
    void setVisible(boolean visible);
}
