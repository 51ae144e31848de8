/*
 * Stores the registration campaign checkbox and its details button into an EmailCampaignView and
 * clears them again on reset. It sets no listeners, so any handling is left to the view itself.
 */
package com.altario.p2g.gui.misc;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.altario.ShopRiteCircular.R;

/**
 * Binds the campaign checkbox and details button of the inflated layout; both are required.
 */
public class EmailCampaignView$$ViewInjector<T extends EmailCampaignView> implements Injector<T> {
  @Override public void inject(Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, naming the field in the message, so a layout
    // without these ids fails here at inject time.
    view = finder.findRequiredView(source, R.id.registration_email_campaign_checkbox, "field 'campaignCheckBox'");
    target.campaignCheckBox = (CheckBox) finder.castView(view, R.id.registration_email_campaign_checkbox, "field 'campaignCheckBox'");
    view = finder.findRequiredView(source, R.id.registration_email_campaign_details_button, "field 'campaignDetailsButton'");
    target.campaignDetailsButton = (Button) finder.castView(view, R.id.registration_email_campaign_details_button, "field 'campaignDetailsButton'");
  }

  /**
   * After reset the view must not touch either field until inject runs again.
   */
  @Override public void reset(T target) {
    target.campaignCheckBox = null;
    target.campaignDetailsButton = null;
  }
}
