/*
 * Checks the app's library-like helpers through the calls their callers make: font callbacks,
 * animation mapping, issuer lookup, enum lists, random numbers, scrolling helpers, content
 * receiving, saved state, tints, button styles, locale sync and the ActionRunnable and
 * ViewClickDispatcher kinds. Shared helpers supply an AppTheme-wrapped context, a started plain
 * Activity, certificates decoded from Base64, and a way to advance the paused main looper by a set
 * time. Each test builds real framework objects, calls the helper, and asserts on the framework
 * state it leaves. Some state outlives a test, such as the static ToggleListener.initialized flag
 * and the AppDatabase singleton.
 */
package lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.LocaleManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.AbsSavedState;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.ThemeUtils;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.NestedScrollView;
import androidx.room.InvalidationTracker;

import com.example.amblyo_math.R;
import com.example.amblyo_math.database.AppDatabase;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.CollapsingTextHelper;
import com.google.android.material.resources.TextAppearanceFontCallback;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.actions.ViewClickDispatcher;
import app.animation.FractionUpdateListener;
import app.animation.ScaleMapper;
import app.cert.IssuerCertificateIndex;
import app.enums.EnumEntryList;
import app.font.ApplyFontCallback;
import app.font.GuardedFontCallback;
import app.font.LoadedFontCallback;
import app.font.TextAppearance;
import app.tasks.ActionRunnable;
import app.tasks.LocaleSyncTask;
import app.tasks.ReleaseGuard;
import app.tasks.ToggleListener;
import app.ui.ButtonStyles;
import app.user.ThemeTintHelper;
import random.ThreadLocalRandomProvider;
import widget.CommitContentInputConnection;
import widget.ListViewAutoScroller;
import widget.MaterialRadioButton;
import widget.NestedScrollViewAccessibilityDelegate;
import widget.PerformReceiveContentListener;
import widget.ReceiveContentHandler;
import widget.ScrollViewSavedState;

/** The library-like classes of the first commit, each through the public call a caller makes. */
@RunWith(RobolectricTestRunner.class)
public class LibraryClassesTest {

    /** A CA, another CA with the same name but another key, and a leaf the first one signed. */
    private static final String CA = "MIIBezCCASGgAwIBAgIUdfyRF33YCPbFL0iewU0MEldqHnEwCgYIKoZIzj0EAwIwEjEQMA4GA1UEAwwHVGVzdCBDQTAgFw0yNjEyMTYwNjIwNTFaGA8yMTI2MTEyMjA2MjA1MVowEjEQMA4GA1UEAwwHVGVzdCBDQTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABMJx3geZUK4XEfdz9Z1Eevfe0bECF3opmgXrutCJzUiodlZV9B0qb+1XpYG1/2ccSNv3giyWX7XHiqvsKVYWZWqjUzBRMB0GA1UdDgQWBBT+/7byORZc+tUPXscv+OmWwGdA4zAfBgNVHSMEGDAWgBT+/7byORZc+tUPXscv+OmWwGdA4zAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCIQCWS0anF5/G15UtXmrfsy/ldNT7nuYBFzDASGV2MYN8PQIgLDU2leILsaLQ2jXlwak2KWtgkv/JaHWN74BovLK3PfM=";
    /**
     * Shares its subject name with CA but has another key, so it matches the leaf's issuer by
     * name; only checking the signature tells the two apart.
     */
    private static final String OTHER_CA = "MIIBezCCASGgAwIBAgIUYL69kiCiWySZ3CBeWSAA0u8VbFwwCgYIKoZIzj0EAwIwEjEQMA4GA1UEAwwHVGVzdCBDQTAgFw0yNjEyMTYwNjIwNTFaGA8yMTI2MTEyMjA2MjA1MVowEjEQMA4GA1UEAwwHVGVzdCBDQTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABGS7w3nDzAugCYxNO9aKnEzUHZeLDreai7UqTYAow7qG+lM59AhT9/HB4J9sFtuJkZm2CSbtxfnPl04ltjdP/FSjUzBRMB0GA1UdDgQWBBS+8WqMyjNt+P3/Kef81d1fmVoJvTAfBgNVHSMEGDAWgBS+8WqMyjNt+P3/Kef81d1fmVoJvTAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCIGs9Pl9QZ6CE2Tve3dBaBdbfkQJ3N/SZ5PMnhhFrUOo+AiEAodWR9maOIJzed2DUfkH/GeYfqX/MxPdkVpIZlyxwj2M=";
    private static final String LEAF = "MIIBHDCBxAIUTNZZy2rza0VXaaYreZKL47WuRKEwCgYIKoZIzj0EAwIwEjEQMA4GA1UEAwwHVGVzdCBDQTAgFw0yNjEyMTYwNjIwNTFaGA8yMTI2MTEyMjA2MjA1MVowDzENMAsGA1UEAwwEbGVhZjBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABE9ihSRa8ul4lemawIb5VAi/6ten7LlHa8RhkbP6nIFxvu2qhCdCcp061ErtDDV23bmDVJy1dIW+/0TnccgbV/owCgYIKoZIzj0EAwIDRwAwRAIgSghLm+0mpo3E23sMZAL0n2YMK5vbgsEsQG75ajPfK+cCIEnL6tRZs6iJZYqpQlWgOa72PWOurudGKZZJijE4k2HI";

    private static Context themed() {
        // Wrapping the application in AppTheme lets views and attribute lookups resolve the app's
        // theme without an activity.
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    }

    private static Activity activity() {
        // setup() takes the activity through create, start and resume, so it has a window in which
        // content views get measured and laid out. The theme is applied to views created
        // afterwards with this context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        return activity;
    }

    private static void idle(int millis) {
        // Moves the paused main-looper clock forward and runs everything due within that span,
        // including animation frames and delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static X509Certificate cert(String base64) throws Exception {
        // The decoded bytes are parsed as a DER-encoded X.509 certificate.
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)));
    }

    /** A font callback that keeps the typeface, or the failure reason, it is given. */
    private static final class Kept extends TextAppearanceFontCallback {
        Typeface typeface;
        int reason;

        @Override
        public void onFontRetrievalFailed(int reason) {
            this.reason = reason;
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean fromMemoryCache) {
            this.typeface = typeface;
        }
    }

    @Test
    public void fontCallbacksDeliverTypeface() {
        Context context = themed();
        TextAppearance appearance = new TextAppearance(context, R.style.TextAppearance_AppCompat_Large);
        TextPaint paint = new TextPaint();
        Kept kept = new Kept();
        // The style names a system family, not a font file: the load fails and the fallback stays.
        appearance.updatePaintWithFont(context, paint, kept);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-3, kept.reason);
        // fontLoaded is set even though retrieval failed.
        assertTrue(appearance.fontLoaded);
        assertSame(appearance.typeface, paint.getTypeface());
        assertEquals(appearance.textSize, paint.getTextSize(), 0f);
        // A font that arrives is set on the paint and passed on.
        new ApplyFontCallback(appearance, context, paint, kept).onFontRetrieved(Typeface.SERIF, false);
        assertSame(Typeface.SERIF, kept.typeface);
        assertSame(Typeface.SERIF, paint.getTypeface());

        // A failed load offers the fallback; once cancelled, a late font is dropped.
        CollapsingTextHelper helper = new CollapsingTextHelper(new TextView(context));
        GuardedFontCallback guarded = new GuardedFontCallback(helper, Typeface.MONOSPACE);
        // On failure the fallback given to the constructor becomes the helper's collapsed
        // typeface.
        guarded.onFontRetrievalFailed(-3);
        assertSame(Typeface.MONOSPACE, helper.getCollapsedTypeface());
        // cancelled is a plain field; once it is true, a font that arrives later leaves the
        // helper's typeface as it was.
        guarded.cancelled = true;
        guarded.onFontRetrieved(Typeface.SERIF, false);
        assertSame(Typeface.MONOSPACE, helper.getCollapsedTypeface());
    }

    @Test
    public void animatedFractionMapsOntoScale() {
        ScaleMapper mapper = new ScaleMapper();
        float[] seen = new float[2];
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // FractionUpdateListener passes the animator's fraction to the lambda together with the
        // fixed offset of 3f given as its second argument.
        animator.addUpdateListener(new FractionUpdateListener((fraction, offset) -> {
            seen[0] = mapper.map(fraction, offset);
            seen[1] = offset;
        }, 3f));
        // setCurrentFraction notifies update listeners synchronously, so seen is filled without
        // idling.
        animator.setCurrentFraction(0.5f);
        // For fraction 0.5 and offset 3 the mapper gives 0.7, while the offset is passed through
        // unchanged.
        assertEquals(0.7f, seen[0], 1e-6f);
        assertEquals(3f, seen[1], 0f);
    }

    @Test
    public void issuerFoundBySignature() throws Exception {
        X509Certificate ca = cert(CA);
        X509Certificate other = cert(OTHER_CA);
        // Both CAs match the leaf's issuer by name, and the one whose key verifies the leaf's
        // signature, CA, is returned as the same instance. An index holding only OTHER_CA returns
        // null, so a name match alone is not enough.
        assertSame(ca, new IssuerCertificateIndex(other, ca).findByIssuerAndSignature(cert(LEAF)));
        assertNull(new IssuerCertificateIndex(other).findByIssuerAndSignature(cert(LEAF)));
    }

    @Test
    public void enumEntriesFoundByOrdinal() {
        // Thread.State has six constants, and BLOCKED is the third, at index 2.
        EnumEntryList list = new EnumEntryList(Thread.State.values());
        assertEquals(6, list.size());
        assertTrue(list.contains(Thread.State.BLOCKED));
        assertEquals(2, list.indexOf(Thread.State.BLOCKED));
        // Same ordinal, other enum.
        assertFalse(list.contains(TimeUnit.NANOSECONDS));
        // lastIndexOf gives -1 just as contains gives false, so the enum's type counts as well as
        // its ordinal.
        assertEquals(-1, list.lastIndexOf(TimeUnit.NANOSECONDS));
    }

    @Test
    public void randomProviderUsesThreadLocalRandom() {
        ThreadLocalRandomProvider random = new ThreadLocalRandomProvider();
        // getImpl returns this thread's ThreadLocalRandom, the same instance that current()
        // returns here.
        assertSame(ThreadLocalRandom.current(), random.getImpl());
        // The upper bound is exclusive, so n lies between 5 and 9.
        int n = random.nextInt(5, 10);
        assertTrue(n >= 5 && n < 10);
    }

    @Test
    public void listAutoScrolledByHeldTouch() {
        Activity activity = activity();
        ListView list = new ListView(activity);
        List<String> items = new ArrayList<>();
        // A hundred rows in a list 400 px high overflow it, so there is room to scroll.
        for (int i = 0; i < 100; i++) {
            items.add("Item " + i);
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        // Lets the list be laid out, so getHeight returns its 400 px.
        idle(100);
        ListViewAutoScroller scroller = new ListViewAutoScroller(list);
        scroller.enabled = true;
        list.setOnTouchListener(scroller);

        long now = SystemClock.uptimeMillis();
        // A DOWN 5 px above the bottom edge with no UP after it keeps the touch held there. Idling
        // 1500 ms then lets the scroller's steps run until the first visible row moves past 0.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, list.getHeight() - 5f, 0));
        idle(1500);
        assertTrue(list.getFirstVisiblePosition() > 0);
    }

    @Test
    public void accessibilityScrollsNestedScrollViewAPage() {
        Activity activity = activity();
        NestedScrollView scroll = new NestedScrollView(activity);
        View content = new View(activity);
        // 2000 px of content in a 400 px view leaves room to scroll only forward while at the top,
        // so the backward action is absent.
        content.setMinimumHeight(2000);
        scroll.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
        activity.setContentView(scroll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        idle(100);
        NestedScrollViewAccessibilityDelegate delegate = new NestedScrollViewAccessibilityDelegate();

        AccessibilityNodeInfoCompat info = AccessibilityNodeInfoCompat.obtain();
        delegate.onInitializeAccessibilityNodeInfo(scroll, info);
        assertTrue(info.isScrollable());
        assertTrue(info.getActionList().contains(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_FORWARD));
        assertFalse(info.getActionList().contains(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_BACKWARD));

        // One page here equals the 400 px view height, so scrollY goes from 0 to 400 once the
        // smooth scroll finishes during the idle.
        assertTrue(delegate.performAccessibilityAction(scroll, AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD, null));
        idle(1000);
        assertEquals(400, scroll.getScrollY());
    }

    @Test
    public void pasteReplacesSelection() {
        EditText edit = new EditText(themed());
        edit.setText("Hello world");
        // The selection covers "world", characters 6 to 11.
        edit.setSelection(6, 11);
        ClipData clip = ClipData.newPlainText("", "there");
        ReceiveContentHandler handler = new ReceiveContentHandler();
        // Clipboard content is consumed: the null return means nothing is left over, and the
        // pasted text replaces the selection.
        assertNull(handler.onReceiveContent(edit, new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_CLIPBOARD).build()));
        assertEquals("Hello there", edit.getText().toString());
        // Content from the keyboard is handed back untouched.
        ContentInfoCompat fromIme = new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD).build();
        // The same instance is returned, leaving input-method content for another handler.
        assertSame(fromIme, handler.onReceiveContent(edit, fromIme));
    }

    @Test
    public void keyboardContentReachesTheViewsReceiver() {
        EditText edit = new EditText(themed());
        Uri[] received = new Uri[1];
        ViewCompat.setOnReceiveContentListener(edit, new String[]{"image/*"}, (view, payload) -> {
            received[0] = payload.getClip().getItemAt(0).getUri();
            // Returning null tells the caller that all the content was consumed.
            return null;
        });
        // Wraps the EditText's own input connection, so that content committed by the keyboard is
        // routed through PerformReceiveContentListener to the listener set on the view.
        InputConnection connection = new CommitContentInputConnection(edit.onCreateInputConnection(new EditorInfo()), new PerformReceiveContentListener(edit));
        Uri uri = Uri.parse("content://com.example.keyboard/image.png");
        // Flag 0 asks for no URI read-permission grant; true means the content was delivered.
        assertTrue(connection.commitContent(new InputContentInfo(uri, new ClipDescription("image", new String[]{"image/png"})), 0, null));
        assertEquals(uri, received[0]);
    }

    @Test
    public void savedStateSurvivesParcel() {
        // With EMPTY_STATE as the super state, the parcel holds little beyond the parent's part
        // and scrollPosition.
        ScrollViewSavedState state = new ScrollViewSavedState(AbsSavedState.EMPTY_STATE);
        state.scrollPosition = 42;
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds the parcel, so CREATOR reads from the first byte that was written.
        parcel.setDataPosition(0);
        assertEquals(42, ScrollViewSavedState.CREATOR.createFromParcel(parcel).scrollPosition);
        parcel.recycle();
    }

    @Test
    public void radioButtonTintedFromTheme() {
        MaterialRadioButton button = new MaterialRadioButton(themed(), null);
        // Turning theme colours on installs a tint whose enabled and checked colour is
        // colorControlActivated; turning them off removes the tint list again.
        button.setUseMaterialThemeColors(true);
        ColorStateList tint = CompoundButtonCompat.getButtonTintList(button);
        int activated = MaterialColors.getColor(button, R.attr.colorControlActivated);
        assertEquals(activated, tint.getColorForState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, 0));
        button.setUseMaterialThemeColors(false);
        assertNull(CompoundButtonCompat.getButtonTintList(button));
    }

    @Test
    public void tintListsForKnownDrawablesOnly() {
        Context context = themed();
        ThemeTintHelper tints = new ThemeTintHelper();
        assertEquals(ThemeUtils.getThemeAttrColor(context, R.attr.colorAccent),
                tints.getTintList(context, R.drawable.abc_btn_colored_material).getDefaultColor());
        assertNotNull(tints.getTintList(context, R.drawable.abc_switch_thumb_material));
        assertNull(tints.getTintList(context, R.drawable.abc_ic_ab_back_material));
    }

    @Test
    public void requestDescribedWithHeaders() {
        // Built from a URL, a method, headers, a null fourth argument and an empty map; toString
        // shows the method, the URL and each header as name:value.
        ThemeTintHelper request = new ThemeTintHelper(HttpUrl.get("https://example.com/a"), "GET",
                Headers.of("A", "1", "B", "2"), null, Collections.emptyMap());
        assertEquals("Request{method=GET, url=https://example.com/a, headers=[A:1, B:2]}", request.toString());
    }

    @Test
    public void buttonStylesFlattenAndAnimate() {
        Button button = new Button(themed());
        button.setElevation(4f);
        button.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
        // Each call clears one property, leaving a flat button with no state-list animator, zero
        // elevation and no background tint.
        ButtonStyles.clearStateListAnimator(button);
        ButtonStyles.clearElevation(button);
        ButtonStyles.clearBackgroundTintList(button);
        ButtonStyles.clearBackgroundTintMode(button);
        assertNull(button.getStateListAnimator());
        assertEquals(0f, button.getElevation(), 0f);
        assertNull(button.getBackgroundTintList());

        AnimatedStateListDrawable drawable = new AnimatedStateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(Color.GREEN), R.id.checked);
        drawable.addState(new int[0], new ColorDrawable(Color.GRAY), R.id.unchecked);
        AnimationDrawable transition = new AnimationDrawable();
        transition.addFrame(new ColorDrawable(Color.BLUE), 100);
        // The transition is registered between the states with ids R.id.checked and
        // R.id.unchecked. Moving from checked to unchecked then makes the AnimationDrawable the
        // current drawable while it plays.
        ButtonStyles.addCheckedTransition(drawable, transition);
        drawable.setState(new int[]{android.R.attr.state_checked});
        drawable.setState(new int[0]);
        assertSame(transition, drawable.getCurrent());
    }

    @Test
    public void localeSyncCopiesStoredLocalesToFramework() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Writes fr-FR into the file and XML form that AppCompat uses to record application
        // locales.
        try (FileOutputStream out = app.openFileOutput(
                "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file", Context.MODE_PRIVATE)) {
            out.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?><locales application_locales=\"fr-FR\" />"
                    .getBytes(StandardCharsets.UTF_8));
        }
        // run copies the stored tag to LocaleManager and enables AppLocalesMetadataHolderService,
        // as the asserts below show.
        new LocaleSyncTask(app).run();
        assertEquals("fr-FR", app.getSystemService(LocaleManager.class).getApplicationLocales().toLanguageTags());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(
                new ComponentName(app, "androidx.appcompat.app.AppLocalesMetadataHolderService")));
        // A static flag, so it stays set for every later test in the same process.
        assertTrue(ToggleListener.initialized);
    }

    @Test
    public void actionRunnableKinds0To3() {
        // 0 and 3: the guard is released after the command, also when it throws.
        List<String> log = new ArrayList<>();
        ReleaseGuard guard = () -> log.add("released");
        // Kind 0 runs the command and then the guard; the log shows that order.
        new ActionRunnable(guard, 0, (Runnable) () -> log.add("ran")).run();
        try {
            // Built without a kind, this is the kind-3 case of the comment above: the guard is
            // released before the exception leaves run.
            new ActionRunnable(guard, (Runnable) () -> {
                throw new IllegalStateException("boom");
            }).run();
            // Reached only if run swallowed the exception.
            fail();
        } catch (IllegalStateException expected) {
            // thrown on after the release
        }
        assertEquals(Arrays.asList("ran", "released", "released"), log);

        // 1: a loaded typeface delivered to a font callback, with the text style applied.
        TextAppearance appearance = new TextAppearance(themed(), R.style.TextAppearance_AppCompat_Large);
        Kept kept = new Kept();
        LoadedFontCallback loaded = new LoadedFontCallback(appearance, kept);
        // Kind 1 hands SERIF to the LoadedFontCallback, which marks the appearance loaded and
        // passes on appearance.typeface, the face after the text style is applied.
        new ActionRunnable(loaded, 1, Typeface.SERIF).run();
        assertTrue(appearance.fontLoaded);
        assertSame(appearance.typeface, kept.typeface);

        // 2: the observers of the named tables are told they changed.
        InvalidationTracker tracker = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getInvalidationTracker();
        Set<String> invalidated = new HashSet<>();
        // The observer watches only "scores".
        tracker.addObserver(new InvalidationTracker.Observer("scores") {
            @Override
            public void onInvalidated(Set<String> tables) {
                invalidated.addAll(tables);
            }
        });
        // Kind 2 marks "scores" and "users" as changed, but the observer is told only about the
        // table it watches, so the set is exactly {scores}; no idling is needed first.
        new ActionRunnable(tracker, 2, new String[]{"scores", "users"}).run();
        assertEquals(Collections.singleton("scores"), invalidated);
    }

    @Test
    public void viewClickDispatcherKinds1To3() {
        Activity activity = activity();
        TextInputLayout layout = new TextInputLayout(themed());
        TextInputEditText edit = new TextInputEditText(layout.getContext());
        // Added as a child, the edit becomes the layout's edit text, which the dispatchers act on.
        layout.addView(edit);
        edit.setText("secret");
        // Kind 1 clears the layout's text.
        new ViewClickDispatcher(1, layout).onClick(layout);
        assertEquals("", edit.getText().toString());

        edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Kind 3 toggles the password transformation: the first click removes it so the text
        // shows, and the second click puts a PasswordTransformationMethod back.
        ViewClickDispatcher toggle = new ViewClickDispatcher(3, layout);
        toggle.onClick(layout);
        assertNull(edit.getTransformationMethod());
        toggle.onClick(layout);
        assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);

        AutoCompleteTextView dropdown = new AutoCompleteTextView(activity);
        dropdown.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        activity.setContentView(dropdown);
        // The dropdown is placed and laid out in a window first, so its popup has an anchor to
        // show against.
        idle(100);
        // Kind 2 toggles the dropdown list: a click shows it when hidden and dismisses it when
        // showing.
        ViewClickDispatcher show = new ViewClickDispatcher(2, dropdown);
        show.onClick(dropdown);
        assertTrue(dropdown.isPopupShowing());
        show.onClick(dropdown);
        assertFalse(dropdown.isPopupShowing());
    }
}
