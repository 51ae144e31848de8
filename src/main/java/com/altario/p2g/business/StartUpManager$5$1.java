/*
 * Handles the only button of the app-disabled dialog by ending the process, so start-up never
 * continues past that dialog.
 */
package com.altario.p2g.business;

import android.content.DialogInterface;

class StartUpManager$5$1 implements DialogInterface.OnClickListener {
    final StartUpManager$5 owner;

    StartUpManager$5$1(StartUpManager$5 startUpManager$5) {
        this.owner = startUpManager$5;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        System.exit(0);
    }
}
