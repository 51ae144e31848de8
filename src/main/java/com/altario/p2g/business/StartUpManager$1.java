/*
 * Handles the reply to the app configuration request built in StartUpManager.fetchAppConfig. On
 * success it records which configuration name last loaded, copies every returned key into
 * ConfigurationManager and saves it. On failure it logs a message, and on a 404 it also drops the
 * stored configuration name. Either way it then starts the beacon set-up thread and, unless a
 * start-up was pending, moves on to the new-app message or the version check.
 */
package com.altario.p2g.business;

import android.content.Context;
import android.content.SharedPreferences;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.logging.Logger;
import com.altario.util.DataUtils;

import java.util.Locale;
import java.util.Map;

class StartUpManager$1 implements WSCompletionHandler {
    final StartUpManager manager;

    StartUpManager$1(StartUpManager startUpManager) {
        this.manager = startUpManager;
    }

    @Override
    public final void onCompletion(Object resource, ErrorMessage error) {
        String log = null;

        if(resource != null) {

            // The successful reply arrives as a map of string keys to string values; the cast is
            // unchecked.
            final Map<String, String> keyValuePairs = (Map<String, String>) resource;
            // The name recorded is whatever is stored under app.config.name when the reply
            // arrives, which may be null when fetchAppConfig used the local AppConfigName instead.
            this.manager.preferences.edit().putString("LastSuccessfulAppConfigName", this.manager.context.getSharedPreferences("app.config.name.shared.preferences", Context.MODE_PRIVATE).getString("app.config.name", null)).apply();

            for(final String key : keyValuePairs.keySet()) {
                String value = keyValuePairs.get(key);

                // Normalize the content service URL
                if(key.equals("ContentServiceURL")) {
                    value = DataUtils.ensureTrailingSlash((String) keyValuePairs.get(key));
                }

                ConfigurationManager.getInstance().setValue(key, value);
            }

            // Saved once after the loop, so all keys from one reply are persisted together.
            ConfigurationManager.getInstance().save();
        }
        else {
            switch (error.code) {
                case -1:
                    log = "No Internet connection";
                    break;
                case 404: {
                    // 404 Not Found
                    // Reset appConfig name to default
                    SharedPreferences.Editor appEditor = this.manager.context.getSharedPreferences("app.config.name.shared.preferences", Context.MODE_PRIVATE).edit();
                    // With the name removed, the next fetchAppConfig reads no stored name and
                    // builds its URL from the local AppConfigName value.
                    appEditor.remove("app.config.name");
                    appEditor.commit();
                    break;
                }
                default:
                    // For example, error code 500 gives the message "500 Unexpected response
                    // code".
                    log = String.format(Locale.getDefault(), "%d Unexpected response code", error.code);
            }
            //Log the error
            Logger.getInstance().logError(log);
        }
        (new Thread(new StartUpManager$2(manager))).start();
        // A pending start-up only clears the flag
        if(!this.manager.startUpPending) {
            // A non-blank NewAppMessage shows that dialog first, and its later button calls
            // checkAppVersion, so the version check is put off rather than skipped.
            if(!DataUtils.isBlank(ConfigurationManager.getInstance().getValue("NewAppMessage"))) {
                this.manager.activity.runOnUiThread(new StartUpManager$4(this.manager));
                return;
            }

            this.manager.checkAppVersion();
            return;
        }

        // Reached only when startUpPending was set, so the flag is cleared and neither the message
        // nor the version check runs.
        this.manager.startUpPending = false;
    }
}
