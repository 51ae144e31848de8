/*
 * Handles the OK button of the download-disabled dialog: opens the store address from
 * market_search_string, then ends the process.
 */
package com.altario.p2g.business;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.altario.ShopRiteCircular.R;

class StartUpManager$6$2 implements DialogInterface.OnClickListener {
    final StartUpManager$6 owner;

    StartUpManager$6$2(StartUpManager$6 startUpManager$6) {
        this.owner = startUpManager$6;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Uri marketUri = Uri.parse(this.owner.manager.activity.getString(R.string.market_search_string));
        final Intent marketIntent = new Intent("android.intent.action.VIEW", marketUri);
        marketIntent.addFlags(268435456);
        marketIntent.setData(marketUri);
        this.owner.manager.activity.startActivity(marketIntent);
        // The exit follows startActivity at once, as in the update dialog, so start-up never
        // continues from here.
        System.exit(0);
    }
}
