// Stand-in for Google Play services ads' AdRequest: the error codes an ad request ends with.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }
}
