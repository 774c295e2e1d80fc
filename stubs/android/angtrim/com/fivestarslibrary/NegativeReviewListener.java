// A small stand-in for the rating dialog library's NegativeReviewListener, not the real library.
package angtrim.com.fivestarslibrary;

public interface NegativeReviewListener {
    /** The user confirmed a rating of at most the dialog's upper bound. */
    void onNegativeReview(int stars);
}
