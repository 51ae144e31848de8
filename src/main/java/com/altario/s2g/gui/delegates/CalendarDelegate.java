/*
 * Callback that receives the index of a newly selected day.
 */
package com.altario.s2g.gui.delegates;

public interface CalendarDelegate {

	void onDateSelected(int newDayInex);

}
