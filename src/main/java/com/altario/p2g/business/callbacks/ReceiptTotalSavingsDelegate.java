package com.altario.p2g.business.callbacks;

/**
 * Interface for Receipt Total Savings Processor delegate events.
 */

public interface ReceiptTotalSavingsDelegate {
    /**
     * Handles successful completion of receipt's total saving/s call.
     */
    void handleReceiptTotalSavingsSuccess();

    /**
     * Handles unsuccessful completion of receipt's total saving/s call.
     */
    void handleReceiptTotalSavingsError();
}
