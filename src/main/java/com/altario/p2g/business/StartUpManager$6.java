/*
 * Shows a notice on the UI thread when DisableAppDownload is set and DisableAppDelete is blank,
 * using the DisableAppDownload text as the message.
 */
package com.altario.p2g.business;

import android.app.AlertDialog;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.ShopRiteCircular.R;

class StartUpManager$6 implements Runnable {
    final StartUpManager manager;

    StartUpManager$6(StartUpManager startUpManager) {
        this.manager = startUpManager;
    }

    @Override
    public void run() {
        // Both buttons end the app, OK after opening the store and cancel without it, and the
        // dialog cannot be dismissed any other way.
        new AlertDialog.Builder(this.manager.activity).setMessage(ConfigurationManager.getInstance().getValue("DisableAppDownload")).setPositiveButton(R.string.alert_ok, new StartUpManager$6$2(this)).
                setNegativeButton(this.manager.context.getString(R.string.alert_cancel), new StartUpManager$6$1(this)).
                setCancelable(false).
                create().show();
    }

}
