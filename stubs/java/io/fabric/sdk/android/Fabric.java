/*
 * Stand-in for Fabric, the outside analytics service's set-up; it starts nothing and sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    /**
     * Fabric's with takes any kits and returns Fabric; this returns nothing.
     */
    public static void with(Context context, Crashlytics crashlytics) {
    }
}
