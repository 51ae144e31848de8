/*
 * Shows one reward as a card with an image, text lines and an optional link button. The reward
 * field is assigned from outside before the view is built. onCreateView inflates the layout, finds
 * each view, and fills it from the reward. An empty or missing value hides the view that would
 * show it rather than leaving it blank. The link button opens the reward's detail address through
 * ActivityUtil.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.Reward;
import com.altario.ShopRiteCircular.R;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.squareup.picasso.Picasso;

public class RewardsFragment extends Fragment {
    // Activity variables
    private View rootView;
    // Views
    private ImageView image;
    private TextView name;
    private TextView description;
    private TextView message;
    private TextView textString;
    private Button link;
    //Fragment variables
    Reward reward;

    public RewardsFragment() {
        // Empty constructor required for fragment subclasses
    }

    /**
     * Creates the fragment with no arguments and no reward; the caller must set reward before the
     * view is created or the card stays unfilled.
     */
    public static RewardsFragment
    newInstance()
    {
        return new RewardsFragment();
    }

    @Override
    public final View
    onCreateView(final LayoutInflater inflater,
                 final ViewGroup container, final Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // container is passed only so layout parameters resolve.
        rootView = inflater.inflate(R.layout.p2g_rewards_screen_benefits_balances_fragment, container, false);

        image = (ImageView)rootView.findViewById(R.id.rewards_screen_benefits_balances_image);
        name = (TextView)rootView.findViewById(R.id.rewards_screen_benefits_balances_name);
        description = (TextView)rootView.findViewById(R.id.rewards_screen_benefits_balances_description);
        message = (TextView)rootView.findViewById(R.id.rewards_screen_benefits_balances_message);
        textString = (TextView)rootView.findViewById(R.id.rewards_screen_benefits_balances_text_string);
        link = (Button)rootView.findViewById(R.id.rewards_screen_benefits_balances_link);

        // With no reward every view keeps its layout defaults, and the bare inflated layout is
        // returned.
        if(reward != null) {

            // sku is loaded as the image source; when it is empty the image is removed and the
            // name's padding is cleared so the name sits flush where the image was.
            if (DataUtils.isEmpty(reward.sku)) {
                image.setVisibility(View.GONE);
                name.setPadding(0, 0, 0, 0);
            } else {
                // The same drawable is passed to both placeholder and error, so the placeholder and fallback
                // images are identical.
                Picasso.with(getActivity())
                        .load(reward.sku)
                        .placeholder(R.drawable.branded_image_coming_soon)
                        .error(R.drawable.branded_image_coming_soon)
                        .into(image,null);
            }

            // Each text field follows the same rule: empty values use View.GONE, which frees the
            // space instead of leaving a gap.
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

            // The button needs both values: imageUrl supplies its label and detail the address it
            // opens. If either is empty the button is hidden and no listener is set.
            if (DataUtils.isEmpty(reward.detail) || DataUtils.isEmpty(reward.imageUrl)) {
                link.setVisibility(View.GONE);
            } else {
                final SpannableString spString = new SpannableString(reward.imageUrl);
                link.setText(spString);
                link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // reward is read when the click happens, not when the listener is made, so
                        // the link follows whatever reward the field holds at that moment.
                        ActivityUtil.openLink(getActivity(), reward.detail);
                    }
                });
            }
        }

        return rootView;
    }



}
