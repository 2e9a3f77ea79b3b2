/*
 * Chooses an Ogury banner size for a requested area. It tries 320x50 first, then 300x250, and
 * returns null when neither fits.
 */
package app.ads.util;

import com.ogury.ed.OguryBannerAdSize;

public class BannerSizes {
    /**
     * Each requested dimension must be at least the size's own and less than 1.5 times it, e.g.
     * 320x50 accepts widths 320 to 479 and heights 50 to 74, so 400x60 fits but 480x60 does not.
     */
    private static boolean fits(OguryBannerAdSize size, int requestedWidth, int requestedHeight) {
        if (requestedHeight < size.getHeight()) return false;
        if (requestedWidth < size.getWidth()) return false;
        if (requestedHeight >= size.getHeight() * 1.5F) return false;
        return !(requestedWidth >= size.getWidth() * 1.5F);
    }

    public static OguryBannerAdSize pickBannerSize(int width, int height) {
        OguryBannerAdSize small = OguryBannerAdSize.SMALL_BANNER_320x50;
        if (fits(small, width, height)) {
            return small;
        }

        OguryBannerAdSize mpu = OguryBannerAdSize.MPU_300x250;
        if (fits(mpu, width, height)) {
            return mpu;
        }

        return null;
    }
}
