/*
 * Takes the profile screen through a full link and unlink cycle for Facebook and Twitter.
 * confirmOnFacebook builds the FacebookActivity that the screen requested for a result, clicks its
 * button, and feeds the result back to the screen. signInOnTwitter fetches the page loaded by the
 * dialog's WebView, reads the redirect target without following it, and passes that address to the
 * WebViewClient as a finished page. Each unlink goes through a confirmation dialog closed by
 * confirmLogout, and it relies on the link made earlier in the test, so the steps must stay in
 * this order.
 */
package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/** Job 3: link and unlink Facebook (through the stand-in) and Twitter (through the server's Twitter endpoints). */
@RunWith(RobolectricTestRunner.class)
public class UpdateProfileActivityTest
{
    @Before
    public void setUp()
    {
        TestSupport.freshApp();
    }

    /**
     * Plays the user on the Facebook stand-in's screen the activity started: presses its first
     * button, hands the result back. Returns the intent that started the stand-in's screen.
     */
    static Intent confirmOnFacebook(Activity activity)
    {
        // Takes the most recent startActivityForResult. If the click started nothing this is null,
        // and the next line fails.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        ((ViewGroup) ((ViewGroup) facebook.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // Passing back the same intent lets the screen match the request it made. The result code
        // and data are those set by the FacebookActivity.
        shadowOf(activity).receiveResult(started.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        return started.intent;
    }

    /** Plays the browser in the sign-in dialog: opens its page and reports where Twitter sends it. */
    static void signInOnTwitter() throws Exception
    {
        // The dialog appears only after the click's work is done, so the test polls for up to 20
        // s.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 20000);
        WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webv);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so that the Location header can be read instead of being
        // consumed by the connection.
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        // Reporting the callback address as a finished page is how the WebViewClient learns where
        // the sign-in landed.
        shadowOf(web).getWebViewClient().onPageFinished(web, callback);
    }

    private static void confirmLogout()
    {
        // Uses the latest dialog, so this must be called right after the click that opened the
        // logout confirmation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveButton).performClick();
        // Pressing the positive button must also dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void linkAndUnlinkFacebookAndTwitter() throws Exception
    {
        UpdateProfileActivity profile = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        TextView facebookName = (TextView) profile.findViewById(R.id.facebook_user_name);
        TextView twitterName = (TextView) profile.findViewById(R.id.twitter_user_name);

        // With no account linked, clicking the Facebook row starts the sign-in for a result.
        profile.findViewById(R.id.item_detail_facebook_parent).performClick();
        confirmOnFacebook(profile);
        TestSupport.waitUntil(() -> facebookName.getText().length() > 0, 5000);
        assertEquals("Local User", facebookName.getText().toString());

        profile.findViewById(R.id.item_detail_twitter_parent).performClick();
        signInOnTwitter();
        TestSupport.waitUntil(() -> twitterName.getText().length() > 0, 20000);
        assertEquals("Stub User", twitterName.getText().toString());
        // Linking Twitter also sets the flag kept by DataUtils, not just the name on screen.
        assertTrue(DataUtils.isTwitterLoggedInAlready());

        // Clicking a linked row again opens the logout confirmation instead of a new sign-in.
        profile.findViewById(R.id.item_detail_facebook_parent).performClick();
        confirmLogout();
        assertEquals("", facebookName.getText().toString());

        profile.findViewById(R.id.item_detail_twitter_parent).performClick();
        // The Twitter logout dialog names the linked user.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertTrue(message.getText().toString().contains("Stub User"));
        confirmLogout();
        assertEquals("", twitterName.getText().toString());
        // Unlinking clears both the shown name and the stored flag.
        assertFalse(DataUtils.isTwitterLoggedInAlready());
    }
}
