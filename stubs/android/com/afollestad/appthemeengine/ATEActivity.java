// A small stand-in for the theme engine's ATEActivity, not the real library. It applies its key's
// activity theme before the content is created, the primary colour to the toolbar set as action
// bar, and the bar colours to the window; it recreates itself on resume when the key was marked
// changed after it was created.
package com.afollestad.appthemeengine;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

public abstract class ATEActivity extends AppCompatActivity {
    private int appliedChanges;

    /** The key whose settings this activity shows. */
    public abstract String getATEKey();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String key = getATEKey();
        appliedChanges = Config.changes(this, key);
        int theme = Config.activityTheme(this, key);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int primary = Config.primaryColor(this, key);
            int statusBar = Color.BLACK;
            if (Config.coloredStatusBar(this, key)) {
                statusBar = Config.autoGeneratePrimaryDark(this, key) ? darker(primary) : primary;
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(statusBar);
            getWindow().setNavigationBarColor(Config.coloredNavigationBar(this, key) ? primary : Color.BLACK);
        }
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(Config.primaryColor(this, getATEKey()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Config.changes(this, getATEKey()) != appliedChanges) {
            recreate();
        }
    }

    private static int darker(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }
}
