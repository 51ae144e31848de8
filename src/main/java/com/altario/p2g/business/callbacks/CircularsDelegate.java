package com.altario.p2g.business.callbacks;

/**
 * Interface for Circulars Processor delegate events.
 */

public interface CircularsDelegate {

    /**
     * Handles successful completion of the Circulars get call.
     */
    void handleCircularsSuccess();

    /**
     * Handles unsuccessful completion of circulars call.
     */
    void handleCircularsError();

}
