/*
 * Drives the feedback screen through its send button, right_title. A filled-in message is sent and
 * stored by the server, and a blank message is refused with a toast. A send with no network shows
 * a dialog, and going back with unsent text asks about saving first. Reports helpers read the
 * dialog text and look up the stored report.
 */
package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 35: send feedback. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest
{
    private FeedbackActivity a;

    @Before
    public void setUp()
    {
        TestSupport.freshApp();
        a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    private void type(int id, String text)
    {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void messageAndEmailReachTheServer() throws Exception
    {
        // nanoTime makes the text unique, so the stored report found belongs to this run. The &
        // and <> characters check that markup-like text comes through intact.
        String text = "Great app & <more> " + System.nanoTime();
        type(R.id.send_feedback_et, text);
        type(R.id.send_feedback_email_et, "me@example.org");
        a.findViewById(R.id.right_title).performClick();
        // The screen finishes only once the send is done. The wait allows up to 20 seconds.
        TestSupport.waitUntil(a::isFinishing, 20000);
        assertEquals(a.getString(R.string.feedback_message), ShadowToast.getTextOfLatestToast());
        Reports.assertStored("feedback", text, "fromEmail=me@example.org text=\"" + text + "\"");
        // The message text must not show up in any log line.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> String.valueOf(l.msg).contains("Great app")));
    }

    @Test
    public void blankMessageOfflineAndBackWithText()
    {
        // A message of only spaces counts as blank.
        type(R.id.send_feedback_et, "   ");
        a.findViewById(R.id.right_title).performClick();
        assertEquals("Please write some feedback message.", ShadowToast.getTextOfLatestToast());

        // A null active network makes the device offline for the next send.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(R.id.send_feedback_et, "Hello");
        a.findViewById(R.id.right_title).performClick();
        assertTrue(Reports.dialogText().contains(a.getString(R.string.network_not_available)));
        Reports.clickInDialog(R.id.positiveButton);
        // Dismissing the network dialog keeps the screen open with the text still in it.
        assertFalse(a.isFinishing());

        a.onBackPressed();
        // Back with unsent text asks about saving, and the screen closes only after the positive
        // answer.
        assertTrue(Reports.dialogText().contains(a.getString(R.string.save_feedback_changes_text)));
        assertFalse(a.isFinishing());
        Reports.clickInDialog(R.id.positiveButton);
        assertTrue(a.isFinishing());
    }
}
