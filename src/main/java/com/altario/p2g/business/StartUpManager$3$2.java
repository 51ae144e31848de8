/*
 * Handles the OK button of the new-version dialog by resuming start-up through continueStartUp,
 * keeping the current version.
 */
package com.altario.p2g.business;

import android.content.DialogInterface;

class StartUpManager$3$2 implements DialogInterface.OnClickListener {
    final StartUpManager$3 owner;

    StartUpManager$3$2(StartUpManager$3 startUpManager$3) {
        this.owner = startUpManager$3;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.manager.continueStartUp();
    }
}
