// Stand-in for the Google Play services exception of that name.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
