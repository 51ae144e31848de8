// Stand-in for Fabric (not on Maven Central): starts the kits it is given. There is no crash
// reporting service here.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private static boolean initialized;

    public static void with(Context context, Kit... kits) {
        // Each call starts the kits again, whereas Fabric sets itself up only on the first call.
        for (Kit kit : kits) {
            kit.onStart(context);
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
