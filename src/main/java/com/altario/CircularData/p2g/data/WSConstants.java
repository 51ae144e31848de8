/*
 * Holds shared status strings and API event names prefixed with the app's package name.
 */
package com.altario.CircularData.p2g.data;

import com.altario.util.DataUtils;

public class WSConstants
{
    /**
     * Read once at class initialization, so the app context must exist before WSConstants is first
     * used; an exception here fails the class's initialization.
     */
    private static final String packageName = DataUtils.getAppContext().getPackageName();

    public static String statusAvailable = "Available";
    public static String statusTaken = "Taken";

    public static final String apiSuccessEvent = packageName + ".errorevent_api_success";
    public static final String apiErrorEvent = packageName + ".errorevent_api_error";
}
