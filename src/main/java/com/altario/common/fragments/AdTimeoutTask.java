package com.altario.common.fragments;

import java.util.TimerTask;

/**
 * Timer callback on the Timer's background thread that switches to the UI thread, and does nothing
 * once the fragment has no activity.
 */
public class AdTimeoutTask extends TimerTask {

  final BaseAdCarouselFragment fragment;

  public AdTimeoutTask(BaseAdCarouselFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    if (fragment.getActivity() != null) {
      fragment.getActivity().runOnUiThread(new AdTimeoutRunnable(this));
    }
  }
}
