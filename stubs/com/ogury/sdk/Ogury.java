// Stand-in for the Ogury SDK entry point: starting it does nothing.
package com.ogury.sdk;

public class Ogury {
    public static void start(OguryConfiguration configuration) {
    }
}
