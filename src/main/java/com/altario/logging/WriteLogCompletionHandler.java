package com.altario.logging;

import com.altario.logging.access.ErrorMessage;
import com.altario.logging.access.WSCompletionHandler;

class WriteLogCompletionHandler implements WSCompletionHandler {

    final LoggerApi api;
    final String logMessage;
    final Logger.ApiLoggingLevel level;

    WriteLogCompletionHandler(LoggerApi api, String logMessage, Logger.ApiLoggingLevel level) {
        this.api = api;
        this.logMessage = logMessage;
        this.level = level;
    }

    /** Called when the API request is complete. If the request failed, the log entry is written
     * to disk to be retried at a later time.
     */
    @Override
    public final void onComplete(ErrorMessage errorMessage) {
        // A null error message means success, and nothing is written; on failure the entry is
        // saved for a later upload before the error is logged.
        if (errorMessage != null) {
            api.writeLogEntry(logMessage, level);
            if (errorMessage.message != null) {
                Logger.getInstance().logError(errorMessage.message);
            }
        }
    }
}
