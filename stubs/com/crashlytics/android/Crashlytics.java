// Stand-in for the Crashlytics crash reporter (not on Maven Central): it reports nothing; uncaught
// exceptions go on to the handler that was there before.
package com.crashlytics.android;

import android.content.Context;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    @Override
    protected void onStart(Context context) {
    }
}
