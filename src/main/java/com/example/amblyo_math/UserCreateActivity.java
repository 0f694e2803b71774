/*
 * Screen for creating a user. It shows a name field with the soft keyboard raised and a color
 * swatch filled with a random color. Taps on the swatch and on save both go to
 * UserCreateClickListener, told apart by codes 0 and 1. previewColor holds the current color as a
 * "#RRGGBB" string, which the swatch was painted from.
 */
package com.example.amblyo_math;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.example.amblyo_math.database.AppDatabase;

import app.tasks.LicenseManager;

import app.actions.UserCreateClickListener;

import java.util.Random;

public class UserCreateActivity extends AppCompatActivity {

    public EditText nameInput;
    public Button saveButton;
    public View colorPreview;
    public AppDatabase database;
    public String previewColor;
    public LicenseManager sessionManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_create);

        database = AppDatabase.getInstance(this);
        sessionManager = new LicenseManager(this);
        nameInput = findViewById(R.id.et_user_name);
        saveButton = findViewById(R.id.btn_save);
        colorPreview = findViewById(R.id.color_preview);

        // Generate and show a random initial color
        previewColor = randomHexColor();
        // Color.parseColor reads the six-digit string as an opaque color, matching the alpha of
        // 255 used when it was generated.
        colorPreview.setBackgroundColor(Color.parseColor(previewColor));
        colorPreview.setOnClickListener(new UserCreateClickListener(this, 0));

        saveButton.setOnClickListener(new UserCreateClickListener(this, 1));

        nameInput.requestFocus();
        // The keyboard request is posted to run 200 ms later rather than inside onCreate, after
        // focus has been given to the name field.
        nameInput.postDelayed(() -> ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT), 200);
    }

    /** Up leaves as Back does, back to the main screen that is still open below. */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public static String randomHexColor() {
        Random r = new Random();
        int color = Color.argb(255, r.nextInt(256), r.nextInt(256), r.nextInt(256));
        // Masking with 0xFFFFFF drops the alpha byte, so %06X prints exactly six hex digits. For
        // example, red 255, green 0 and blue 16 give "#FF0010".
        return String.format("#%06X", (0xFFFFFF & color));
    }
}
