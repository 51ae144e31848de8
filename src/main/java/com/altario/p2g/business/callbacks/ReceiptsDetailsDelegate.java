package com.altario.p2g.business.callbacks;

import com.altario.CircularData.p2g.data.Receipt;

/**
 * Interface for Receipt Details Processor delegate events.
 */

public interface ReceiptsDetailsDelegate {
    /**
     * Handles successful completion of receipt details call.
     */
    void handleReceiptDetailsSuccess(Receipt receipt);

    /**
     * Handles unsuccessful completion of receipt details call.
     */
    void handleReceiptDetailsError();
}
