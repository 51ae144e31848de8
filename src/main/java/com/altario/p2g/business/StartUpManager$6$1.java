/*
 * Handles the cancel button of the download-disabled dialog by ending the process without opening
 * the store.
 */
package com.altario.p2g.business;

import android.content.DialogInterface;

class StartUpManager$6$1 implements DialogInterface.OnClickListener {
    final StartUpManager$6 owner;

    StartUpManager$6$1(StartUpManager$6 startUpManager$6) {
        this.owner = startUpManager$6;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        System.exit(0);
    }
}
