// Stand-in for Fabric's Kit (not on Maven Central): a feature that Fabric starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected abstract void onStart(Context context);
}
