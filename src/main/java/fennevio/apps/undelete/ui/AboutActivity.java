/*
 * Builds the about screen in code rather than from a layout: a padded TextView shows the app name,
 * a blank line and the about text, inside a ScrollView so long text can scroll. The up arrow
 * closes the activity.
 */
package fennevio.apps.undelete.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;
import android.widget.TextView;

import fennevio.apps.image.recovery.R;

/**
 * About screen of the scan screen's menu: the app's name and what it does.
 */
public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_about);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Converts 16 dp to pixels: a density of 2.0 gives 32, and 1.5 gives 24.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView text = new TextView(this);
        text.setPadding(padding, padding, padding, padding);
        text.setText(getString(R.string.app_name) + "\n\n" + getString(R.string.about_text));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
