/*
 * Handles the download-now button of the new-app message dialog: opens the store listing for the
 * package named by NewAppIntentName, then ends the process.
 */
package com.altario.p2g.business;

import android.content.DialogInterface;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.util.BrowserUtils;

class StartUpManager$4$2 implements DialogInterface.OnClickListener {
    final StartUpManager$4 owner;

    StartUpManager$4$2(StartUpManager$4 startUpManager$4) {
        this.owner = startUpManager$4;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String appName = ConfigurationManager.getInstance().getValue("NewAppIntentName");
        this.owner.manager.activity.getPackageManager().getLaunchIntentForPackage(appName);
        BrowserUtils.openPlayStoreListing(this.owner.manager.activity, ConfigurationManager.getInstance().getValue("NewAppIntentName"));
        // Exiting here stops start-up, so the version check never runs on this path.
        System.exit(0);
    }

}
