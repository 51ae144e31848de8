/*
 * Builds the points view of a reward, choosing one of two layouts by the reward's status. For
 * status 1 it fills the image, text lines and link like the benefits card. It then lists each
 * point value as an amount row beside an expiry row and shows their formatted sum. For status 2 it
 * shows a fixed zero-points layout whose button and text come from HTML string resources. The
 * reward field must be assigned before onCreateView runs.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.Reward;
import com.altario.ShopRiteCircular.R;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.altario.util.DisplayUtils;
import com.squareup.picasso.Picasso;

/**
 * onCreateView reads reward.status directly; a fragment recreated without its reward shows no view.
 */
public class RewardsPointsFragment extends Fragment {
    private View rootView;
    private Button zeroPointsLink;
    private TextView informationalText;
    private TextView totalAmountView;
    private LinearLayout amountContainer;
    private LinearLayout expirationContainer;
    private ImageView image;
    private TextView name;
    private TextView description;
    private TextView message;
    private TextView textString;
    private Button link;
    /**
     * Running sum of the listed point values, rebuilt on each view creation.
     */
    private double totalAmount;
    Reward reward;

    public RewardsPointsFragment() {
        // Empty constructor required for fragment subclasses
    }

    /**
     * Marks the arguments with fromShoppingList set to true; the reward itself is not part of the
     * arguments and must be assigned separately.
     */
    public static RewardsPointsFragment
    newInstance()
    {
        final RewardsPointsFragment newFragment = new RewardsPointsFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("fromShoppingList", true);
        newFragment.setArguments(arguments);
        return newFragment;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container, final Bundle savedInstanceState) {

        if (reward == null) {
            return null;
        }
        // status 1: positive points balance, status 2: zero points balance
        if(reward.status == 1){
            rootView = inflater.inflate(R.layout.p2g_rewards_screen_points_fragment, container, false);
            image = (ImageView)rootView.findViewById(R.id.rewards_screen_points_image);
            name = (TextView)rootView.findViewById(R.id.rewards_screen_points_name);
            description = (TextView)rootView.findViewById(R.id.rewards_screen_points_description);
            message = (TextView)rootView.findViewById(R.id.rewards_screen_points_message);
            textString = (TextView)rootView.findViewById(R.id.rewards_screen_points_text_string);
            link = (Button)rootView.findViewById(R.id.rewards_screen_points_link);
            totalAmountView = (TextView) rootView.findViewById(R.id.rewards_screen_points_total_amount);
            amountContainer = (LinearLayout)rootView.findViewById(R.id.rewards_screen_points_amount);
            expirationContainer = (LinearLayout)rootView.findViewById(R.id.rewards_screen_points_expiration);

            // Without an image both text lines lose their padding so they align to the card edge.
            if (DataUtils.isEmpty(reward.sku)) {
                image.setVisibility(View.GONE);
                name.setPadding(0,0,0,0);
                description.setPadding(0, 0, 0, 0);
            } else {
                Picasso.with(getActivity())
                        .load(reward.sku)
                        .placeholder(R.drawable.branded_image_coming_soon)
                        .error(R.drawable.branded_image_coming_soon)
                        .into(image,null);
            }

            if (DataUtils.isEmpty(reward.getName())) {
                name.setVisibility(View.GONE);
            } else {
                name.setText(reward.getName());
            }

            if (DataUtils.isEmpty(reward.getNote())) {
                description.setVisibility(View.GONE);
            } else {
                description.setText(reward.getNote());
            }

            if (DataUtils.isEmpty(reward.code2)) {
                message.setVisibility(View.GONE);
            } else {
                message.setText(reward.code2);
            }

            if (DataUtils.isEmpty(reward.title)) {
                textString.setVisibility(View.GONE);
            } else {
                textString.setText(reward.title);
            }

            // Unlike the benefits card, a click hands the whole reward to openRewardBrowser
            // instead of opening detail directly.
            if (DataUtils.isEmpty(reward.detail) || DataUtils.isEmpty(reward.imageUrl)) {
                link.setVisibility(View.GONE);
            } else {
                link.setText(reward.imageUrl);
                link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        ActivityUtil.openRewardBrowser(getActivity(), reward);
                    }
                });
            }

            // The field outlives a single view, so it is zeroed first; otherwise a second
            // onCreateView would add onto the previous total.
            totalAmount = 0;
            // Each point value adds one amount row and one expiry row in the same order, so the
            // two columns stay aligned by index. An empty list gives a total of 0. A null list
            // throws here.
            for(int i=0 ; i < reward.pointValues.size() ; i++){
                final TextView amountView = new TextView(getActivity());
                amountView.setText(DisplayUtils.formatAmount(Double.valueOf(reward.pointValues.get(i).points)));
                amountView.setTextSize(13);
                amountView.setGravity(Gravity.RIGHT);
                amountView.setTextColor(getResources().getColor(R.color.black));
                amountContainer.addView(amountView);
                
                final TextView expirationView = new TextView(getActivity());
                // Each date is formatted with the MM/dd/yy pattern and inserted into the
                // rewardsScreen_Points_expire_text format string.
                expirationView.setText(String.format(getString(R.string.rewardsScreen_Points_expire_text), DateFormatUtils.formatDateWithPattern(reward.pointValues.get(i).date, "MM/dd/yy", null)));
                expirationView.setTextSize(13);
                expirationView.setTextColor(getResources().getColor(R.color.black));
                expirationContainer.addView(expirationView);
                // The points are summed; for example, points 10 and 2.5 give a total of 12.5
                // before formatting.
                totalAmount = totalAmount + Double.valueOf(reward.pointValues.get(i).points);
            }

            // The total goes through the same formatAmount as each row, so the sum and the rows
            // share one number format.
            totalAmountView.setText(DisplayUtils.formatAmount(totalAmount));
            
        } else if (reward.status == 2){
            rootView = inflater.inflate(R.layout.p2g_rewards_zero_points_fragment, container, false);
            zeroPointsLink = (Button) rootView.findViewById(R.id.rewards_zero_points_program_link);
            informationalText = (TextView) rootView.findViewById(R.id.rewards_zero_points_informational_text);

            // The string resource holds HTML, which Html.fromHtml turns into styled text for the
            // button label.
            zeroPointsLink.setText(Html.fromHtml(getResources().getText(R.string.rewardsInfoScreen_link_text).toString()));

            zeroPointsLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ActivityUtil.openZeroPointsDetails(getActivity());
                }
            });

            informationalText.setText(Html.fromHtml(getResources().getText(R.string.rewardsInfoScreen_info_text).toString())); 
        }
        // For a status other than 1 or 2 nothing is inflated, and rootView is returned as it
        // stands: null on a fresh instance, or the view from an earlier call.
        return rootView;
    }



}
