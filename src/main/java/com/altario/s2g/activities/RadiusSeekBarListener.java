package com.altario.s2g.activities;

import android.widget.SeekBar;
import android.widget.TextView;

import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.p2g.business.StoreManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

/**
 * inner listener class for radius slider
 */
class RadiusSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final StoreLocator locator;
    final TextView radiusText;

    RadiusSeekBarListener(StoreLocator storeLocator, TextView textView) {
        locator = storeLocator;
        radiusText = textView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean arg1) {
        // Show the new radius value.
        if (progress > 0) {
            // Each step is 5 units, so step 3 shows "15".
            radiusText.setText(progress * 5 + "");
        } else {
            // Step 0 is not allowed; forcing step 1 keeps the radius at least 5 and calls this
            // method again with 1.
            seekBar.setProgress(1);
            radiusText.setText("5");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Log the new radius
        int radius = seekBar.getProgress() * 5;
        Logger.getInstance().logAnalytics(new RadiusEventMap(this, radius));
        // Set the new radius in store manager.
        StoreManager.getInstance().setRadius(Integer.toString(seekBar.getProgress() * 5));
        // Saved to preferences as well as the store manager, so the radius persists.
        DataUtils.getAppPreferences().edit().putString("StoreRadius", Integer.toString
                (seekBar.getProgress() * 5)).apply();

        final String zipcodeText = locator.searchEditText.getText().toString();

        // With an empty field the new radius is applied to a device-location search; otherwise the
        // typed term is searched again.
        if (DataUtils.isBlank(zipcodeText)) {
            // Hide the keyboard
            DisplayUtils.hideKeyboard(locator
                    .searchEditText, locator.getApplicationContext());
            // Show the location progress dialog if the search was not already done by current location
            if (!locator.searchDoneByCurrentLocation) {
                // Setting the flag here shows the progress dialog only once during repeated drags.
                locator.searchDoneByCurrentLocation = true;
                ActivityUtil.showMessageProgressDialog(locator,
                        locator.getResources().getString(R.string.message_30),
                        new StopLocationUpdatesListener(locator));
            }
            // Re search for stores by users current location
            locator.checkPlayServicesAndLocation();
        } else {
            // Search for stores by the entered zip code or city state
            locator.searchStores();
        }
    }
}
