/*
 * Handles the later button of the new-app message dialog by running checkAppVersion, the step that
 * dialog had put off.
 */
package com.altario.p2g.business;

import android.content.DialogInterface;

class StartUpManager$4$1 implements DialogInterface.OnClickListener {
    final StartUpManager$4 owner;

    StartUpManager$4$1(StartUpManager$4 startUpManager$4) {
        this.owner = startUpManager$4;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.manager.checkAppVersion();
    }

}
