/*
 * Declares what a host must supply: canvas, image creation, pixel size.
 */
package ui.widgets;

import app.keyboard.Point3;
import app.keyboard.Point3;

public interface CanvasHost {
    Point3 getCanvas();
    Point3 createImage(int width, int height);
    int getPixelSize();
}
