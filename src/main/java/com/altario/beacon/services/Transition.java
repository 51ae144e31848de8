/*
 * Kinds of geofence transition passed to GeofencingService.requestNotification.
 */
package com.altario.beacon.services;

public enum Transition {
    TRANSITION_ENTER_STORE, TRANSITION_EXIT_STORE, TRANSITION_EXIT_OUTER_REGION
}
