/*
 * Holds the date, savings, total and item-count views of one receipt row, plus the position it was
 * last bound to.
 */
package com.altario.p2g.gui.adapters;

import android.widget.TextView;

class ReceiptAdapter$ViewHolder {
    protected TextView date;
    protected int position;
    protected TextView savings;
    protected TextView total;
    protected TextView itemsPurchased;
    final ReceiptAdapter adapter;
    
    ReceiptAdapter$ViewHolder(final ReceiptAdapter adapter) {
        this.adapter = adapter;
    }
}
