// Stand-in for the crash-report SDK, which no registry serves (see README.md).
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the crash-report SDK's entry point, which no registry serves. with() only records
 * the context that started it; nothing is reported anywhere.
 */
public class Fabric {
    private static Context startedWith;

    public static Fabric with(Context context, Object... kits) {
        startedWith = context;
        return new Fabric();
    }

    public static Context getStartedWith() {
        return startedWith;
    }
}
