/*
 * Does the user tab's database work on the thread that runs it, with the branch chosen by the mode
 * given to the constructor. Results reach the UI thread through runOnUiThread, and only while the
 * fragment is attached. The task reads the users table through Room's query helpers into
 * GameSettings objects. It also looks up the signed-in user for the greeting or for the delete
 * confirmation. In the remaining mode it clears the session after a deletion and restarts the list
 * load and refresh. Every mode uses the fragment's database and userSession, so both must be set
 * before the task starts.
 */
package app.ui;

import android.database.Cursor;
import android.widget.Toast;

import app.model.GameSettings;
import app.tasks.ActionRunnable;
import app.user.UserDao;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;

/**
 * Runnable for the UserFragment tasks, selected by mode.
 * Used with: new Thread(new UserTabTask(this, UserTabTask.MODE_LOAD_USERS)).start();
 */
public final class UserTabTask implements Runnable {

    /**
     * MODE_CHECK_USER_EXISTS serves the menu's delete action, MODE_LOAD_USERS serves onCreateView,
     * onResume and deletion, and MODE_UPDATE_UI serves refreshUser.
     */
    public static final int MODE_CHECK_USER_EXISTS = 0;
    public static final int MODE_LOAD_USERS = 1;
    public static final int MODE_UPDATE_UI = 2;

    /**
     * The fragment supplies the database, session and views that each mode uses.
     */
    public final UserFragment fragment;
    public final int mode;

    public UserTabTask(UserFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case MODE_CHECK_USER_EXISTS: checkUserExists(); break;
            case MODE_LOAD_USERS: loadUsers(); break;
            case MODE_UPDATE_UI: updateUI(); break;
            // Any mode value other than the three constants reaches onUserDeleted, and no constant
            // names it here.
            default: onUserDeleted(); break;
        }
    }

    /**
     * Looks up the signed-in user. The delete confirmation (UserUiUpdateTask.MODE_LOAD) is posted
     * only when the row exists and fragment.isAdded() holds. A missing user posts nothing.
     */
    private void checkUserExists() {
        GameSettings user = fragment.database.userDao().getUserById(fragment.userSession.getUserId());

        if (user != null && fragment.isAdded()) {
            fragment.requireActivity().runOnUiThread(new UserUiUpdateTask(fragment, user, UserUiUpdateTask.MODE_LOAD));
        }
    }

    private void loadUsers() {
        UserDao userDao = fragment.database.userDao();
        // The query binds no arguments, hence a count of 0, and lists users newest first.
        RoomSQLiteQuery noneArgs = RoomSQLiteQuery.acquire("SELECT * FROM users ORDER BY createdAt DESC", 0);
        RoomDatabase roomDb = userDao.database;
        // Room rejects this call on the main thread unless the database was built to allow
        // main-thread queries.
        roomDb.assertNotMainThread();
        // The false argument asks for no copy of the cursor, and null passes no cancellation
        // signal.
        Cursor _cursor = DBUtil.query(roomDb, noneArgs, false, null);
        final ArrayList<GameSettings> _result;
        try {
            // Column positions are resolved once before the loop; getColumnIndexOrThrow throws
            // IllegalArgumentException if a column is absent, and the finally block still closes
            // the cursor.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
            int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            int _cursorIndexOfCustomColor = CursorUtil.getColumnIndexOrThrow(_cursor, "customColor");
            int _cursorIndexOfColor1 = CursorUtil.getColumnIndexOrThrow(_cursor, "color1");
            int _cursorIndexOfColor2 = CursorUtil.getColumnIndexOrThrow(_cursor, "color2");
            int _cursorIndexOfMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "minutes");
            int _cursorIndexOfCanAddition = CursorUtil.getColumnIndexOrThrow(_cursor, "canAddition");
            int _cursorIndexOfCanSubtraction = CursorUtil.getColumnIndexOrThrow(_cursor, "canSubtraction");
            int _cursorIndexOfCanMultiply = CursorUtil.getColumnIndexOrThrow(_cursor, "canMultiply");
            int _cursorIndexOfCanDivision = CursorUtil.getColumnIndexOrThrow(_cursor, "canDivision");
            int _cursorIndexOfAdditionMinA = CursorUtil.getColumnIndexOrThrow(_cursor, "additionMinA");
            int _cursorIndexOfAdditionMaxA = CursorUtil.getColumnIndexOrThrow(_cursor, "additionMaxA");
            int _cursorIndexOfAdditionMinB = CursorUtil.getColumnIndexOrThrow(_cursor, "additionMinB");
            int _cursorIndexOfAdditionMaxB = CursorUtil.getColumnIndexOrThrow(_cursor, "additionMaxB");
            int _cursorIndexOfSubtractionMinA = CursorUtil.getColumnIndexOrThrow(_cursor, "subtractionMinA");
            int _cursorIndexOfSubtractionMaxA = CursorUtil.getColumnIndexOrThrow(_cursor, "subtractionMaxA");
            int _cursorIndexOfSubtractionMinB = CursorUtil.getColumnIndexOrThrow(_cursor, "subtractionMinB");
            int _cursorIndexOfSubtractionMaxB = CursorUtil.getColumnIndexOrThrow(_cursor, "subtractionMaxB");
            int _cursorIndexOfMultiplyMinA = CursorUtil.getColumnIndexOrThrow(_cursor, "multiplyMinA");
            int _cursorIndexOfMultiplyMaxA = CursorUtil.getColumnIndexOrThrow(_cursor, "multiplyMaxA");
            int _cursorIndexOfMultiplyMinB = CursorUtil.getColumnIndexOrThrow(_cursor, "multiplyMinB");
            int _cursorIndexOfMultiplyMaxB = CursorUtil.getColumnIndexOrThrow(_cursor, "multiplyMaxB");
            int _cursorIndexOfDivideMinA = CursorUtil.getColumnIndexOrThrow(_cursor, "divideMinA");
            int _cursorIndexOfDivideMaxA = CursorUtil.getColumnIndexOrThrow(_cursor, "divideMaxA");
            int _cursorIndexOfDivideMinB = CursorUtil.getColumnIndexOrThrow(_cursor, "divideMinB");
            int _cursorIndexOfDivideMaxB = CursorUtil.getColumnIndexOrThrow(_cursor, "divideMaxB");
            int _cursorIndexOfMinPassingScore = CursorUtil.getColumnIndexOrThrow(_cursor, "minPassingScore");
            int _cursorIndexOfMinPassingPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "minPassingPercentage");
            int _cursorIndexOfUse12HourFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "use12HourFormat");
            // The list is sized to the row count, so an empty table yields an empty list that is
            // still posted when the fragment is attached.
            _result = new ArrayList<GameSettings>(_cursor.getCount());
            // moveToNext starts before the first row, so the loop visits each row once and stops
            // after the last.
            while (_cursor.moveToNext()) {
                final GameSettings _item;
                final String _tmpName;
                // Nullable text columns map SQL NULL to a Java null explicitly.
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpColorHex;
                if (_cursor.isNull(_cursorIndexOfColorHex)) {
                    _tmpColorHex = null;
                } else {
                    _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
                }
                final long _tmpCreatedAt;
                // createdAt is read as a long, the same column the query orders by.
                _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                // Only name, colorHex and createdAt go through the constructor; every other field
                // is assigned after it.
                _item = new GameSettings(_tmpName,_tmpColorHex,_tmpCreatedAt);
                final int _tmpId;
                // The row id is set after construction, so each item carries the id stored in the
                // table.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final boolean _tmpCustomColor;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfCustomColor);
                // Booleans are stored as integers, and any nonzero value reads true, e.g. 1 gives
                // true and 0 gives false.
                _tmpCustomColor = _tmp != 0;
                _item.customColor = _tmpCustomColor;
                final String _tmpColor1;
                if (_cursor.isNull(_cursorIndexOfColor1)) {
                    _tmpColor1 = null;
                } else {
                    _tmpColor1 = _cursor.getString(_cursorIndexOfColor1);
                }
                // color1 and color2 may be null here; GameUiTask parses them only when customColor
                // is true.
                _item.color1 = _tmpColor1;
                final String _tmpColor2;
                if (_cursor.isNull(_cursorIndexOfColor2)) {
                    _tmpColor2 = null;
                } else {
                    _tmpColor2 = _cursor.getString(_cursorIndexOfColor2);
                }
                _item.color2 = _tmpColor2;
                final int _tmpMinutes;
                _tmpMinutes = _cursor.getInt(_cursorIndexOfMinutes);
                // Minutes are copied as stored, and GameUiTask later multiplies them by 60 for the
                // timer.
                _item.minutes = _tmpMinutes;
                final boolean _tmpCanAddition;
                final int _tmp_1;
                // Column names and field names differ: canAddition fills additionEnabled, and
                // subtraction, multiply and division follow the same pattern.
                _tmp_1 = _cursor.getInt(_cursorIndexOfCanAddition);
                _tmpCanAddition = _tmp_1 != 0;
                _item.additionEnabled = _tmpCanAddition;
                final boolean _tmpCanSubtraction;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfCanSubtraction);
                _tmpCanSubtraction = _tmp_2 != 0;
                _item.subtractionEnabled = _tmpCanSubtraction;
                final boolean _tmpCanMultiply;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfCanMultiply);
                _tmpCanMultiply = _tmp_3 != 0;
                _item.multiplicationEnabled = _tmpCanMultiply;
                final boolean _tmpCanDivision;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfCanDivision);
                _tmpCanDivision = _tmp_4 != 0;
                _item.divisionEnabled = _tmpCanDivision;
                final int _tmpAdditionMinA;
                // Each operation has min and max bounds for operands A and B, copied as stored
                // with no checks in this method.
                _tmpAdditionMinA = _cursor.getInt(_cursorIndexOfAdditionMinA);
                _item.additionMinA = _tmpAdditionMinA;
                final int _tmpAdditionMaxA;
                _tmpAdditionMaxA = _cursor.getInt(_cursorIndexOfAdditionMaxA);
                _item.additionMaxA = _tmpAdditionMaxA;
                final int _tmpAdditionMinB;
                _tmpAdditionMinB = _cursor.getInt(_cursorIndexOfAdditionMinB);
                _item.additionMinB = _tmpAdditionMinB;
                final int _tmpAdditionMaxB;
                _tmpAdditionMaxB = _cursor.getInt(_cursorIndexOfAdditionMaxB);
                _item.additionMaxB = _tmpAdditionMaxB;
                final int _tmpSubtractionMinA;
                _tmpSubtractionMinA = _cursor.getInt(_cursorIndexOfSubtractionMinA);
                _item.subtractionMinA = _tmpSubtractionMinA;
                final int _tmpSubtractionMaxA;
                _tmpSubtractionMaxA = _cursor.getInt(_cursorIndexOfSubtractionMaxA);
                _item.subtractionMaxA = _tmpSubtractionMaxA;
                final int _tmpSubtractionMinB;
                _tmpSubtractionMinB = _cursor.getInt(_cursorIndexOfSubtractionMinB);
                _item.subtractionMinB = _tmpSubtractionMinB;
                final int _tmpSubtractionMaxB;
                _tmpSubtractionMaxB = _cursor.getInt(_cursorIndexOfSubtractionMaxB);
                _item.subtractionMaxB = _tmpSubtractionMaxB;
                final int _tmpMultiplyMinA;
                _tmpMultiplyMinA = _cursor.getInt(_cursorIndexOfMultiplyMinA);
                _item.multiplyMinA = _tmpMultiplyMinA;
                final int _tmpMultiplyMaxA;
                _tmpMultiplyMaxA = _cursor.getInt(_cursorIndexOfMultiplyMaxA);
                _item.multiplyMaxA = _tmpMultiplyMaxA;
                final int _tmpMultiplyMinB;
                _tmpMultiplyMinB = _cursor.getInt(_cursorIndexOfMultiplyMinB);
                _item.multiplyMinB = _tmpMultiplyMinB;
                final int _tmpMultiplyMaxB;
                _tmpMultiplyMaxB = _cursor.getInt(_cursorIndexOfMultiplyMaxB);
                _item.multiplyMaxB = _tmpMultiplyMaxB;
                final int _tmpDivideMinA;
                _tmpDivideMinA = _cursor.getInt(_cursorIndexOfDivideMinA);
                _item.divideMinA = _tmpDivideMinA;
                final int _tmpDivideMaxA;
                _tmpDivideMaxA = _cursor.getInt(_cursorIndexOfDivideMaxA);
                _item.divideMaxA = _tmpDivideMaxA;
                final int _tmpDivideMinB;
                _tmpDivideMinB = _cursor.getInt(_cursorIndexOfDivideMinB);
                _item.divideMinB = _tmpDivideMinB;
                final int _tmpDivideMaxB;
                _tmpDivideMaxB = _cursor.getInt(_cursorIndexOfDivideMaxB);
                _item.divideMaxB = _tmpDivideMaxB;
                final int _tmpMinPassingScore;
                _tmpMinPassingScore = _cursor.getInt(_cursorIndexOfMinPassingScore);
                _item.minPassingScore = _tmpMinPassingScore;
                final int _tmpMinPassingPercentage;
                _tmpMinPassingPercentage = _cursor.getInt(_cursorIndexOfMinPassingPercentage);
                _item.minPassingPercentage = _tmpMinPassingPercentage;
                final boolean _tmpUse12HourFormat;
                final int _tmp_5;
                // use12HourFormat follows the same nonzero-is-true rule.
                _tmp_5 = _cursor.getInt(_cursorIndexOfUse12HourFormat);
                _tmpUse12HourFormat = _tmp_5 != 0;
                _item.use12HourFormat = _tmpUse12HourFormat;
                _result.add(_item);
            }
        } finally {
            // The cursor is closed and the query released back to Room's pool whether the loop
            // finishes or throws.
            _cursor.close();
            noneArgs.release();
        }
        // The loaded list is dropped without being posted when fragment.isAdded() is false.
        if (fragment.isAdded()) {
            // The list goes to ActionRunnable on the UI thread together with the fragment.
            fragment.requireActivity().runOnUiThread(new ActionRunnable(fragment, 13, _result));
        }

    }

    private void updateUI() {
        // A null result makes UserUiUpdateTask clear the session and show the list.
        GameSettings user = fragment.database.userDao().getUserById(fragment.userSession.getUserId());
        
        // Unlike checkUserExists, this step posts the refresh even for a null user, so the tab can
        // fall back to the list.
        if (fragment.isAdded()) {
            fragment.requireActivity().runOnUiThread(new UserUiUpdateTask(fragment, user, UserUiUpdateTask.MODE_REFRESH));
        }
    }

    private void onUserDeleted() {
        Toast.makeText(fragment.requireContext(), "User deleted", Toast.LENGTH_SHORT).show();
        // The session is cleared before refreshUser runs, so refreshUser finds no user and shows
        // the list.
        fragment.userSession.clearUser();
        fragment.loading = false;
        // A fresh list load on a new thread drops the deleted user from the list.
        new Thread(new UserTabTask(fragment, MODE_LOAD_USERS)).start();
        fragment.refreshUser();
        if (fragment.isAdded()) {
            // Rebuilding the menu removes the delete item now that no user is signed in.
            fragment.requireActivity().invalidateOptionsMenu();
        }
    }
}
