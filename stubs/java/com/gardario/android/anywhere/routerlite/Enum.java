package com.gardario.android.anywhere.routerlite;

/**
 * Stand-in for the VPN router library's enums (not served): the log level the activity names.
 */
public class Enum {
    public enum TVURouterLogLevel {
        TVU_ANDROID_FLAG_DEBUG
    }
}
