/*
 * Handles a date chosen in the picker on the scores screen by checking the fragment's loaded
 * scoreDates for any timestamp on the same local calendar day. On a match it moves the fragment's
 * calendar to that day and starts a ScoreLoader in mode 0 on a new thread; otherwise it shows a
 * short toast and the displayed day stays as it was.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import java.util.Calendar;

public final class DateSelectListener implements DatePickerDialog.OnDateSetListener {

    public DateSelectListener(ScoresFragment fragment) {
        this.fragment = fragment;
    }

    public final ScoresFragment fragment;

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {

        // Check if selected date exists in scores
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(year, month, day, 0, 0, 0);
        selectedDate.set(Calendar.MILLISECOND, 0);

        boolean dateHasScores = false;
        // scoreDates stays null until the dates have loaded, and until then every pick shows the
        // toast.
        if (this.fragment.scoreDates != null) {
            for (Long timestamp : this.fragment.scoreDates) {
                Calendar scoreCalendar = Calendar.getInstance();
                scoreCalendar.setTimeInMillis(timestamp);

                // DatePicker and Calendar both count months from 0, so the three fields compare
                // directly, in the device's default time zone.
                if (scoreCalendar.get(Calendar.YEAR) == year &&
                        scoreCalendar.get(Calendar.MONTH) == month &&
                        scoreCalendar.get(Calendar.DAY_OF_MONTH) == day) {
                    dateHasScores = true;
                    break;
                }
            }
        }

        if (dateHasScores) {
            // Set before the loader starts, because mode 0 builds the day's bounds from this
            // calendar; the time of day left here does not matter since the loader resets it.
            this.fragment.calendar.set(year, month, day);

            // Load scores for new date
            Thread loadThread = new Thread(new ScoreLoader(this.fragment, 0));
            loadThread.start();
        } else {
            Toast.makeText(this.fragment.requireContext(), "No scores for selected date", Toast.LENGTH_SHORT).show();
        }
    }

}
