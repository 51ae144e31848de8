package com.altario.p2g.business.callbacks;

import com.altario.CircularData.p2g.data.User;

/**
 * Interface for User Retrieve Processor delegate events.
 */

public interface UserRetrieveDelegate {

    /**
     * Handles successful completion of user retrieve call.
     *
     * @param mUser User details.
     */
    void onUserRetrievedWithSuccess(User mUser);

    /**
     * Handles unsuccessful completion of user retrieve call.
     */
    void onUserRetrievedWithError();
}
