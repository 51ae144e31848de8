/*
 * Shows a blocking notice on the UI thread when DisableAppDelete is set, using that value as the
 * message text.
 */
package com.altario.p2g.business;

import android.app.AlertDialog;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.ShopRiteCircular.R;

class StartUpManager$5 implements Runnable {
    final StartUpManager manager;

    StartUpManager$5(StartUpManager startUpManager) {
        this.manager = startUpManager;
    }

    @Override
    public void run() {
        // It has one button and cannot be cancelled, so the only way out is exiting the app.
        new AlertDialog.Builder(this.manager.activity).setMessage(ConfigurationManager.getInstance().getValue("DisableAppDelete")).setPositiveButton(R.string.alert_ok, new StartUpManager$5$1(this)).setCancelable(false).create().show();
    }
}
