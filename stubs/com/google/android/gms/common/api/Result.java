// Stand-in for Google Play services' Result: what a pending call hands to its ResultCallback.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
