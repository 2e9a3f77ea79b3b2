package app.android.graphics;

import android.graphics.Path;

import app.graphics.Polygon;

/**
 * A closed polygon held in a Path.
 */
public class AndroidBuffer implements Polygon {
    final Path path = new Path();

    /**
     * Copies the corners, so the caller may reuse the arrays.
     */
    public AndroidBuffer(int[] xs, int[] ys) {
        path.moveTo(xs[0], ys[0]);
        for (int i = 1; i < xs.length; i++) {
            path.lineTo(xs[i], ys[i]);
        }
        path.close();
    }
}
