/*
 * Hosts the receipts list screen. It supplies the receipts sign-in alert text and sends the back
 * button to the home screen.
 */
package com.altario.p2g.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.altario.ShopRiteCircular.R;
import com.altario.p2g.fragments.ReceiptsListFragment;
import com.altario.util.ActivityUtil;

@SuppressLint("Registered")
public class ReceiptListingActivity extends P2GSlideMainActivity {
    @Override
    public final int getLayoutResourceId() {
        return R.layout.p2g_receipt;
    }

    @Override
    public String getMessage() {
        return getString(R.string.message_receipts_signIn_alert);
    }

    @Override
    public void onBackPressed() {
        ActivityUtil.returnToHome(this, isSliderOpen());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleBar(getString(R.string.receiptScreen_title));

        // The fragment is added only on first creation. After recreation, Android restores the
        // existing fragment, so adding it again would create a duplicate.
        if (savedInstanceState == null) {
            openFragment(R.id.receipts_main_container, new ReceiptsListFragment(), false, null);
        }
    }
}
