/*
 * Builds the scores list and the date button. Each time the tab resumes, it starts a ScoreLoader
 * on a new thread, and the selected day and the known score dates live in public fields that
 * ScoreLoader and DateSelectListener read and write.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.amblyo_math.R;
import com.example.amblyo_math.database.AppDatabase;

import java.util.Calendar;
import java.util.List;

/**
 * Scores tab. It lists the signed-in user's scores of one day, newest first, and picks the day
 * with a date picker.
 */
public class ScoresFragment extends Fragment {

    public RecyclerView scoresList;
    /** The selected day; ScoreLoader turns it into the day's bounds. */
    public Calendar calendar;
    /** Every score time of the user, set by ScoreLoader mode 1; null until then. */
    public List<Long> scoreDates;
    public AppDatabase database;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scores, container, false);

        database = AppDatabase.getInstance(requireContext());
        // The selected day starts as today, because getInstance holds the current time.
        calendar = Calendar.getInstance();

        scoresList = view.findViewById(R.id.recycler_view_scores);
        scoresList.setLayoutManager(new LinearLayoutManager(requireContext()));

        view.findViewById(R.id.btn_select_date).setOnClickListener(v -> showDatePicker());
        return view;
    }

    /**
     * Reloads the score dates and then the selected day's scores, so a score deleted on the
     * detail screen is gone when the tab shows again.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // Runs on a separate thread because the database work done by ScoreLoader cannot run on
        // the main thread.
        new Thread(new ScoreLoader(this, 1)).start();
    }

    /** Opens a date picker on the selected day; DateSelectListener handles the picked day. */
    public final void showDatePicker() {
        // Calendar months are zero-based, which is what DatePickerDialog expects, so the fields
        // are passed straight through.
        new DatePickerDialog(requireContext(), new DateSelectListener(this), calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
