/*
 * Receives the delete-product-ready broadcast for a holder and only removes its sticky copy, so
 * receivers registered later are not handed the same intent.
 */
package com.altario.s2g.gui.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StickyClearReceiver extends BroadcastReceiver {
	
	StickyClearReceiver(ProductListViewHolder holder){
		this.holder = holder;
	}
	final ProductListViewHolder holder;
	@Override
	public void onReceive(Context context, Intent intent) {
		context.removeStickyBroadcast(intent);
	}
}
