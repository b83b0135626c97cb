/*
 * Drives the share screen on a location and on an offer and reads the text each channel builds.
 * For Facebook that is the content extra returned by the confirmation helper in
 * UpdateProfileActivityTest; for e-mail, the ACTION_SEND intent wrapped in a chooser; for SMS, the
 * body of the sms: intent; Twitter goes through sign-in first. The shareLocation extra picks the
 * case: true goes with a location, false with an offer. brand() and location() are fixed data also
 * used by ShareRowsTest.
 */
package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.FacebookActivity;
import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.wrapper.BrandLocation;
import com.renbetia.cherripik.wrapper.BrandWrapper;
import com.renbetia.cherripik.wrapper.OfferWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;

/** Job 39: share a business location or an offer by Facebook, e-mail, Twitter and SMS. */
@RunWith(RobolectricTestRunner.class)
public class ShareBizLocationActivityTest
{
    @Before
    public void setUp()
    {
        TestSupport.freshApp();
    }

    static BrandWrapper brand()
    {
        return new BrandWrapper(1, "Cherry Diner", 101, 0, 1, true);
    }

    static BrandLocation location()
    {
        BrandLocation location = new BrandLocation();
        location.setId(1001);
        location.setAddress1("415 Spring Garden St");
        location.setCity("Bloomsbury");
        location.setState("NJ");
        location.setPhone("9085550424");
        location.setLat(40.657176);
        location.setLon(-75.08338);
        return location;
    }

    private static ShareBizLocationActivity start(Intent extras)
    {
        // Every screen started here gets the same brand besides its location or offer.
        return Robolectric.buildActivity(ShareBizLocationActivity.class, extras.putExtra("selectedBrandWrapper", brand())).setup().get();
    }

    private static String facebookPost(ShareBizLocationActivity share)
    {
        share.findViewById(R.id.fb_detail_parent).performClick();
        Intent post = UpdateProfileActivityTest.confirmOnFacebook(share);
        // The post result arrives later, so this waits up to 5 seconds for a toast.
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null, 5000);
        assertEquals("Successfully posted.", ShadowToast.getTextOfLatestToast());
        return post.getStringExtra(FacebookActivity.EXTRA_CONTENT);
    }

    private static String email(ShareBizLocationActivity share)
    {
        share.findViewById(R.id.email_detail_parent).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The e-mail goes through a chooser, and the real send intent is carried inside it as
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
    }

    private static String sms(ShareBizLocationActivity share)
    {
        share.findViewById(R.id.messaging_detail_parent).performClick();
        Intent sms = shadowOf(share).getNextStartedActivity();
        // SMS opens on "sms:" with no number, and its text travels in sms_body.
        assertEquals("sms:", sms.getDataString());
        return sms.getStringExtra("sms_body");
    }

    @Test
    public void shareALocationEveryWay() throws Exception
    {
        ShareBizLocationActivity share = start(new Intent().putExtra("shareLocation", true)
                .putExtra("selecetdBrandLocation", location()));

        String post = facebookPost(share);
        assertTrue(post, post.startsWith("macrosoftcherripik:found\n"));
        assertTrue(post, post.contains("og:title: Cherry Diner\n"));
        assertTrue(post, post.contains("og:description: Location Details:\nCherry Diner\n\n9085550424\n415 Spring Garden St\nBloomsbury, NJ\n"));
        assertTrue(post, post.contains("place:location:latitude: 40.657176\nplace:location:longitude: -75.08338\n"));

        String mail = email(share);
        assertTrue(mail, mail.contains("Cherry Diner"));
        // The phone is stored as ten digits; the e-mail shows it formatted, while the Facebook
        // post keeps the raw digits.
        assertTrue(mail, mail.contains("(908) 555-0424"));
        assertTrue(mail, mail.contains("415 Spring Garden St"));
        assertTrue(mail, mail.contains("Bloomsbury, NJ"));

        // not signed in to Twitter yet: the sign-in comes first, then the tweet goes
        share.findViewById(R.id.twitter_detail_parent).performClick();
        UpdateProfileActivityTest.signInOnTwitter();
        // String.valueOf turns a missing toast into "null", so the comparison never fails on null
        // before the first toast.
        TestSupport.waitUntil(() -> "Tweet Sucessfully Posted".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20000);
        assertTrue(DataUtils.isTwitterLoggedInAlready());

        // The link ends in L followed by location id 1001.
        assertEquals("I found this application very interesting.\nClick Here: http://short.example/L1001", sms(share));
    }

    @Test
    public void emailALocationWithoutAStreet()
    {
        BrandLocation location = location();
        // With no street, the city and state line must still appear.
        location.setAddress1(null);
        String mail = email(start(new Intent().putExtra("shareLocation", true).putExtra("selecetdBrandLocation", location)));
        assertTrue(mail, mail.contains("Bloomsbury, NJ"));
    }

    @Test
    public void shareTextsOfAnOffer()
    {
        OfferWrapper offer = new OfferWrapper();
        offer.setOfferId(207);
        offer.setName("Two pies for $10");
        // GregorianCalendar months count from zero, so month 2 is March and the expected date
        // reads "March 05, 2030".
        offer.setExpirationDate(new GregorianCalendar(2030, 2, 5).getTime());
        ShareBizLocationActivity share = start(new Intent().putExtra("shareLocation", false)
                .putExtra("selectedOfferWrapper", offer));

        // For an offer the link ends in O followed by offer id 207.
        assertEquals("I found this application very interesting.\nClick Here: http://short.example/O207", sms(share));

        String post = facebookPost(share);
        assertTrue(post, post.startsWith("macrosoftcherripik:got\n"));
        assertTrue(post, post.contains("og:description: Offer Details:\nTwo pies for $10\n\nExpires: March 05, 2030\n"));

        String mail = email(share);
        assertTrue(mail, mail.contains("Cherry Diner"));
        assertTrue(mail, mail.contains("Two pies for $10"));
        assertTrue(mail, mail.contains("March 05, 2030"));
        // The dollar sign in the name must reach the e-mail as written, not as the word DOLLAR.
        assertFalse(mail, mail.contains("DOLLAR"));
    }
}
