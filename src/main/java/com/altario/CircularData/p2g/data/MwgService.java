/*
 * Holds a linked service's name and url, and extracts the service id from that url.
 */
package com.altario.CircularData.p2g.data;

import android.net.Uri;

import java.io.Serializable;

public class MwgService
        implements Serializable
{
    public String name;
    public String url;

    public final String getServiceId()
    {
        // Tries the strid query parameter first; if it is absent, takes the second path segment,
        // so the segments stores and 42 give 42.
        String id = Uri.parse(this.url).getQueryParameter("strid");
        if (id == null) {
            id = (String)Uri.parse(this.url).getPathSegments().get(1);
        }
        return id;
    }
}
