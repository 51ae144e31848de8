/*
 * Shows a line of text followed by clickable links to the retailer's terms of use and privacy
 * policy, driven by two configuration keys. The constructor reads both keys once to set the flags,
 * then re-applies the stored text so setText can append the links; the view is hidden when neither
 * key has a value. Every setText call rebuilds the whole spannable from the plain text it
 * receives. Each link looks up its URL from configuration only when it is tapped.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.ShopRiteCircular.R;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

public class RetailerTermsAndConditionsView extends TextView {

    private boolean hasTermsOfUse = false;
    private boolean hasPolicyLink = false;
    /**
     * Keeps the plain text last given to setText, without the links, so the text can be rebuilt
     * once the flags are known.
     */
    private CharSequence baseText;

    public RetailerTermsAndConditionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hasTermsOfUse = !DataUtils.isBlank(ConfigurationManager.getInstance().getValue("RetailerTermsOfUse"));
        hasPolicyLink = !DataUtils.isBlank(ConfigurationManager.getInstance().getValue("RetailerPolicyLink"));
        // Re-applying the stored text here rebuilds it with links, since both flags were still
        // false on any earlier setText call.
        setText(baseText);

        if (!hasPolicyLink && !hasTermsOfUse) {
            setVisibility(View.GONE);
        }

        inflate(getContext(), R.layout.p2g_retailer_agreement, null);
    }

    /**
     * Returns a space followed by either a clickable label for textId or, when the key is null or
     * blank, the joint word resource, in which case textId is ignored.
     */
    private SpannableStringBuilder createLinkSpan(int textId, final String url) {
        SpannableStringBuilder retVal = new SpannableStringBuilder();

        retVal.append(" ");

        if (!DataUtils.isBlank(url)) {
            SpannableString termsSpanable = new SpannableString(getContext().getString(textId));

            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // url is the configuration key; the link itself is looked up on click
                    String configUrl = ConfigurationManager.getInstance().getValue(url);
                    ActivityUtil.openUrl(getContext(), configUrl);
                }
            };

            // The span covers the whole label, from 0 to its length, and is exclusive at both ends
            // so text appended afterwards does not become part of the link.
            termsSpanable.setSpan(clickable, 0, getContext().getString(textId).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            retVal.append(termsSpanable);
        } else {
            retVal.append(getResources().getString(R.string.retailer_termsAndConditions_joint_word));
        }

        return retVal;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        baseText = text;
        SpannableStringBuilder total = new SpannableStringBuilder(text);

        // With both keys set the result reads: base text, space, terms label, space, joint word,
        // space, policy label; only the terms and policy labels are clickable.
        if (hasTermsOfUse && hasPolicyLink) {
            total.append(createLinkSpan(R.string.retailer_termsOfUse, "RetailerTermsOfUse"));
            total.append(createLinkSpan(R.string.retailer_termsAndConditions_joint_word, null));
            total.append(createLinkSpan(R.string.retailer_privacyPolicy, "RetailerPolicyLink"));
        } else if (hasTermsOfUse) {
            total.append(createLinkSpan(R.string.retailer_termsOfUse, "RetailerTermsOfUse"));
        } else {
            // Also reached when neither key is set; the view is then GONE, so the policy piece is
            // built but not shown.
            total.append(createLinkSpan(R.string.retailer_privacyPolicy, "RetailerPolicyLink"));
        }

        super.setText(total, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the ClickableSpan objects would not receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());

    }

}
