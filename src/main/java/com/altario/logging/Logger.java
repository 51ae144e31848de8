/*
 * A singleton that routes every event map through dispatch by its KeyEventId. GTM and Lotame
 * events go out at once, while logToApi builds API events into XML entries. Error entries are
 * written to the error log through LoggerApi; other entries wait in pendingEvents until
 * flushEvents wraps them in an Events batch for WSManagerErrorEventApi. setHostApplicationValues
 * must come before initializeAnalytics, and dataSource must be set before any API event. Before
 * initialization, API events are dropped and flushEvents does nothing.
 */
package com.altario.logging;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.altario.logging.access.WSManagerErrorEventApi;
import com.altario.logging.utlis.Utils;
import com.google.android.gms.tagmanager.TagManager;
import com.lotame.android.CrowdControl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Entry point of the logging module. Every event is a map whose "KeyEventId" entry holds its
 * LoggerEventId: page views and analytics events go to Google Tag Manager, Lotame events to Lotame,
 * and all other events to the Error Event API (errors through the error log on disk, the rest in
 * batches sent by flushEvents).
 */
public final class Logger {

    /** The API log each entry is written to.
     */
    public enum ApiLoggingLevel {
        ERROR,
        INFO
    }

    /** Supplies the universal, action and tracking parameters of API entries; set by LoggerUtils.
     */
    public LoggerDataSource dataSource;

    /** Host application values: context, GTM container id, analytics id, Lotame client id, etc.
     */
    private Map<String, Object> hostValues;

    /** Set once initializeAnalytics has set up the back-ends.
     */
    private boolean initialized = false;

    /** API entries waiting for the next flushEvents.
     */
    private final List<String> pendingEvents = new ArrayList<String>();

    /** Returns the single instance of this class.
     */
    public static Logger getInstance() {
        // The instance is created by the static initialiser when the class loads, so this never
        // returns null.
        return instance;
    }
    private static Logger instance = new Logger();

    /** Private constructor to prevent construction.
     */
    private Logger() {
    }

    /** Keeps the host application values and hands those that may change to the back-ends.
     */
    public void setHostApplicationValues(Map<String, Object> values) {
        // The map is kept by reference; initializeAnalytics later reads the context, GTM container
        // id and Lotame client id from it, so this call must come first.
        hostValues = values;

        LoggerApi api = LoggerApi.getInstance();
        api.context = (Context) values.get("KeyLoggingContext");
        api.applicationId = (String) values.get("ErrorEventApiKey");

        LoggerGtm gtm = LoggerGtm.getInstance();
        gtm.profileId = (String) values.get("KeyUniversalAnalyticsId");
        String premiumId = (String) values.get("KeyPremiumId");
        gtm.premiumPropertyId = Utils.isBlankOrNull(premiumId) ? null : premiumId;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Sets up Google Tag Manager, Lotame and the API logs from the host application values, then
     * uploads the API entries left from earlier failed sends.
     */
    public void initializeAnalytics() {
        // hostValues must already be set. A missing or non-numeric KeyLotameClientId makes
        // parseInt throw, which leaves initialized false.
        Context context = (Context) hostValues.get("KeyLoggingContext");

        LoggerGtm gtm = LoggerGtm.getInstance();
        gtm.tagManager = TagManager.getInstance(context);
        // Loads the container for the given id, with the bundled default as fallback, and hands
        // the result to ContainerResultCallback for gtm.
        gtm.tagManager.loadContainerPreferNonDefault((String) hostValues.get("KeyGtmContainerId"), R.raw.gtm_default_container)
                .setResultCallback(new ContainerResultCallback(gtm));

        // Lotame sends from its own thread, so bcp never runs on the main thread.
        LoggerLotame lotame = LoggerLotame.getInstance();
        lotame.crowdControl = new CrowdControl(context, Integer.parseInt((String) hostValues.get("KeyLotameClientId")));
        HandlerThread lotameThread = new HandlerThread("LoggerLotame");
        // The thread must be started before getLooper is called, since the handler is bound to
        // that looper.
        lotameThread.start();
        lotame.handler = new Handler(lotameThread.getLooper());

        // The log folders must exist before a failed entry is written to them.
        LoggerApi api = LoggerApi.getInstance();
        api.getFileInFilesDir(LoggerApi.errorLogPath).mkdirs();
        api.getFileInFilesDir(LoggerApi.infoLogPath).mkdirs();
        // The guid is set before the upload starts, so the upload sees the current value.
        api.userGuid = getUserGuid();
        api.uploadPendingLogs(ApiLoggingLevel.ERROR);

        // Set last, so API events are still dropped until every back-end above is set up; if any
        // earlier step throws, it stays false.
        initialized = true;
    }

    /** Logs a page view to Google Tag Manager.
     */
    public void logPageView(String pageName) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("KeyEventId", LoggerEventId.PAGE_VIEW);
        params.put("KeyPageView", pageName);
        dispatch(params);
    }

    /** Logs an analytics event (KeyEventCategory, KeyEventAction, KeyEventLabel, KeyEventValue) to
     * Google Tag Manager.
     */
    public void logAnalytics(Map<String, Object> params) {
        // Writes into the caller's map, so the map must be mutable, and it carries KeyEventId
        // afterwards.
        params.put("KeyEventId", LoggerEventId.ANALYTICS);
        dispatch(params);
    }

    /** Logs an event to the API; the parameters become the entry's ActionParameters.
     */
    public void log(LoggerEventId eventId, String parameters) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("KeyEventId", eventId);
        params.put(LoggerApi.KeyApiParameters, parameters);
        dispatch(params);
    }

    /** Logs an error entry to the API.
     */
    public void logError(String message) {
        // For example, "timeout" becomes <Message><![CDATA[timeout]]></Message> as the entry's
        // ActionParameters.
        log(LoggerEventId.ERROR, String.format("<%s><![CDATA[%s]]></%s>", "Message", message, "Message"));
    }

    /** Sends the event to the back-end its "KeyEventId" belongs to.
     */
    public void dispatch(Map<String, Object> params) {
        // A missing KeyEventId gives null, and a switch on null throws a NullPointerException, so
        // every map must carry one.
        LoggerEventId eventId = (LoggerEventId) params.get("KeyEventId");
        switch (eventId) {
            case PAGE_VIEW:
            case ANALYTICS:
                LoggerGtm gtm = LoggerGtm.getInstance();
                // Refreshed on every event, so GTM gets the latest user guid from the data source.
                gtm.userId = getUserGuid();
                gtm.sendAnalyticsEvent(params);
                break;

            case LOTAME_SIGNED_IN:
            case LOTAME_REGISTERED:
            case LOTAME_BROWSE_CIRCULAR:
            case LOTAME_BROWSE_APP:
            case LOTAME_ADD_TO_CART:
            case LOTAME_ADD_TO_LIST:
            case LOTAME_SEARCH:
                LoggerLotame lotame = LoggerLotame.getInstance();
                String behavior = LoggerLotame.buildLotameEventString(params);
                // A Lotame client not yet created by initializeAnalytics, or a null behavior
                // string, skips the event silently.
                if (lotame.crowdControl != null && behavior != null) {
                    lotame.crowdControl.add("act", behavior);
                    // The send runs as a task on the Lotame handler thread created in
                    // initializeAnalytics.
                    lotame.handler.post(new CrowdControlRunnable(lotame));
                }
                break;

            default:
                logToApi(eventId, params);
                break;
        }
    }

    /** Sends the pending API entries as one batch, then uploads the entries stored on disk.
     */
    public synchronized void flushEvents() {
        // Synchronized like logToApi, so no entry can be added while the batch is assembled and
        // the list is cleared.
        if (!initialized) {
            return;
        }
        LoggerApi api = LoggerApi.getInstance();
        api.userGuid = getUserGuid();
        if (!pendingEvents.isEmpty()) {
            StringBuilder entries = new StringBuilder();
            for (String entry : pendingEvents) {
                entries.append(entry);
            }
            // The list is cleared before the send, so entries logged during or after it go into
            // the next batch. For example, 3 entries produce the Number parameter 000003.
            int count = pendingEvents.size();
            pendingEvents.clear();

            // The count is written as six digits, the form LoggerApi reads back from a stored batch.
            String batch = String.format("<%s><Parameter Name=\"Number\"><![CDATA[%06d]]></Parameter>%s</%s>",
                    "Events", count, entries, "Events");
            // A batch that fails is written to the info log for a later upload.
            WSManagerErrorEventApi.getInstance().sendLogTypeInfo(batch, count, api.userGuid,
                    new WriteLogCompletionHandler(api, batch, ApiLoggingLevel.INFO));
        }
        // Runs even when no batch was built, so stored error entries are retried on every flush;
        // this call uploads only the error log, not the info log.
        api.uploadPendingLogs(ApiLoggingLevel.ERROR);
    }

    /** Builds the API entry of the event; an error is written to the error log, which is uploaded
     * at initialization and by flushEvents, and any other entry waits for the next batch. Nothing
     * is logged to the API before initialization.
     */
    private synchronized void logToApi(LoggerEventId eventId, Map<String, Object> params) {
        if (!initialized) {
            return;
        }
        LoggerApi api = LoggerApi.getInstance();

        // Network (action) and location (tracking) values of the data source.
        StringBuilder tracking = new StringBuilder();
        Map<String, String> custom = new HashMap<String, String>();
        // Action parameters go in first, so a tracking parameter with the same key replaces one;
        // either map may be null.
        if (dataSource.getActionParameters() != null) {
            custom.putAll(dataSource.getActionParameters());
        }
        if (dataSource.getTrackingParameters() != null) {
            custom.putAll(dataSource.getTrackingParameters());
        }
        for (Map.Entry<String, String> value : custom.entrySet()) {
            tracking.append(String.format("<Parameter Name=\"%s\"><![CDATA[%s]]></Parameter>", value.getKey(), value.getValue()));
        }

        // The US locale keeps the digits ASCII whatever the device language, and Z writes the zone
        // offset in a form such as +0100.
        String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
        // eventId.code is formatted with %d, so it must be an integer type. buildActionParameters
        // receives the whole params map, KeyEventId included.
        String entry = String.format("<Event><EventId>%d</EventId><Description><![CDATA[%s]]></Description><Date>%s</Date>"
                        + "<ApplicationId><![CDATA[%s]]></ApplicationId>%s%s<TrackingParameters>%s</TrackingParameters></Event>",
                eventId.code, eventId.description, date, api.applicationId,
                LoggerApi.buildUniversalParameters(dataSource.getUniversalParameters()),
                LoggerApi.buildActionParameters(params), tracking);

        // Errors go to the error log at once instead of waiting in memory for a batch.
        if (eventId == LoggerEventId.ERROR) {
            api.writeLogEntry(entry, ApiLoggingLevel.ERROR);
        }
        else {
            pendingEvents.add(entry);
        }
    }

    /** Returns the user guid of the universal parameters, or null when there is none.
     */
    private String getUserGuid() {
        // Each step tolerates null, so no data source, no universal map or a blank value all give
        // null.
        Map<String, String> universal = dataSource != null ? dataSource.getUniversalParameters() : null;
        String userGuid = universal != null ? universal.get(LoggerApi.KeyApiUserId) : null;
        return Utils.isBlankOrNull(userGuid) ? null : userGuid;
    }
}
