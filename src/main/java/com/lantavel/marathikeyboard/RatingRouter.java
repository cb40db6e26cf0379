/*
 * Starts one outside activity from the given activity: a store page built from the app's own
 * package name, or an e-mail draft addressed to the feedback_email string with the app name in its
 * subject.
 */
package com.lantavel.marathikeyboard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.MarathiKeyboard.typing.inputmethod.R;

/**
 * Where the rating dialog's Submit leads: the app's store page for a high rating, an e-mail to the
 * feedback address for any other.
 */
public final class RatingRouter {

    private RatingRouter() {
    }

    public static void rateApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public static void sendFeedback(Activity activity) {
        // ACTION_SENDTO with a mailto URI lets only e-mail apps take the intent.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " feedback");
        activity.startActivity(intent);
    }
}
