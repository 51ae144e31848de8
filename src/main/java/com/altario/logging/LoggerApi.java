package com.altario.logging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.altario.logging.access.ErrorMessage;
import com.altario.logging.access.WSCompletionHandler;
import com.altario.logging.access.WSManagerErrorEventApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Map;

/** Class that logs events to the API.
 */
class LoggerApi {

    private static final String SEPARATOR = File.separator;

    /** The path to the error logs, relative to the application context's files directory.
     */
    final static String errorLogPath = "logs" + SEPARATOR + "error";

    /** The path to the info logs, relative to the application context's files directory.
     */
    final static String infoLogPath = "logs" + SEPARATOR + "info";

    /** The current file for which upload is in progress.
     */
    File              currentLogFile;

    /** Whether the app is currently in an active state.
     */
    boolean           active = false;

    /**
     * The application context, used for file access, etc.
     */
    Context context;

    /** Current User Guid for error log.
     */
    String userGuid;

    String applicationId;

    /** The String value under this key becomes the content of the ActionParameters element.
     */
    static final String KeyApiParameters    = "KeyApiParameters";

    /** Use this key in parameters to set the value of the user guid. The value will become the
     * UserGuid custom parameter in the API request.
     */
    static final String KeyApiUserId        = "KeyApiUserId";

    /** Use this key in parameters to set the value of the chain id. The value will become the
     * ChainID custom parameter in the API request.
     */
    static final String KeyApiChainId       = "KeyApiChainId";

    /** Use this key in parameters to set the value of the session guid. The value will become the
     * SessionGUID custom parameter in the API request.
     */
    static final String KeyApiSessionGUID   = "KeyApiSessionGUID";

    /** Use this key in parameters to set the value of the store group id. The value will become the
     * StoreGroupId custom parameter in the API request.
     */
    static final String KeyApiStoreGroupId  = "KeyApiStoreGroupId";

    /** Use this key in parameters to set the value of the store id. The value will become the
     * StoreId custom parameter in the API request.
     */
    static final String KeyApiStoreId       = "KeyApiStoreId";

    /** Use this key in parameters to set the value of the AIG. The value will become the
     * AIG custom parameter in the API request.
     */
    static final String KeyApiAIG           = "KeyApiAIG";

    /** Listen for the success and error broadcasts of the error event API.
     */
    BroadcastReceiver successReceiver = null;
    BroadcastReceiver errorReceiver = null;

    /** Builds the universal parameters string.
     */
    static String buildUniversalParameters(Map<String,String> params) {
        StringBuilder sb = new StringBuilder();

        if (params != null) {
            String user = params.get(KeyApiUserId);
            if (user != null) {
                // Values are wrapped in CDATA, so a value containing "]]>" would end the section
                // early.
                sb.append(String.format("<%s><![CDATA[%s]]></%s>",
                        "UserGuid", user, "UserGuid"));
            }

            String chainId = params.get(KeyApiChainId);
            if (chainId != null)
            {
                sb.append(String.format("<%s><![CDATA[%s]]></%s>",
                        "ChainID", chainId, "ChainID"));
            }

            String storeId = params.get(KeyApiStoreId);
            if (storeId != null) {
                sb.append(String.format("<%s><![CDATA[%s]]></%s>",
                        "StoreId", storeId, "StoreId"));
            }

            String storeGroupId = params.get(KeyApiStoreGroupId);
            if (storeGroupId != null) {
                sb.append(String.format("<%s><![CDATA[%s]]></%s>",
                        "StoreGroupId", storeGroupId, "StoreGroupId"));
            }

            String aig = params.get(KeyApiAIG);
            if (aig != null) {
                sb.append(String.format("<%s><![CDATA[%s]]></%s>",
                        "AIG", aig, "AIG"));
            }

            String sessionGuid = params.get(KeyApiSessionGUID);
            if (sessionGuid != null) {
                sb.append(String.format("<%s><![CDATA[%s]]></%s>",
                        "SessionGUID", sessionGuid, "SessionGUID"));
            }
        }
        // With null or empty params the result is an empty element,
        // <UniversalParameters></UniversalParameters>.
        return String.format("<%s>%s</%s>", "UniversalParameters",
                sb, "UniversalParameters");
    }

    /** Builds the action parameters string.
     */
    static String buildActionParameters(Map params) {
        StringBuilder sb = new StringBuilder();

        // Only a String value is used; anything else leaves ActionParameters empty. A null map
        // throws NullPointerException.
        Object extraParams = params.get(KeyApiParameters);
        if (extraParams != null && extraParams instanceof String) {
            sb.append(extraParams);
        }

        return String.format("<%s>%s</%s>", "ActionParameters",
                sb, "ActionParameters");
    }

    /** Returns the single instance of this class.
     */
    static LoggerApi getInstance() {
        return instance;
    }
    private static LoggerApi instance = new LoggerApi();

    /** Private constructor to prevent construction.
     */
    private LoggerApi() {
    }

    static void initialize() {
    }

    /** Returns the full path to the specified error type filename within the files folder directory.
     */
    final File getFileInFilesDir(String errorType) {
        // The argument is a path relative to the files directory, such as errorLogPath.
        return new File(context.getFilesDir(), errorType);
    }

    /** Uploads all pending log entries which have previously failed to send.
     */
    public final void uploadPendingLogs(Logger.ApiLoggingLevel loggingLevel) {

        File dir = null;
        switch (loggingLevel) {
            case ERROR:
                dir = getFileInFilesDir(errorLogPath);
                uploadLogFile(dir, Logger.ApiLoggingLevel.ERROR);
                break;
            case INFO:
                dir = getFileInFilesDir(infoLogPath);
                uploadLogFile(dir, Logger.ApiLoggingLevel.INFO);
                break;
        }
    }
    private void uploadLogFile(final File dir, final Logger.ApiLoggingLevel logLevel) {

        String[] dirList = dir.list();
        if (dirList != null && dirList.length != 0)
        {
            File[] fileList = dir.listFiles();
            // Only one file is sent at a time; the completion handler deletes it and recurses, so
            // files go one per successful response and an error stops the chain until the next
            // call.
            currentLogFile = fileList[0];
            BufferedReader input;

            try {
                // Read the first line of the log file (the payload)
                input = new BufferedReader(new FileReader(currentLogFile));
                // Only the first line is sent, so an entry holding a line break loses everything
                // after it.
                String payload =  input.readLine();
                input.close();
                int batchItems = 0;

                // Attempt to extract the number of items contained in the batch.
                if (logLevel == Logger.ApiLoggingLevel.INFO) {
                    // If the marker is absent, indexOf gives -1 and the offset still advances, so
                    // the six characters read come from near the start of the payload; a
                    // non-numeric slice falls back to 0 items.
                    int numberIndex = payload.indexOf("Number\"><![CDATA[");
                    numberIndex += "Number\"><![CDATA[".length();
                    try {
                        // The count is read as exactly six characters after the marker, so a
                        // shorter payload throws StringIndexOutOfBoundsException, which the
                        // IOException handler does not catch.
                        batchItems = Integer.parseInt(payload.substring(numberIndex, numberIndex + 6));
                    }
                    catch(NumberFormatException ex) {
                        batchItems = 0;
                    }

                }

                // Receivers used to listen for errorevent API responses
                if (successReceiver == null) {
                    // Each receiver unregisters both itself and the other, so whichever broadcast
                    // arrives first tears down the pair; the null checks keep a second unregister
                    // from throwing.
                    successReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context arg0, Intent arg1) {
                            if (successReceiver != null) {
                                context.unregisterReceiver(successReceiver);
                                successReceiver = null;
                            }
                            if (errorReceiver != null) {
                                context.unregisterReceiver(errorReceiver);
                                errorReceiver = null;
                            }
                        }
                    };
                    // Receivers are registered only while their field is null, so repeated uploads
                    // reuse one pair instead of stacking registrations.
                    context.registerReceiver(successReceiver,
                            new IntentFilter("com.altario.logging.errorevent_api_success"));
                }
                if (errorReceiver == null) {
                    errorReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context arg0, Intent arg1) {
                            if (successReceiver != null) {
                                context.unregisterReceiver(successReceiver);
                                successReceiver = null;
                            }
                            if (errorReceiver != null) {
                                context.unregisterReceiver(errorReceiver);
                                errorReceiver = null;
                            }
                        }
                    };
                    context.registerReceiver(errorReceiver,
                            new IntentFilter("com.altario.logging.errorevent_api_error"));
                }

                // Handle the API response
                WSCompletionHandler onFinished = new WSCompletionHandler() {
                    @Override
                    public final void onComplete(ErrorMessage errorMsg) {

                        if (errorMsg != null) {
                            if (errorMsg.message != null) {
                                // Log the error message.
                                Logger.getInstance().logError(errorMsg.message);
                            }
                        }
                        else {
                            // On success, delete the successfully uploaded log.
                            currentLogFile.delete();

                            // Recursively process remaining files in the directory.
                            uploadLogFile(dir, logLevel);
                        }
                    }
                };

                switch (logLevel) {
                    case ERROR: {
                        WSManagerErrorEventApi errorEventApi = WSManagerErrorEventApi.getInstance();
                        // Error entries go to the error log endpoint built from the base URL; info
                        // entries carry the batch count instead.
                        errorEventApi.send(errorEventApi.baseUrl + "logType/error", payload, userGuid, onFinished);
                        break;
                    }
                    case INFO:
                        WSManagerErrorEventApi.getInstance().sendLogTypeInfo(payload, batchItems, userGuid, onFinished);
                        break;
                }
            }
            catch(IOException e) {
                e.printStackTrace();
            }
        }
        else {

            // Finished processing error logs. Now process info logs.
            if (logLevel == Logger.ApiLoggingLevel.ERROR) {
                // An empty error directory hands off to the info logs, so one ERROR call drains
                // both queues, error first.
                uploadPendingLogs(Logger.ApiLoggingLevel.INFO);
            }
        }
    }

    /** Writes the log entry to disk.
     * @param entry The log entry to save to disk.
     */
    final void writeLogEntry(String entry, Logger.ApiLoggingLevel level) {

        String logFilePath = null;
        switch (level) {
            case ERROR:
                logFilePath = errorLogPath;
                break;
            case INFO:
                logFilePath = infoLogPath;
                break;
            default:
                break;
        }

        try {
            // The file is named by the current time in milliseconds, so two entries written in the
            // same millisecond share a file and the second is appended to the first. A level
            // outside ERROR and INFO leaves the path null, giving a "null" folder name.
            File output = new File(context.getFilesDir(),
                    logFilePath + SEPARATOR + Calendar.getInstance().getTimeInMillis());
            // The parent logs folder is not created here; if it does not exist the writer throws
            // and the entry is only printed as a stack trace.
            FileWriter writer = new FileWriter(output, true);
            writer.write(entry);
            writer.close();
        }
        catch(Exception exc) {
            exc.printStackTrace();
        }
    }
}
