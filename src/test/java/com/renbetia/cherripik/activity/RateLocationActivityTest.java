/*
 * Drives the rate screen for one location end to end. setUp fetches the location's details through
 * Reports.locationIntent and starts the screen with them. Each test then fills the radio group and
 * the comment box, sends, and reads back what the server stored through Reports.assertStored. The
 * stored line is found by its comment text, which ends in System.nanoTime(), so a run never
 * matches a line left by an earlier run.
 */
package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioGroup;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 36: rate a business location (seed location 1002 of brand 1). */
@RunWith(RobolectricTestRunner.class)
public class RateLocationActivityTest
{
    private RateLocationActivity a;

    @Before
    public void setUp()
    {
        TestSupport.freshApp();
        // locationIntent waits up to 20 seconds for the location's details to arrive before the
        // activity is built, so a slow server makes setUp slow.
        a = Robolectric.buildActivity(RateLocationActivity.class,
                Reports.locationIntent(RateLocationActivity.class, "selectedBrandLocation", 1002, 1)).setup().get();
    }

    private void comment(String text)
    {
        ((EditText) a.findViewById(R.id.rating_comments_et)).setText(text);
    }

    @Test
    public void ratingAndCommentReachTheServer() throws Exception
    {
        String text = "Friendly staff " + System.nanoTime();
        ((RadioGroup) a.findViewById(R.id.RadioGroup1)).getChildAt(3).performClick();
        comment(text);
        a.findViewById(R.id.right_title).performClick();
        // Sending completes off the main thread; the screen finishing is the sign that it went
        // through, waited on for up to 20 seconds.
        TestSupport.waitUntil(a::isFinishing, 20000);
        assertEquals(a.getString(R.string.rating_message), ShadowToast.getTextOfLatestToast());
        Reports.assertStored("rating", text, "/1002=4|" + text);
    }

    @Test
    public void nothingGivenAndBackWithAComment() throws Exception
    {
        a.findViewById(R.id.right_title).performClick();
        // With neither a rating nor a comment, sending is refused with a toast and the screen
        // stays open.
        assertEquals("Please rate or add a comment before sending!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        String text = "No rating, just this " + System.nanoTime();
        comment(text);
        // Leaving with unsent text asks whether to send it instead of closing the screen.
        a.onBackPressed();
        assertTrue(Reports.dialogText().contains(a.getString(R.string.send_rating_text)));
        assertFalse(a.isFinishing());
        Reports.clickInDialog(R.id.positiveButton);
        // No finishing to wait on here, so the success toast marks the send as done; the expected
        // "=0" is the rating when none was picked.
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast().equals(a.getString(R.string.rating_message)), 20000);
        Reports.assertStored("rating", text, "/1002=0|" + text);
    }
}
