/*
 * Counts down 2000 ms in 100 ms ticks, writing the time left into the fragment's timeoutRemaining.
 * finishAdLoading waits while it is above zero.
 */
package com.altario.common.fragments;

import android.os.CountDownTimer;

public class AdTimeoutCountDownTimer extends CountDownTimer {

  final BaseAdCarouselFragment fragment;

  public AdTimeoutCountDownTimer(BaseAdCarouselFragment fragment) {
    super(2000, 100);
    this.fragment = fragment;
  }

  @Override
  public void onFinish() {
    fragment.timeoutRemaining = 0;
  }

  @Override
  public void onTick(long millisUntilFinished) {
    fragment.timeoutRemaining = millisUntilFinished;
  }
}
