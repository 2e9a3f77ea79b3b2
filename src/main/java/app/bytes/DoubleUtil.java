package app.bytes;

public class DoubleUtil {

    /**
     * True when a and b are at most ulps doubles apart; NaN never matches, and +0.0 and -0.0 both
     * map to 0.
     */
    public static boolean isWithinUlps(double a, double b, int ulps) {
        long aInt = Double.doubleToLongBits(a);
        long bInt = Double.doubleToLongBits(b);

        // Map negative bit patterns so that the integer order follows the order of the doubles
        if (aInt < 0) {
            aInt = 0x8000000000000000L - aInt;
        }

        if (bInt < 0) {
            bInt = 0x8000000000000000L - bInt;
        }

        long intDiff = Math.abs(aInt - bInt);
        return (intDiff <= ulps) && !Double.isNaN(a) && !Double.isNaN(b);
    }

    public static boolean areEqual(double a, double b) {
        // Equality here means within 10 ulps.
        return isWithinUlps(a, b, 10);
    }
}
