/*
 * Runs on the UI thread when the ad timeout fires, finishing loading with whatever ads have
 * arrived.
 */
package com.altario.common.fragments;

import android.util.Log;

class AdTimeoutRunnable implements Runnable {

  final AdTimeoutTask task;

  AdTimeoutRunnable(AdTimeoutTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    Log.i("Ads", "Ads timed out, continuing.");
    task.fragment.finishAdLoading();
  }
}
