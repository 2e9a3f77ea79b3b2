// Stand-in for Ogury's PresageSdk: reports the stand-in's own version.
package io.presage.common;

public class PresageSdk {
    public static String getAdsSdkVersion() {
        return "0.0.0";
    }
}
