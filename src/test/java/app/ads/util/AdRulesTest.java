/*
 * Pins down BannerSizes.pickBannerSize and both directions of ErrorCodeMapper with fixed inputs.
 */
package app.ads.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ogury.ed.OguryBannerAdSize;

import org.junit.Test;

public class AdRulesTest {
    @Test
    public void bannerSizeFitsBelowOneAndAHalfTimesItsSides() {
        // 479 by 74 is under 480 by 75, one and a half times 320 by 50, so the small banner is
        // picked.
        assertEquals(OguryBannerAdSize.SMALL_BANNER_320x50, BannerSizes.pickBannerSize(479, 74));
        assertEquals(OguryBannerAdSize.MPU_300x250, BannerSizes.pickBannerSize(320, 300));
        // At 480 wide, neither the small banner (limit 480) nor the larger one (limit 450) fits.
        assertNull(BannerSizes.pickBannerSize(480, 50));
    }

    @Test
    public void errorCodesMapBothWaysWithoutInverting() {
        // fromSdkCode(2002) gives 0 but toSdkCode(0) gives 2006, so the two maps are not each
        // other's inverse.
        assertEquals(0, ErrorCodeMapper.fromSdkCode(2002));
        assertEquals(2006, ErrorCodeMapper.toSdkCode(0));
        assertEquals(3, ErrorCodeMapper.fromSdkCode(42));
        assertEquals(2000, ErrorCodeMapper.toSdkCode(3));
    }
}
