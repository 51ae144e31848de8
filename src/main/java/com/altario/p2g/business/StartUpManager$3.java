/*
 * Shows the new-version dialog on the UI thread for checkAppVersion.
 */
package com.altario.p2g.business;

import android.app.AlertDialog;

import com.altario.ShopRiteCircular.R;

class StartUpManager$3 implements Runnable {
    final StartUpManager manager;

    StartUpManager$3(StartUpManager startUpManager) {
        this.manager = startUpManager;
    }

    @Override
    public void run() {
        // Because it is not cancelable, the flow always goes through a button: OK continues
        // start-up, and the update button opens the store and exits.
        new AlertDialog.Builder(this.manager.activity).setMessage(R.string.message_appUpdate).setPositiveButton(R.string.alert_ok, new StartUpManager$3$2(this)).
                setNegativeButton(this.manager.context.getString(R.string.update_app), new StartUpManager$3$1(this)).
                setCancelable(false).
                create().
                show();
    }
}
