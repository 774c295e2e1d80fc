// A small stand-in for the theme engine's ATE entry point, not the real library.
package com.afollestad.appthemeengine;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ProgressBar;

public final class ATE {
    private ATE() {
    }

    /** An editor for the key's settings; nothing is saved until commit(). */
    public static Config config(Context context, String key) {
        return new Config(context, key);
    }

    /**
     * Tints the view with the key's accent colour: a ProgressBar's indeterminate and progress
     * drawables, any other view's background.
     */
    public static void themeView(Context context, View view, String key) {
        ColorStateList tint = ColorStateList.valueOf(Config.accentColor(context, key));
        if (!(view instanceof ProgressBar)) {
            ViewCompat.setBackgroundTintList(view, tint);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((ProgressBar) view).setIndeterminateTintList(tint);
            ((ProgressBar) view).setProgressTintList(tint);
        }
    }
}
