// A small stand-in for the rating dialog library's FiveStarsDialog, not the real library. It
// counts the calls of showAfter in SharedPreferences and from the given count on asks for a rating
// of one to five stars, until the user rates or chooses Never.
package angtrim.com.fivestarslibrary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RatingBar;

/**
 * OK with at least one star ends the prompts for good: a rating up to the upper bound goes to the
 * negative-review listener, a higher one (or any one in force mode) opens the store address. OK
 * without stars, Not now and Back only close the dialog, so it comes again on the next showAfter.
 * Never ends the prompts.
 */
public class FiveStarsDialog {
    private static final String LAUNCHES = "launches";
    private static final String DISABLED = "disabled";

    private final Context context;
    private final String storeUrl;
    private final SharedPreferences prefs;
    private String rateText;
    private String title;
    private boolean forceMode;
    private int upperBound;
    private NegativeReviewListener negativeReviewListener;

    public FiveStarsDialog(Context context, String storeUrl) {
        this.context = context;
        this.storeUrl = storeUrl;
        this.prefs = context.getSharedPreferences("five_stars_dialog", Context.MODE_PRIVATE);
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /** In force mode every rating opens the store; the listener is not asked. */
    public FiveStarsDialog setForceMode(boolean forceMode) {
        this.forceMode = forceMode;
        return this;
    }

    /** Ratings up to this many stars count as negative. */
    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public FiveStarsDialog setNegativeReviewListener(NegativeReviewListener negativeReviewListener) {
        this.negativeReviewListener = negativeReviewListener;
        return this;
    }

    /**
     * Counts this call and shows the dialog if this is at least the n-th counted call and the user
     * has neither rated nor chosen Never.
     */
    public void showAfter(int n) {
        if (prefs.getBoolean(DISABLED, false)) {
            return;
        }
        int launches = prefs.getInt(LAUNCHES, 0) + 1;
        prefs.edit().putInt(LAUNCHES, launches).apply();
        if (launches >= n) {
            show();
        }
    }

    private void show() {
        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(ratingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(rateText)
                .setView(frame)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int stars = (int) ratingBar.getRating();
                        if (stars == 0) {
                            return;
                        }
                        prefs.edit().putBoolean(DISABLED, true).apply();
                        if (!forceMode && stars <= upperBound) {
                            if (negativeReviewListener != null) {
                                negativeReviewListener.onNegativeReview(stars);
                            }
                        } else {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
                        }
                    }
                })
                .setNeutralButton("Not now", null)
                .setNegativeButton("Never", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DISABLED, true).apply();
                    }
                })
                .show();
    }
}
