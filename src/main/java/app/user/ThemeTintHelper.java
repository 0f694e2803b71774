/*
 * Bundles three unrelated roles in one class, chosen by the constructor and recorded in kind. Kind
 * 0 keeps a RoomDatabase and its user adapters and counts scores. Kind 1 keeps arrays of appcompat
 * drawable ids that getTintList uses to pick a tint list. Kind 2 keeps the parts of an HTTP
 * request that toString formats. The six Object fields change meaning with kind, so each method
 * casts them to the type its kind stores; used on the wrong kind, a method throws
 * ClassCastException once it reaches such a cast.
 */
package app.user;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.ThemeUtils;

import com.example.amblyo_math.R;

import androidx.core.graphics.ColorUtils;

import java.util.Iterator;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;

import androidx.room.util.DBUtil;
import kotlin.jvm.internal.Intrinsics;

import androidx.room.RoomDatabase;

public final class ThemeTintHelper {
    // 0: score queries on a database, 1: drawable tint lookup, 2: description of a request
    public final int kind;
    /**
     * Kind 1: text field drawable ids. Kind 0: the RoomDatabase that countScoresSince queries.
     * Kind 2: the HttpUrl printed after url=.
     */
    public final Object textFieldIds;
    /**
     * Kind 1: ids that getTintList tints with the theme's colorControlNormal list. Kind 0: a
     * UserInsertAdapter. Kind 2: the method string.
     */
    public final Object controlIds;
    /**
     * Kind 1: text selection drawable ids. Kind 0: a UserSelectAdapter built with 0. Kind 2: the
     * request Headers.
     */
    public final Object textSelectIds;
    /**
     * Kind 1: popup background ids. Kind 0: a UserSelectAdapter built with 1. Kind 2: the request
     * body, which toString does not print.
     */
    public final Object popupIds;
    /**
     * Kind 1: ids mapped to abc_tint_default. Kind 0: a UserQueryAdapter built with 0. Kind 2: the
     * tags map.
     */
    public final Object tabIds;
    /**
     * Kind 1: checkable button ids mapped to abc_tint_btn_checkable. Kind 0: a UserQueryAdapter
     * built with 1. The kind 2 constructor leaves it null.
     */
    public Object checkableIds;

    // appcompat's ThemeUtils keeps its state sets package-private.
    static final int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};
    static final int[] FOCUSED_STATE_SET = {android.R.attr.state_focused};
    static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};
    static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    /**
     * Matches every state, so in a ColorStateList it acts as the default and has to come last,
     * because lists are searched in order and the first matching set wins.
     */
    static final int[] EMPTY_STATE_SET = new int[0];

    /**
     * Kind 1 setup: only the id arrays are filled, and getTintList reads controlIds, tabIds and
     * checkableIds from them.
     */
    public ThemeTintHelper() {
        this.kind = 1;
        this.textFieldIds = new int[]{R.drawable.abc_textfield_search_default_mtrl_alpha, R.drawable.abc_textfield_default_mtrl_alpha, R.drawable.abc_ab_share_pack_mtrl_alpha};
        this.controlIds = new int[]{R.drawable.abc_ic_commit_search_api_mtrl_alpha, R.drawable.abc_seekbar_tick_mark_material, R.drawable.abc_ic_menu_share_mtrl_alpha, R.drawable.abc_ic_menu_copy_mtrl_am_alpha, R.drawable.abc_ic_menu_cut_mtrl_alpha, R.drawable.abc_ic_menu_selectall_mtrl_alpha, R.drawable.abc_ic_menu_paste_mtrl_am_alpha};
        this.textSelectIds = new int[]{R.drawable.abc_textfield_activated_mtrl_alpha, R.drawable.abc_textfield_search_activated_mtrl_alpha, R.drawable.abc_cab_background_top_mtrl_alpha, R.drawable.abc_text_cursor_material, R.drawable.abc_text_select_handle_left_mtrl, R.drawable.abc_text_select_handle_middle_mtrl, R.drawable.abc_text_select_handle_right_mtrl};
        this.popupIds = new int[]{R.drawable.abc_popup_background_mtrl_mult, R.drawable.abc_cab_background_internal_bg, R.drawable.abc_menu_hardkey_panel_mtrl_mult};
        this.tabIds = new int[]{R.drawable.abc_tab_indicator_material, R.drawable.abc_textfield_search_material};
        this.checkableIds = new int[]{R.drawable.abc_btn_check_material, R.drawable.abc_btn_radio_material, R.drawable.abc_btn_check_material_anim, R.drawable.abc_btn_radio_material_anim};
    }

    /**
     * Kind 0 setup: stores the database for countScoresSince and builds the user adapters on it;
     * the insert adapter also receives this helper.
     */
    public ThemeTintHelper(RoomDatabase database) {
        this.kind = 0;
        this.textFieldIds = database;
        this.controlIds = new UserInsertAdapter(this, database, 1);
        this.textSelectIds = new UserSelectAdapter(database, 0);
        this.popupIds = new UserSelectAdapter(database, 1);
        this.tabIds = new UserQueryAdapter(database, 0);
        this.checkableIds = new UserQueryAdapter(database, 1);
    }

    /**
     * Linear scan with ==; an empty array gives false, and a duplicate id changes nothing.
     */
    public static boolean containsId(int[] ids, int id) {
        for (int candidate : ids) {
            if (candidate == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds four entries whose order matters, since the first matching state wins: disabled, then
     * pressed and focused, which both get colorControlHighlight composited over baseColor, then
     * baseColor for every other state. With baseColor 0, as for borderless buttons, compositing
     * over a fully transparent background yields the highlight color itself, so the button is
     * clear at rest and shows only the highlight when pressed or focused.
     */
    public static ColorStateList createButtonTintList(Context context, int baseColor) {
        int[][] states = new int[4][];
        int highlightColor = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlHighlight);
        int disabledColor = ThemeUtils.getDisabledThemeAttrColor(context, R.attr.colorButtonNormal);
        states[0] = DISABLED_STATE_SET;
        states[1] = PRESSED_STATE_SET;
        states[2] = FOCUSED_STATE_SET;
        states[3] = EMPTY_STATE_SET;
        return new ColorStateList(states, new int[]{disabledColor, ColorUtils.compositeColors(highlightColor, baseColor), ColorUtils.compositeColors(highlightColor, baseColor), baseColor});
    }

    /**
     * mutate() keeps the filter from spreading to other drawables that share the same constant
     * state. A null mode falls back to SRC_IN.
     */
    public static void applyTintFilter(Drawable drawable, int color, PorterDuff.Mode mode) {
        drawable.mutate().setColorFilter(AppCompatDrawableManager.getPorterDuffColorFilter(color, mode == null ? PorterDuff.Mode.SRC_IN : mode));
    }

    /**
     * Counts scores rows for userId whose createdAt is at or after since, so a row whose createdAt
     * equals since is counted. Needs kind 0, because it casts textFieldIds to RoomDatabase. The 2
     * given to acquire is the placeholder count, bound at 1 and 2.
     */
    public final int countScoresSince(int userId, long since) {
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM scores WHERE userId = ? AND createdAt >= ?", 2);
        query.bindLong(1, userId);
        query.bindLong(2, since);
        RoomDatabase db = (RoomDatabase) this.textFieldIds;
        // Room rejects this call on the main thread unless the database allows main-thread
        // queries.
        db.assertNotMainThread();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            // COUNT(*) yields one row even when nothing matches, holding 0; the 0 fallback covers
            // a cursor with no rows.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            // Runs even if reading throws: the cursor is closed and the query goes back to Room's
            // pool, so the query must not be touched afterwards.
            cursor.close();
            query.release();
        }
    }

    /**
     * Checks ids in a fixed order and returns the first match: single appcompat drawables first,
     * then the kind 1 arrays, and null when nothing matches. Only the array lookups need kind 1;
     * the single-id checks return before any cast.
     */
    public final ColorStateList getTintList(Context context, int drawableId) {
        if (drawableId == R.drawable.abc_edit_text_material) {
            return AppCompatResources.getColorStateList(context, R.color.abc_tint_edittext);
        }
        if (drawableId == R.drawable.abc_switch_track_mtrl_alpha) {
            return AppCompatResources.getColorStateList(context, R.color.abc_tint_switch_track);
        }
        if (drawableId == R.drawable.abc_switch_thumb_material) {
            // Builds three entries: disabled, checked with colorControlActivated, and the default
            // thumb color last.
            int[][] states = new int[3][];
            int[] colors = new int[3];
            // A missing or single-color colorSwitchThumbNormal offers no disabled color to read,
            // so ThemeUtils derives one from the attribute; a stateful list instead supplies its
            // own disabled color, 0 if it has none, and its default color.
            ColorStateList thumbColors = ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorSwitchThumbNormal);
            if (thumbColors == null || !thumbColors.isStateful()) {
                states[0] = DISABLED_STATE_SET;
                colors[0] = ThemeUtils.getDisabledThemeAttrColor(context, R.attr.colorSwitchThumbNormal);
                states[1] = CHECKED_STATE_SET;
                colors[1] = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated);
                states[2] = EMPTY_STATE_SET;
                colors[2] = ThemeUtils.getThemeAttrColor(context, R.attr.colorSwitchThumbNormal);
            } else {
                states[0] = DISABLED_STATE_SET;
                colors[0] = thumbColors.getColorForState(states[0], 0);
                states[1] = CHECKED_STATE_SET;
                colors[1] = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated);
                states[2] = EMPTY_STATE_SET;
                colors[2] = thumbColors.getDefaultColor();
            }
            return new ColorStateList(states, colors);
        }
        if (drawableId == R.drawable.abc_btn_default_mtrl_shape) {
            return createButtonTintList(context, ThemeUtils.getThemeAttrColor(context, R.attr.colorButtonNormal));
        }
        // Base 0 is fully transparent, so only pressed and focused states get a visible tint.
        if (drawableId == R.drawable.abc_btn_borderless_material) {
            return createButtonTintList(context, 0);
        }
        if (drawableId == R.drawable.abc_btn_colored_material) {
            return createButtonTintList(context, ThemeUtils.getThemeAttrColor(context, R.attr.colorAccent));
        }
        // Inverted test: the two spinner ids skip this block and get abc_tint_spinner at the end,
        // while every other id goes through the array lookups.
        if (drawableId != R.drawable.abc_spinner_mtrl_am_alpha && drawableId != R.drawable.abc_spinner_textfield_background_material) {
            if (containsId((int[]) this.controlIds, drawableId)) {
                return ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorControlNormal);
            }
            if (containsId((int[]) this.tabIds, drawableId)) {
                return AppCompatResources.getColorStateList(context, R.color.abc_tint_default);
            }
            if (containsId((int[]) this.checkableIds, drawableId)) {
                return AppCompatResources.getColorStateList(context, R.color.abc_tint_btn_checkable);
            }
            if (drawableId == R.drawable.abc_seekbar_thumb_material) {
                return AppCompatResources.getColorStateList(context, R.color.abc_tint_seek_thumb);
            }
            return null;
        }
        return AppCompatResources.getColorStateList(context, R.color.abc_tint_spinner);
    }

    @Override
    public final String toString() {
        // Only kind 2 is formatted; kinds 0 and 1 get Object's class name and hash.
        switch (this.kind) {
            case 2:
                // Example: method GET with no headers and no tags gives Request{method=GET,
                // url=...} with the url's own text; adding headers A:1 and B:2 gives
                // Request{method=GET, url=..., headers=[A:1, B:2]}.
                StringBuilder sb = new StringBuilder();
                sb.append("Request{method=");
                sb.append((String) this.controlIds);
                sb.append(", url=");
                sb.append((HttpUrl) this.textFieldIds);
                Headers headers = (Headers) this.textSelectIds;
                // With no headers the whole headers section is left out, so the output never shows
                // an empty "headers=[]".
                if (headers.size() != 0) {
                    sb.append(", headers=[");
                    int index = 0;
                    Iterator it = headers.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            sb.append(']');
                            break;
                        }
                        Object next = it.next();
                        int nextIndex = index + 1;
                        // index turns negative only after an int wrap, which would take more than
                        // Integer.MAX_VALUE headers; the loop then throws.
                        if (index < 0) {
                            throw new ArithmeticException("Index overflow has happened.");
                        }
                        kotlin.Pair header = (kotlin.Pair) next;
                        // The cast shows the iterator yields each header as a Pair of name and
                        // value.
                        String name = (String) header.getFirst();
                        String value = (String) header.getSecond();
                        if (index > 0) {
                            // The separator goes before every header except the first, so two
                            // headers print as A:1, B:2.
                            sb.append(", ");
                        }
                        sb.append(name);
                        sb.append(':');
                        sb.append(value);
                        index = nextIndex;
                    }
                }
                // Tags are printed with the map's own toString and, like headers, left out when
                // empty.
                Map map = (Map) this.tabIds;
                if (!map.isEmpty()) {
                    sb.append(", tags=");
                    sb.append(map);
                }
                sb.append('}');
                String result = sb.toString();
                // Kotlin null check on the built string; StringBuilder.toString does not return
                // null, so this does not throw.
                Intrinsics.checkNotNullExpressionValue(result, "StringBuilder().apply(builderAction).toString()");
                return result;
            default:
                return super.toString();
        }
    }

    /**
     * Kind 2 setup: a null method is rejected, the other arguments are stored as given, and
     * checkableIds stays null.
     */
    public ThemeTintHelper(HttpUrl url, String method, Headers headers, RequestBody body, Map tags) {
        this.kind = 2;
        Intrinsics.checkNotNullParameter(method, "method");
        this.textFieldIds = url;
        this.controlIds = method;
        this.textSelectIds = headers;
        this.popupIds = body;
        this.tabIds = tags;
    }
}
