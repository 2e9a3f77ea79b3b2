/*
 * Wraps a Bitmap so the shared drawing code can read its size; HostView draws it by reading the
 * bitmap field directly.
 */
package app.android.graphics;

import android.graphics.Bitmap;

import app.graphics.Image;

/**
 * An image held in a Bitmap.
 */
public class AndroidImage implements Image {
    final Bitmap bitmap;

    public AndroidImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }
}
