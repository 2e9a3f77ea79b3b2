// Stand-in for Tapjoy's connect flags.
package com.tapjoy;

public enum TapjoyConnectFlag {
    CONNECT_FLAG_DEFAULTS
}
