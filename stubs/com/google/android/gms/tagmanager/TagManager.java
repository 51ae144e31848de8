// Stand-in for Google Tag Manager's TagManager: one data layer per app. There is no tag server
// here, so loading a container gives a container with the asked id.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class TagManager {
    private static TagManager instance;

    private final DataLayer dataLayer = new DataLayer();

    public static TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        // The default container resource is ignored, and the result is complete at once.
        return new PendingResult<ContainerHolder>(new ContainerHolder(new Container(containerId), Status.SUCCESS));
    }
}
