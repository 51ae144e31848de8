// Stand-in for Google Play services ads' doubleclick AppEventListener: an ad's app events.
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {
    void onAppEvent(String name, String info);
}
