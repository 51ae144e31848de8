/*
 * Helpers for the clubs and email campaign screens. addEmailCampaigns appends one
 * EmailCampaignView per campaign to a container and wires its checkbox and details button to a
 * delegate. openClubs either starts fetching clubs or closes the activity's dialog, depending on a
 * configuration flag.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.EmailCampaign;
import com.altario.ShopRiteCircular.R;
import com.altario.common.activities.BaseActivity;
import com.altario.p2g.business.UserManager;
import com.altario.p2g.business.callbacks.ClubsGetDelegate;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.TintUtils;

import java.util.List;

public class ClubsHelper {

    /**
     * Adds email campaign views to a list
     *
     * @param context  Context
     * @param delegate Interface for campaign actions
     * @param list     Parent view group the campaign views are added to
     * @param campaigns List of campaigns
     */
    public static void addEmailCampaigns(Context context, final EmailCampaignView.EmailCampaignDelegate delegate, ViewGroup list, List<EmailCampaign> campaigns) {
        // Views are appended to whatever the container already holds, so calling this twice adds
        // duplicates; an empty list adds nothing.
        for (final EmailCampaign campaign : campaigns) {
            final EmailCampaignView view = new EmailCampaignView(context);

            // Tints the checkbox's left compound drawable with the checkmark state list and sets
            // it back, so the mark changes colour with the checked state.
            ColorStateList checkmarkCSL = view.getResources().getColorStateList(R.color.checkmark_statelist);
            Drawable tintedCheckmark = TintUtils.tintDrawableWithList(
                    view.campaignCheckBox.getCompoundDrawables()[0],
                    checkmarkCSL,
                    PorterDuff.Mode.SRC_IN);
            view.campaignCheckBox.setCompoundDrawablesWithIntrinsicBounds(tintedCheckmark, null, null, null);

            view.campaignCheckBox.setText(campaign.name);
            view.campaignCheckBox.setTag(campaign.name);
            // The starting state is set before the listener is attached, so applying defaultOptIn
            // does not report a change to the delegate.
            view.campaignCheckBox.setChecked(campaign.defaultOptIn);
            view.campaignCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
                    // The delegate may be null; in that case clicks do nothing.
                    if (delegate != null)
                        delegate.onCampaignChecked(campaign, flag);
                }
            });

            ColorStateList infoCSL = view.getResources().getColorStateList(R.color.info_button_statelist);
            // The button's background is tinted and reused as its left compound drawable.
            Drawable infoIcon = view.campaignDetailsButton.getBackground();
            infoIcon = TintUtils.tintDrawableWithList(infoIcon, infoCSL, PorterDuff.Mode.SRC_IN);
            view.campaignDetailsButton.setCompoundDrawablesWithIntrinsicBounds(infoIcon, null, null, null);
            view.campaignDetailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (delegate != null)
                        delegate.onCampaignDetailsClicked(view, campaign);
                }
            });
            // A campaign without an id gets no details button.
            if (DataUtils.isBlank(campaign.campaignId)) {
                view.campaignDetailsButton.setVisibility(View.GONE);
            }

            list.addView(view);
        }
    }

    public static void openClubs(BaseActivity activity) {
        // With the RegisterClubsPosition flag set, the activity must implement ClubsGetDelegate,
        // because it is cast to receive the clubs result. Otherwise its dialog is dismissed.
        if (ConfigurationManager.getInstance().getBoolean("RegisterClubsPosition")) {
            UserManager.getInstance().getClubs((ClubsGetDelegate)activity);
        } else
            ActivityUtil.dismissDialogForActivity(activity);
    }
}
