/*
 * A dialog button listener that sends its RegisterActivity to the clubs screen.
 */
package com.altario.p2g.activities;

import android.content.DialogInterface;
import android.content.Intent;

public class RegisterActivity$2 implements DialogInterface.OnClickListener {
    final RegisterActivity activity;

    public RegisterActivity$2(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent clubsIntent = new Intent(activity, ClubsActivity.class);
        // Started for a result under request code 1200, so the outcome comes back to that
        // activity.
        activity.startActivityForResult(clubsIntent, 1200);
    }
}
