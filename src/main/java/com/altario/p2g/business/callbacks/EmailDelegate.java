package com.altario.p2g.business.callbacks;

/**
 * Interface for Email receipt Processor delegate events.
 */
public interface EmailDelegate {

    /**
     * Handles successful completion of email receipt call.
     */
    void handleEmailSuccess();

    /**
     * Handles unsuccessful completion of email receipt call.
     */
    void handleEmailError();

}
