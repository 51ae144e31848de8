/*
 * Shows the new-app message dialog on the UI thread, with text from the NewAppMessage
 * configuration value, and records that it was displayed.
 */
package com.altario.p2g.business;

import android.app.AlertDialog;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;

import java.util.HashMap;
import java.util.Map;

class StartUpManager$4 implements Runnable {
    final StartUpManager manager;

    StartUpManager$4(StartUpManager startUpManager) {
        this.manager = startUpManager;
    }

    @Override
    public void run() {
        // Not cancelable: download now leads to the store and exits, while download later resumes
        // with checkAppVersion.
        new AlertDialog.Builder(this.manager.activity).setMessage(ConfigurationManager.getInstance().getValue("NewAppMessage")).setPositiveButton(R.string.alert_download_now, new StartUpManager$4$2(this)).setNegativeButton(R.string.alert_download_later, new StartUpManager$4$1(this)).setCancelable(false).create().show();
        // The same display is reported twice: once as an analytics event with category Launch and
        // action NewAppMessageDisplayed, and once as a logger event id.
        final Map<String, Object> eventAnalyticsParameters = new HashMap();
        eventAnalyticsParameters.put("KeyEventCategory", "Launch");
        eventAnalyticsParameters.put("KeyEventAction", "NewAppMessageDisplayed");
        Logger.getInstance().logAnalytics(eventAnalyticsParameters);
        Logger.getInstance().log(LoggerEventId.NEW_APP_MESSAGE_DISPLAYED, null);
    }
}
