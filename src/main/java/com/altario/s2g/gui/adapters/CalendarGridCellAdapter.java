package com.altario.s2g.gui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altario.CircularData.s2g.data.FulfillmentDate;
import com.altario.ShopRiteCircular.R;
import com.altario.s2g.business.CheckoutManager;
import com.altario.s2g.gui.delegates.CalendarDelegate;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Adapter that populates a GridView with the day cells of one month.
 */
public class CalendarGridCellAdapter extends BaseAdapter {
    //Data Providing Members
    private final int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * Cells in display order: leading days of the previous month, every day of this month, then
     * trailing days of the next month. Grid positions index this list.
     */
    ArrayList<FulfillmentDate> dates;
    /**
     * The same list object CheckoutManager holds, read once at construction. Cells are matched
     * against it by date.
     */
    private ArrayList<FulfillmentDate> checkoutDates;
    private final Context context;
    private final int month;
    private final int year;
    TextView selectedCellView; //Contains the cell tapped
    int selectedCellPosition; //The index of the selectedCell
    CalendarDelegate delegate; //Calendar delegate
    /**
     * Day of month only. fillDays also checks the month and year before treating a cell as the
     * current day.
     */
    private int today;
    private FulfillmentDate selectedDate;
    /**
     * Index into checkoutDates of the last matching cell bound in getView. It is handed to each
     * click listener and passed on to the delegate.
     */
    private int selectedDateIndex;

    /**
     * Constructor
     *
     * @param context   The providing context
     * @param month     The month to display
     * @param year      The year to display
     * @param delegate  The delegate notified when a date is selected
     */
    public CalendarGridCellAdapter(Context context, int month, int year, CalendarDelegate delegate) {
        this.delegate = delegate;
        this.context = context;
        this.dates = new ArrayList<>();
        this.month = month;
        this.year = year;
        //Get a list of checkout dates to compare against
        checkoutDates = CheckoutManager.getInstance().fulfillmentDates;
        //Get a reference to the selectedDate if there is one
        selectedDate = CheckoutManager.getInstance().fulfillmentDate;
        // Get the date of today
        Calendar c = Calendar.getInstance();
        today = c.get(Calendar.DAY_OF_MONTH);
        // fillDays reads today, so today must be set before this call.
        fillDays(month, year);
    }

    /**
     * Populates the grid with day cells starting on the correct weekday (Sunday is the fist day).
     *
     * @param month The month number
     * @param year  The year number
     */
    private void fillDays(int month, int year) {
        // month is 1-based here (1 = January) while Calendar months are 0-based, hence month - 1
        // throughout. February starts at 28 and is raised below for leap years.
        int daysThisMonth = daysInMonth[month - 1]; // number of days
        GregorianCalendar cal = new GregorianCalendar(year, month - 1, 1);

        int lastMonth;
        int lastYear;
        int nextMonth;
        int nextYear;

        // lastMonth and nextMonth are 0-based Calendar months that wrap the year at either end.
        // For month 3 (March) they are 1 (February) and 3 (April), both in the same year.
        if (month - 1 == Calendar.DECEMBER) {
            lastMonth = Calendar.NOVEMBER;
            lastYear = year;
            nextMonth = 0;
            nextYear = year + 1;
        } else if (month - 1 == Calendar.JANUARY) {
            lastMonth = Calendar.DECEMBER;
            lastYear = year - 1;
            nextMonth = Calendar.FEBRUARY;
            nextYear = year;
        } else {
            lastMonth = month - 2;
            lastYear = year;
            nextMonth = month;

            nextYear = year;
        }

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this is 0 to 6, the number of
        // leading cells. A month starting on a Wednesday gives 3.
        int firstDow = cal.get(Calendar.DAY_OF_WEEK) - 1;// Sunday is the first day

        if (cal.isLeapYear(cal.get(Calendar.YEAR))) {
            // month is 1-based, so 2 is February.
            if (month == 2) {
                daysThisMonth++;
            }
        }

        //First fill "leading" cells before this month starts
        for (int i = 0; i < firstDow; i++) {

            FulfillmentDate date;
            // Fills the last firstDow days of the previous month. With firstDow 3 and a 31-day
            // previous month this gives days 29, 30 and 31.
            date = new FulfillmentDate(
                    new GregorianCalendar(lastYear, lastMonth, new GregorianCalendar(lastYear, lastMonth, 1).getActualMaximum(Calendar.DAY_OF_MONTH) - firstDow + i + 1).getTime());

            // Here the today flag marks a leading cell, not the current day. getView styles today
            // and past cells as inactive.
            date.today = true;

            dates.add(date);
        }


        //Fill in the days of this month
        for (int i = 1; i <= daysThisMonth; i++) {
            FulfillmentDate date;
            // Only the current day of the current month and year is marked selected. Every other
            // day of the month is marked disabled. styleCell uses selected for the highlight
            // colours.
            if (i == today && Calendar.getInstance(Locale.getDefault()).get(Calendar.MONTH) + 1 == this.month && Calendar.getInstance(Locale.getDefault()).get(Calendar.YEAR) == this.year) {
                date = new FulfillmentDate(new GregorianCalendar(year, month - 1, i).getTime());
                date.selected = true;

                dates.add(date);
            } else {
                date = new FulfillmentDate(new GregorianCalendar(year, month - 1, i).getTime());
                date.disabled = true;

                dates.add(date);

            }
        }

        //Trailing cells from the next month to finish out the last week
        for (int i = 0; i < dates.size() % 7; i++) {
            FulfillmentDate date;
            date = new FulfillmentDate(new GregorianCalendar(nextYear, nextMonth, i + 1).getTime());

            // past marks a trailing cell from the next month. Like today above, getView styles it
            // as inactive.
            date.past = true;
            dates.add(date);
        }
    }

    /**
     * Styles a cell based on the content of the cell
     *
     * @param calendarCellView The view
     * @param date The date
     * @param selected If the cell is the selected cell
     * @param isCheckoutDate - If the date is a checkout date
     */
    final void styleCell(TextView calendarCellView, FulfillmentDate date, boolean selected, boolean isCheckoutDate) {
        // Checked in this order. Non-checkout dates are greyed and disabled, which also stops
        // OnCellClickListener from acting on them. For checkout dates, the tapped state and
        // date.selected pick the background colours.
        calendarCellView.setEnabled(true);
        if (!isCheckoutDate) {
            calendarCellView.setTextColor(context.getResources().getColor(R.color.checkout_date_calendar_cell_text_inactive));
            calendarCellView.setEnabled(false);
        } else if (selected) {
            if (date.selected) {
                calendarCellView.setBackgroundColor(context.getResources().getColor(R.color.branded_color_secondary));
            } else {
                calendarCellView.setTextColor(Color.WHITE);
                calendarCellView.setBackgroundColor(context.getResources().getColor(R.color.branded_color_tertiary));
            }
        } else if (date.selected) {
            calendarCellView.setBackgroundColor(context.getResources().getColor(R.color.branded_color_primary));
        } else {
            calendarCellView.setTextColor(context.getResources().getColor(R.color.checkout_date_calendar_cell_text_active));
            calendarCellView.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
        }

    }

    public final void resetSelection() {
        // Restores the previously tapped cell to the plain checkout-date style. Nothing happens
        // before the first selection.
        if (selectedCellView != null) {
            styleCell(selectedCellView, dates.get(selectedCellPosition), false, true);
        }
    }

    /**
     * Convenience method to set the current selected view/position
     *
     * @param view     The view of the new selection
     * @param position The position of the new selection
     */
    public final void setSelection(View view, int position) {
        // view must be a TextView, because styleCell later works on it through this field.
        selectedCellView = (TextView) view;
        selectedCellPosition = position;
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    // corresponding row in the data element
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just grid positions.
        return position;
    }

    /**
     * Holds references to each cell view
     */
    static class ViewHolder {
        TextView dayText;
        private final CalendarGridCellAdapter owner;

        private ViewHolder(CalendarGridCellAdapter currentProductAdapter) {
            this.owner = currentProductAdapter;
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean isSelectedDate = false;
        boolean isCheckoutDate = false;
        ViewHolder holder;
        // The grid recycles views, so the holder caches the day TextView when it is first
        // inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder(this);
            convertView = inflater.inflate(R.layout.s2g_checkout_calendar_day_gridcell, parent, false);
            holder.dayText = (TextView) convertView.findViewById(R.id.checkout_calendar_day_gridcell);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Days outside this month are styled as inactive
        if (dates.get(position).today == true || dates.get(position).past == true) {
            styleCell(holder.dayText, dates.get(position), false, false);
        } else {
            FulfillmentDate date = dates.get(position);
            // Compare listed dates with cells current date
            for (FulfillmentDate checkoutDate : checkoutDates) {
                //If it is a checkout date
                if (checkoutDate.date.equals(date.date)) {
                    //Set it to be the date that is selectable
                    selectedDateIndex = checkoutDates.indexOf(checkoutDate);
                    isCheckoutDate = true;
                    // selectedDate comes from CheckoutManager and must be non-null whenever a cell
                    // matches a checkout date. The matching cell becomes the current selection, so
                    // a later tap can reset it.
                    if (selectedDate.date.equals(dates.get(position).date)) {
                        setSelection(holder.dayText, position);
                        isSelectedDate = true;
                    }
                }
            }
            styleCell(holder.dayText, dates.get(position), isSelectedDate, isCheckoutDate);
        }
        Calendar currentDateCalendar = DataUtils.toCalendar(dates.get(position).date);
        holder.dayText.setText(Integer.toString(currentDateCalendar.get(Calendar.DAY_OF_MONTH)));
        // The listener captures selectedDateIndex as it stands after this cell is bound.
        holder.dayText.setOnClickListener(new OnCellClickListener(this, position, selectedDateIndex));

        return convertView;
    }

    /**
     * Defines the cell click listeners.
     */
    static class OnCellClickListener implements View.OnClickListener {
        final CalendarGridCellAdapter adapter;
        private int position;
        private int selectedIndex;

        OnCellClickListener(CalendarGridCellAdapter adapter, int position, int selectedIndex) {
            this.adapter = adapter;
            this.position = position;
            this.selectedIndex = selectedIndex;
        }

        @Override
        public void onClick(View view){
            //Check that the selectedDate is selectable
            if (view.isEnabled()) {
                //Start by resetting the current selection (mark new cell as selected and old cell as deselected)
                adapter.resetSelection();
                // Must come after resetSelection, which restyles the cell stored here by the
                // previous tap.
                adapter.setSelection(view, position);
                adapter.styleCell(adapter.selectedCellView, adapter.dates.get(adapter.selectedCellPosition), true, true);

                // selectedIndex is the checkoutDates index captured when this cell was bound.
                adapter.delegate.onDateSelected(selectedIndex);
            }
        }
    }
}
