package com.altario.p2g.business.callbacks;

import com.altario.CircularData.p2g.data.Receipt;

import java.util.List;

/**
 * Interface for Receipts Processor delegate events.
 */

public interface ReceiptsDelegate {

    /**
     * Handles successful completion of receipts call.
     *
     * @param mReceipts Receipts retrieved.
     */
    void handleReceiptsSuccess(List<Receipt> mReceipts);

    /**
     * Handles unsuccessful completion of receipts call.
     */
    void handleReceiptsError();
}
