/*
 * Help screen built in code: a padded text view inside a scroll view, showing the entry of the
 * help_pages string array that the intent extra selects.
 */
package com.android.camera.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.neaststudios.procapture.full.R;

/**
 * Shows the help page that the starting intent's extra_help_page names (0 to 6).
 */
public class HelpActivity extends Activity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        String[] pages = getResources().getStringArray(R.array.help_pages);
        int page = getIntent().getIntExtra("extra_help_page", 0);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        // The page index is clamped to the array, so 9 with seven pages shows the last page and -1
        // shows the first.
        text.setText(pages[Math.max(0, Math.min(page, pages.length - 1))]);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
        setTitle(R.string.pref_camera_help_title);
    }
}
