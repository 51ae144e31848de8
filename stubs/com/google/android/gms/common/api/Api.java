// Stand-in for Google Play services' Api (not served as a jar): names a service a client is built for.
package com.google.android.gms.common.api;

public final class Api {
}
