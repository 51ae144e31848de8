/*
 * Tells what raised a notification: a beacon, a geofence or a deep link.
 */
package com.altario.CircularData.p2g.data.enums;

public enum TypeNotificationEnum {

    BEACON,
    GEOFENCE,
    DEEP_LINK
}
