package com.altario.logging;

/** Runnable that calls the Lotame logger's CrowdControl instance when one is set.
 */
class CrowdControlRunnable implements Runnable {

    final LoggerLotame lotame;

    CrowdControlRunnable(LoggerLotame lotame) {
        this.lotame = lotame;
    }

    @Override
    public void run() {
        // With no CrowdControl set the run does nothing.
        if (lotame.crowdControl != null) {
            lotame.crowdControl.bcp();
        }
    }
}
