package com.altario.logging;

import java.util.Map;

/** Supplies the parameters used when logging events.
 */
public interface LoggerDataSource {

    /** Returns key/value entries for universal parameters.
     */
    Map<String, String> getUniversalParameters();

    /** Returns key/value entries for the current page/action.
     */
    Map<String, String> getActionParameters();

    /** Returns key/value pairs which should be associated with the current event.
     */
    Map<String, String> getTrackingParameters();
}
