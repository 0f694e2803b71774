/*
 * Starts a StubServer, launches MainActivity under Robolectric with native graphics, and checks
 * that a fresh install selects the user tab with a UserFragment in the container. It then copies
 * the window into an ARGB bitmap with PixelCopy and writes it as a PNG under target/screenshots.
 * Finally it prints the title, every visible non-empty text and each bottom-navigation tab title.
 * The stub is stopped in a finally block, so a failing assertion still releases it.
 */
package com.example.amblyo_math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.ui.UserFragment;

/**
 * The start: MainActivity on a fresh install, against the stub server. Also the README's start
 * command: it saves target/screenshots/start.png and prints the texts on the first screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void freshInstallOpensOnUserTab() throws Exception {
        // Started before the activity is built and stopped only in the finally below, so it is up
        // for the whole of setup and the checks.
        StubServer stub = StubServer.start();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // Runs the main-looper tasks queued during setup, so that posted fragment transactions
            // have committed before the selected tab and the container's fragment are read.
            shadowOf(Looper.getMainLooper()).idle();
            BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
            assertEquals(R.id.nav_user, nav.getSelectedItemId());
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof UserFragment);

            View root = activity.getWindow().getDecorView();
            // Sized from the decor view's laid-out width and height; createBitmap throws if either
            // is zero.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // Holds -1 until the PixelCopy listener stores its result code, so an unchanged value
            // shows the callback never ran.
            AtomicInteger result = new AtomicInteger(-1);
            // The listener is delivered on this main-looper Handler, so the result only arrives
            // after the idle that follows.
            PixelCopy.request(activity.getWindow(), bitmap, result::set, new Handler(Looper.getMainLooper()));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(PixelCopy.SUCCESS, result.get());
            File file = new File("target/screenshots/start.png");
            // Creates target/screenshots when needed; the return value is ignored because it is
            // also false when the directory already exists.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality of 100 has no effect; compress returns false if
                // encoding fails, which fails the test.
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
            System.out.println("Title: " + activity.getTitle());
            // Walks the whole view tree, starting from the decor view.
            printTexts(root);
            // Reads titles from the menu, so every tab is printed in menu order whichever one is
            // selected.
            for (int i = 0; i < nav.getMenu().size(); i++) {
                System.out.println("Tab: " + nav.getMenu().getItem(i).getTitle());
            }
        } finally {
            stub.stop();
        }
    }

    /**
     * Pre-order, depth-first walk that prints each visible TextView with non-empty text, including
     * subclasses such as buttons and edit fields. A view that is INVISIBLE or GONE is skipped
     * together with all its descendants, even if they are themselves VISIBLE.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
