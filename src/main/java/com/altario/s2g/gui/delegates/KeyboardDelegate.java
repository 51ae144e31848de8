/*
 * Callback told which BackAwareEditText had its keyboard dismissed.
 */
package com.altario.s2g.gui.delegates;

import com.altario.common.views.BackAwareEditText;

public interface KeyboardDelegate {
	void onKeyboardDismissed(BackAwareEditText edt);
}
