/*
 * Receives the result of a Tag Manager container load and passes the holder to
 * ContainerHolderSingleton only when it is non-null, reports success and holds a container; any
 * other result is ignored.
 */
package com.altario.logging;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;

/** This callback is used to handle container updates from Google Tag Manager
 */
class ContainerResultCallback implements ResultCallback {

    final LoggerGtm gtm;

    ContainerResultCallback(LoggerGtm gtm) {
        this.gtm = gtm;
    }

    @Override
    public final void onResult(Result result) {

        // The cast throws ClassCastException if the callback receives any other Result type.
        ContainerHolder containerHolder = (ContainerHolder) result;

        if (containerHolder != null && containerHolder.getStatus().isSuccess()) {
            if (containerHolder.getContainer() != null) {
                ContainerHolderSingleton.addContainerHolder(containerHolder);
            }
        }
    }
}
