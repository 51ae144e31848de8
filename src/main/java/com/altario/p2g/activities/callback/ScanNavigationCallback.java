/*
 * Callback for asking the implementer to start a scan in a given integer mode.
 */
package com.altario.p2g.activities.callback;

public interface ScanNavigationCallback {
    
	public void onScanRequested(int mode);
	
}
