/*
 * Builds a date picker dialog that opens on the caller's public calendar. Choices are limited to a
 * window from now plus FloorLimit days to now plus CeilingLimit days, both read from the fragment
 * arguments. The caller must set calendar and the arguments before the dialog is created, or this
 * throws. The chosen date goes to dateSetListener. On API 11 and later, the picker's own min and
 * max dates enforce the window; on older versions, an onDateChanged override snaps each change
 * back inside it.
 */
package com.altario.p2g.fragments.dialogs;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Calendar Dialog box.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DatePickerFragment extends DialogFragment
{
    public Calendar calendar;
    public DatePickerDialog.OnDateSetListener dateSetListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        /** Get floor and ceiling limit */
        Bundle arguments = getArguments();
        // getInt returns 0 for a missing key, so a missing limit puts that bound at the current
        // moment. For example, FloorLimit -7 and CeilingLimit 30 allow one week back through 30
        // days ahead.
        int floorLimit = arguments.getInt("FloorLimit");
        int ceilingLimit = arguments.getInt("CeilingLimit");
        
        /** Create a new instance of DatePickerDialog and return it */
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        final Calendar maxCalendar = new GregorianCalendar();
        // The 1000L makes the product long, so large day counts can't overflow int. One day is
        // 86,400,000 ms. The bound keeps the current time of day: 2 days after 15:00 today ends at
        // 15:00 two days later.
        maxCalendar.setTimeInMillis(maxCalendar.getTimeInMillis() + (ceilingLimit * (24 * 60 * 60 * 1000L)));

        final Calendar minCalendar = new GregorianCalendar();
        minCalendar.setTimeInMillis(floorLimit * (24 * 60 * 60 * 1000L) + minCalendar.getTimeInMillis());
        
        DatePickerDialog dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            //Honeycomb or higher, we can do min and max check
            dialog = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);

            DatePicker picker = dialog.getDatePicker();

            picker.setMinDate(minCalendar.getTimeInMillis());
            picker.setMaxDate(maxCalendar.getTimeInMillis());
        }
        else
        {          
            // Only the ceiling is applied to the starting date. A start before the floor is left
            // unchanged here and is clamped only when the picker reports a change.
            if (calendar.after(maxCalendar))
            {
                year = maxCalendar.get(Calendar.YEAR);
                month = maxCalendar.get(Calendar.MONTH);
                day = maxCalendar.get(Calendar.DAY_OF_MONTH);
            }

            dialog = new DatePickerDialog(getActivity(), dateSetListener, year, month, day)
            {
                public void onDateChanged(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay)
                {
                    // The selected date is built at midnight, while both bounds keep the current
                    // time of day. Picking the ceiling's own day passes the after() test. Picking
                    // the floor's own day fails before(), but it is then reset to that same date.
                    final GregorianCalendar selected = new GregorianCalendar(selectedYear, selectedMonth, selectedDay);
                    
                    if (selected.after(maxCalendar))
                    {
                        picker.updateDate(maxCalendar.get(Calendar.YEAR), maxCalendar.get(Calendar.MONTH), maxCalendar.get(Calendar.DAY_OF_MONTH));
                    }
                    else if (selected.before(minCalendar))
                    {
                        picker.updateDate(minCalendar.get(Calendar.YEAR), minCalendar.get(Calendar.MONTH), minCalendar.get(Calendar.DAY_OF_MONTH));
                    }
                    else
                    {
                        // The in-range case re-applies the same date, so every change ends with an
                        // updateDate call.
                        picker.updateDate(selectedYear, selectedMonth, selectedDay);
                    }
                }
            };
        }
        
        return dialog;
    }

}
