// Stand-in for the Lotame audience SDK's CrowdControl (not served from Maven Central): it collects
// behaviours and, on bcp(), counts them as sent; there is no audience server here.
package com.lotame.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CrowdControl {
    private final List<String> pending = new ArrayList<String>();
    private final List<String> sent = new ArrayList<String>();

    public CrowdControl(Context context, int clientId) {
    }

    public void add(String type, String value) {
        pending.add(type + ":" + value);
    }

    public void bcp() {
        sent.addAll(pending);
        pending.clear();
    }

    public List<String> getSent() {
        return sent;
    }
}
