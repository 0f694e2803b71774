/*
 * Shows the user tab, with either the signed-in user's greeting and a change button or the list of
 * users and an add button. Database reads run on plain threads through UserTabTask, which posts
 * results back to the UI thread. The options menu holds the delete action only while the session
 * has a user. After clearing the session, the tasks call invalidateOptionsMenu so the menu is
 * rebuilt.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.amblyo_math.R;
import com.example.amblyo_math.database.AppDatabase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.tasks.LicenseManager;

public class UserFragment extends Fragment {

    public RecyclerView userList;
    public FloatingActionButton addUserButton;
    public TextView currentUserLabel;
    public Button changeUserButton;
    public View currentUserLayout;
    public View userListLayout;
    public AppDatabase database;
    public LicenseManager userSession;
    /**
     * Reset to false by UserTabTask after a user is deleted.
     */
    public boolean loading = false;

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete_user) {
            // The delete action first checks on a worker thread that the user row exists; the
            // confirmation dialog comes from that check.
            new Thread(new UserTabTask(this, UserTabTask.MODE_CHECK_USER_EXISTS)).start();
            return true;
        }
        // Other items return false so the host can handle them.
        return false;
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared on each rebuild, so once the session loses its user the delete item
        // disappears.
        menu.clear();

        if (userSession.hasUser()) {
            requireActivity().getMenuInflater().inflate(R.menu.menu_user, menu);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        new Thread(new UserTabTask(this, UserTabTask.MODE_LOAD_USERS)).start();
        refreshUser();
    }

    public final void refreshUser() {
        // Without a user the list is shown at once on the calling thread; with one, the greeting
        // is filled in by a background lookup.
        if (!userSession.hasUser()) {
            currentUserLayout.setVisibility(View.GONE);
            userListLayout.setVisibility(View.VISIBLE);
            if (isAdded()) {
                requireActivity().invalidateOptionsMenu();
            }
            return;
        }

        new Thread(new UserTabTask(this, UserTabTask.MODE_UPDATE_UI)).start();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable the options menu and ask the host to rebuild it
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (userSession.hasUser()) {
            inflater.inflate(R.menu.menu_user, menu);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);

        // The database and userSession are set here, before any UserTabTask started below reads
        // them.
        database = AppDatabase.getInstance(requireContext());
        userSession = new LicenseManager(requireContext());

        userList = view.findViewById(R.id.recycler_view_users);
        addUserButton = view.findViewById(R.id.fab_add_user);
        currentUserLabel = view.findViewById(R.id.tv_current_user);
        changeUserButton = view.findViewById(R.id.btn_change_user);
        currentUserLayout = view.findViewById(R.id.current_user_layout);
        userListLayout = view.findViewById(R.id.user_list_layout);

        userList.setLayoutManager(new LinearLayoutManager(requireContext()));

        addUserButton.setOnClickListener(new MenuClickListener(this, 0));
        changeUserButton.setOnClickListener(new MenuClickListener(this, 1));

        // onResume starts the same list load and refresh again, so on first display both run
        // twice.
        new Thread(new UserTabTask(this, UserTabTask.MODE_LOAD_USERS)).start();
        refreshUser();

        return view;
    }
}
