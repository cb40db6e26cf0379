/*
 * Shows RatingDialog on a fresh Robolectric activity with a chosen exitApp flag and star count,
 * then checks the message visibility, the submit icon, the intent that a click starts and whether
 * the dialog closes or the activity finishes. The two rating tests set the boundary: 5 stars count
 * as high, 4.5 do not.
 */
package com.lantavel.marathikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.MarathiKeyboard.typing.inputmethod.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        // A new activity per test keeps started intents and the finishing state from carrying over
        // between tests.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Dialog show(boolean exitApp, float stars) {
        // The rating is set after show, so the dialog must react to rating changes rather than
        // read the bar once when it opens.
        new RatingDialog(activity).show(exitApp);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.pdfRatingBar)).setRating(stars);
        return dialog;
    }

    private int submitIcon(Dialog dialog) {
        // getCreatedFromResId gives the drawable resource the icon was loaded from, so it can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) dialog.findViewById(R.id.submitRating)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fiveStarsShowTheMessageAndSubmitOpensTheStorePage() {
        Dialog dialog = show(false, 5f);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rateMsgText).getVisibility());
        assertEquals(R.drawable.ic_resource_continue, submitIcon(dialog));
        dialog.findViewById(R.id.submitRating).performClick();
        // getNextStartedActivity removes the intent it returns and gives null when none was
        // started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), intent.getDataString());
        // Submit also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fewerStarsHideTheMessageAndSubmitWritesFeedback() {
        Dialog dialog = show(false, 4.5f);
        assertEquals(View.GONE, dialog.findViewById(R.id.rateMsgText).getVisibility());
        assertEquals(R.drawable.ic_feedback, submitIcon(dialog));
        dialog.findViewById(R.id.submitRating).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:" + activity.getString(R.string.feedback_email), intent.getDataString());
    }

    @Test
    public void notNowDismissesAndStartsNothing() {
        Dialog dialog = show(false, 5f);
        dialog.findViewById(R.id.notNowButton).performClick();
        assertFalse(dialog.isShowing());
        // Not now starts nothing, and without exitApp it leaves the activity running.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withExitAppEitherButtonFinishesTheActivity() {
        show(true, 2f).findViewById(R.id.notNowButton).performClick();
        assertTrue(activity.isFinishing());
        // The first activity is already finishing, so the submit half needs a new one.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        show(true, 5f).findViewById(R.id.submitRating).performClick();
        assertTrue(activity.isFinishing());
        // With exitApp, a high-rated submit both opens the store page and finishes the activity.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
