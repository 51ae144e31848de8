/*
 * A row view for one email campaign. It inflates its own layout into itself, binds the checkbox
 * and details button with ButterKnife, and sets the button's right margin; ClubsHelper fills in
 * the content.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.altario.CircularData.p2g.data.EmailCampaign;
import com.altario.ShopRiteCircular.R;

public class EmailCampaignView extends LinearLayout {

    @InjectView(R.id.registration_email_campaign_checkbox) CheckBox campaignCheckBox;
    @InjectView(R.id.registration_email_campaign_details_button) Button campaignDetailsButton;

    /**
     * Receives checkbox changes and details-button clicks for one campaign.
     */
    public interface EmailCampaignDelegate {
        public void onCampaignChecked(EmailCampaign campaign, boolean isChecked);
        public void onCampaignDetailsClicked(EmailCampaignView view, EmailCampaign campaign);
    }

    public EmailCampaignView(final Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.common_registration_email_campaign, this, true);
        ButterKnife.inject(this);

        // right margin of the details button: layout margin plus 14dp minus half the info icon size
        int resultDP =
                (int) (getResources().getDimension(R.dimen.register_layout_marginLeft) +
                        14 * getResources().getDisplayMetrics().density -
                        (int) (getResources().getDimension(R.dimen.register_info_icon_size) / 2));

        // resultDP holds pixels, because getDimension returns pixels and the 14dp is multiplied by
        // density. For example, with density 2, a 32px margin and a 24px icon, the value is 32 +
        // 28 - 12 = 48. The existing size is copied so that only the right margin changes.
        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(campaignDetailsButton.getLayoutParams());
        marginParams.setMargins(0, 0, resultDP, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginParams);
        campaignDetailsButton.setLayoutParams(layoutParams);

    }
}
