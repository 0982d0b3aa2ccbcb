/*
 * Constant switch: isEnabled returns true on every call.
 */
package com.torsatra.liveness.util;

public class FeatureFlags {

    // 语音提示开启
    public static boolean isEnabled() {
        return true;
    }
}
