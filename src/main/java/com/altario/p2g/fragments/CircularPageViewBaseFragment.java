package com.altario.p2g.fragments;

import android.opengl.GLES10;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.altario.ShopRiteCircular.R;
import com.altario.p2g.gui.misc.TouchImageView;
import com.altario.util.DataUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Acts as the Picasso callback: onSuccess runs on a successful load and onError on an error,
 * which toggle the progress bar and retry views.
 */
public abstract class CircularPageViewBaseFragment extends Fragment implements Callback {
    @InjectView(R.id.circulars_circularPage_imageView)
    protected TouchImageView circularPageImageView;
    /**
     * Retry circular button
     */
    @InjectView(R.id.circular_image_retry_button)
    protected Button retryButton;

    /**
     * Progress bar shown while the circular image loads
     */
    @InjectView(R.id.circular_page_view_spinner)
    protected ProgressBar progressBar;

    /**
     * Retry circular text view
     */
    @InjectView(R.id.circular_image_error_textView)
    protected TextView retryTextView;

    /**
     * Position of the page
     */
    protected int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLayoutId is called before injection, so subclasses must have the state it reads ready
        // at this point.
        final View root = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.inject(this, root);
        loadImage(getImageUrl());
        // The tag is set after inflation so the image view reports its page position.
        circularPageImageView.setTag(position);
        return root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cancels any pending load before the views are released, so the callback never touches
        // null views.
        Picasso.with(getActivity()).cancelRequest(circularPageImageView);
        // Nulls the injected views. Nothing may use them after this point.
        ButterKnife.reset(this);
    }

    /**
     * Load the full page image using the Picasso image loading library
     */
    private void loadImage(String imageUrl) {
        // A blank URL starts no load, so the spinner stays up and no callback fires.
        if (!DataUtils.isBlank(imageUrl)) {
            Picasso.with(getActivity())
                    .load(imageUrl)
                    .into(circularPageImageView, this);
        }
    }

    @Override
    public final void onSuccess() {
        int retryMaxSize;
        final int tempTexture[] = new int[1];
        // Images larger than the maximum GL texture size are treated as a failed load
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, tempTexture, 0);
        retryMaxSize = tempTexture[0];
        // A result of 0 means the limit could not be read, so the size check is skipped. For
        // example, with a limit of 2048, a 3000-pixel-high page is treated as an error.
        if (retryMaxSize != 0 && (circularPageImageView.getDrawable().getIntrinsicHeight() > retryMaxSize || circularPageImageView.getDrawable().getIntrinsicWidth() > retryMaxSize)) {
            onError();
        } else {
            progressBar.setVisibility(View.GONE);
            circularPageImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onError() {
        progressBar.setVisibility(View.GONE);
        setRetryVisibility(View.VISIBLE);
    }

    /**
     * Method for handling retry button clicks
     */
    @OnClick(R.id.circular_image_retry_button)
    public void onRetryButtonClicked() {
        setRetryVisibility(View.GONE);
        // The spinner shows again until the next callback hides it.
        progressBar.setVisibility(View.VISIBLE);

        loadImage(getImageUrl());
    }

    @OnClick(R.id.circulars_circularPage_imageView)
    public abstract void onCircularImageViewClicked(View circularImageView);

    protected abstract String getImageUrl();

    protected abstract int getLayoutId();

    /**
     * Enables or disables the visibility of the retry button and message
     */
    private void setRetryVisibility(int visibility) {
        retryButton.setVisibility(visibility);
        retryTextView.setVisibility(visibility);
    }

}
