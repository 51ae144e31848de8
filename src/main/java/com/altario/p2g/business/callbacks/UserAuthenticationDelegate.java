package com.altario.p2g.business.callbacks;

import com.altario.CircularData.p2g.data.UserError;
import com.altario.CircularData.s2g.data.ErrorMessage;

/**
 * Interface for User Authentication Processor delegate events.
 */
public interface UserAuthenticationDelegate {

    /**
     * Handles successful completion of the user authentication call.
     */
    void handleUserAuthenticationSuccess();

    /**
     * Handles unsuccessful completion of user authentication call.
     *
     * @param userError User error details.
     * @param error Error details.
     */
    void handleUserAuthenticationError(UserError userError, ErrorMessage error);
}
