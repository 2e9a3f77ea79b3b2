/*
 * Translates error codes with fixed tables in each direction, e.g. SDK code 2002 maps to 0, which
 * maps back to 2006. Unknown SDK codes map to 3, and any code other than 0 or 2 maps to 2000.
 */
package app.ads.util;

/**
 * Maps error codes between the ad SDK and the mediation layer.
 */
public class ErrorCodeMapper {
    public static int fromSdkCode(int sdkCode) {
        switch (sdkCode) {
            case 2002:
            case 2006:
                return 0;
            case 2000:
                return 1;
            case 0:
                return 2;
            default:
                return 3;
        }
    }

    public static int toSdkCode(int admobCode) {
        switch (admobCode) {
            case 0:
                return 2006;
            case 2:
                return 0;
            default:
                return 2000;
        }
    }
}
