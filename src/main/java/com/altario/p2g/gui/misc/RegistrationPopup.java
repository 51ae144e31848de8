/*
 * Builds a popup that shows a notes string as plain text taken from HTML, and closes on a tap
 * anywhere on it. Its width is the container width minus two side margins, and its height is a
 * fixed dimension. When the anchor's screen y is below the status bar height plus the popup
 * height, the container's parent ScrollView is scrolled first. contentMargin is 0 for EditText
 * anchors and the side margin for any other anchor.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altario.ShopRiteCircular.R;

public class RegistrationPopup extends PopupWindow {

    public int contentMargin;
    private Context context;
    private LayoutInflater inflater;
    public final int popupHeight;

    public RegistrationPopup(Context context, View anchorView, RelativeLayout container, String notes) {
        super();

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // inflate layout
        LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.common_registration_popup_content, null);
        setContentView(popupView);
        TextView txt = (TextView)popupView.findViewById(R.id.phone_popup_textView);
        // fromHtml followed by toString keeps only the text and drops any styling the markup
        // carried.
        txt.setText(Html.fromHtml(notes).toString());

        // set popup X color
        ImageView imgX = (ImageView)popupView.findViewById(R.id.popup_box_x_imageView);
        imgX.setColorFilter(context.getResources().getColor(R.color.branded_popup_box_x_color));

        // make whole popup clickable
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // check position popup
        int location[] = new int[2];
        anchorView.getLocationOnScreen(location);
        int y = location[1];
        popupHeight = (int)context.getResources().getDimension(R.dimen.register_popup_height);
        // The container's direct parent must be a ScrollView, or this cast fails.
        ScrollView scrollView = (ScrollView) container.getParent();
        // The width is read now, so the container must already be laid out; before layout getWidth
        // returns 0.
        int width = container.getWidth() - (int) (context.getResources().getDimension(R.dimen.register_layout_marginLeft) * 2);
        Resources res = context.getResources();
        // Looks up the platform status bar height by name; if the id is not found, the height
        // stays 0.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);}

        // scroll view to make popup visible
        if (y < statusBarHeight + popupHeight) {
            scrollView.scrollBy(0, -(statusBarHeight + (popupHeight - y)));
        }

        // setup margin
        if (anchorView instanceof EditText) {
            this.contentMargin = 0;
        } else {
            this.contentMargin = (int)context.getResources().getDimension(R.dimen.register_layout_marginLeft);
        }

        setWidth(width);
        setHeight(popupHeight);
    }
}
