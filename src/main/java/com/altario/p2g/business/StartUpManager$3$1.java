/*
 * Handles the update button of the new-version dialog: opens the store address from the
 * market_search_string resource in a viewing activity, then ends the process.
 */
package com.altario.p2g.business;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.altario.ShopRiteCircular.R;

class StartUpManager$3$1 implements DialogInterface.OnClickListener {
    final StartUpManager$3 owner;

    StartUpManager$3$1(StartUpManager$3 startUpManager$3) {
        this.owner = startUpManager$3;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Uri marketUri = Uri.parse(this.owner.manager.activity.getString(R.string.market_search_string));
        final Intent marketIntent = new Intent("android.intent.action.VIEW", marketUri);
        marketIntent.addFlags(268435456);
        marketIntent.setData(marketUri);
        this.owner.manager.activity.startActivity(marketIntent);
        // The exit runs right after startActivity returns, so the app closes as the store opens
        // and start-up does not continue.
        System.exit(0);
    }
}
