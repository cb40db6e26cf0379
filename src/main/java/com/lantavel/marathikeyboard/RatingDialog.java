/*
 * Shows a star-rating dialog over an activity and sends the user to rating or feedback depending
 * on the stars picked. show builds a new Dialog on each call and makes this object the rating
 * bar's listener, so onRatingChanged keeps highRating, the submit icon and the message in step.
 * The submit listener reads highRating when clicked to choose between RatingRouter.rateApp and
 * sendFeedback. With exitApp true, both buttons also call finishAffinity on the activity after
 * dismissing.
 */
package com.lantavel.marathikeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.MarathiKeyboard.typing.inputmethod.R;

public final class RatingDialog implements RatingBar.OnRatingBarChangeListener {
    private RatingBar ratingBar;
    private Dialog dialog;
    private ImageView submitButton;
    private ImageView notNowButton;
    private TextView rateMessage;
    /**
     * Starts false and is not reset by show, so a submit before any star change goes to feedback.
     */
    private boolean highRating;
    private Activity activity;

    public RatingDialog(Activity context) {
        activity = context;
    }

    /**
     * exitApp is captured by both click listeners; each call replaces the dialog and view fields
     * that the static getters read.
     */
    public final void show(boolean exitApp) {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.custom_ratebar);
        dialog.setCancelable(true);

        submitButton = dialog.findViewById(R.id.submitRating);
        notNowButton = dialog.findViewById(R.id.notNowButton);
        ratingBar = dialog.findViewById(R.id.pdfRatingBar);
        rateMessage = dialog.findViewById(R.id.rateMsgText);
        if (ratingBar != null) {
            ratingBar.setOnRatingBarChangeListener(this);
        }

        Window window = dialog.getWindow();
        // A transparent window background leaves only the layout's own drawing visible.
        window.setBackgroundDrawable(new ColorDrawable(0));

        notNowButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                if (exitApp) {
                    Dialog currentDialog = getDialog(RatingDialog.this);
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                    }

                    RatingDialog.this.getActivity().finishAffinity();
                } else {
                    Dialog currentDialog = getDialog(RatingDialog.this);
                    currentDialog.dismiss();
                }

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View clicked) {
                if (exitApp) {
                    // The route is chosen at click time, so only the last star value set before
                    // the click matters.
                    if (getHighRating(RatingDialog.this)) {
                        RatingRouter.rateApp(RatingDialog.this.getActivity());
                    } else {
                        RatingRouter.sendFeedback(RatingDialog.this.getActivity());
                    }

                    getDialog(RatingDialog.this).dismiss();
                    RatingDialog.this.getActivity().finishAffinity();
                } else {
                    if (getHighRating(RatingDialog.this)) {
                        RatingRouter.rateApp(RatingDialog.this.getActivity());
                    } else {
                        RatingRouter.sendFeedback(RatingDialog.this.getActivity());
                    }

                    Dialog currentDialog = getDialog(RatingDialog.this);
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                    }
                }

            }
        });
        dialog.show();
    }

    public final Activity getActivity() {
        return activity;
    }

    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The cast truncates, so 4.5 stars becomes 4 and counts as low, while 5.0 counts as high.
        int stars = (int) rating;
        // Anything above four stars counts as a high rating.
        if (stars <= 4) {
            highRating = false;
            if (submitButton != null) {
                submitButton.setImageResource(R.drawable.ic_feedback);
            }

            if (rateMessage != null) {
                rateMessage.setVisibility(View.GONE);
            }
        } else {
            highRating = true;
            if (rateMessage != null) {
                rateMessage.setVisibility(View.VISIBLE);
            }

            if (submitButton != null) {
                submitButton.setImageResource(R.drawable.ic_resource_continue);
            }
        }

    }

    /**
     * Static accessors used by the anonymous listeners; before show they return null and false.
     */
    public static final Dialog getDialog(RatingDialog ratingDialog) {
        return ratingDialog.dialog;
    }

    public static final boolean getHighRating(RatingDialog ratingDialog) {
        return ratingDialog.highRating;
    }
}
