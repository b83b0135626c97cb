/*
 * Checks that the share row on a location's detail page and the one in an offer's sliding panel
 * both start ShareBizLocationActivity on the thing shown. shareBySms follows the started intent
 * into a real share screen and reads its SMS body. That body's link ends in L plus the location id
 * or O plus the offer id. The offer case needs the panel expanded first, which takes touch events
 * and drawn frames.
 */
package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.wrapper.OfferWrapper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

/** Issue 11: the share rows of a location's page and of an offer's panel open the share screen on what they show. */
@RunWith(RobolectricTestRunner.class)
public class ShareRowsTest
{
    @Before
    public void setUp()
    {
        TestSupport.freshApp();
    }

    /** Clicks the share row; the share screen it starts builds its text for the SMS. */
    private static String shareBySms(Activity from)
    {
        from.findViewById(R.id.share_item_detail_parent).performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        // The target class is checked before the share screen is built, so a wrong target fails
        // here.
        assertEquals(ShareBizLocationActivity.class.getName(), started.getComponent().getClassName());
        ShareBizLocationActivity share = Robolectric.buildActivity(ShareBizLocationActivity.class, started).setup().get();
        share.findViewById(R.id.messaging_detail_parent).performClick();
        return shadowOf(share).getNextStartedActivity().getStringExtra("sms_body");
    }

    @Test
    public void aLocationPageSharesTheLocation()
    {
        // The page is opened as if from PickALocationActivity, with the same brand and location
        // the share screen test uses, so the same L1001 link is expected.
        Intent intent = new Intent().putExtra("selectedBrandWrapper", ShareBizLocationActivityTest.brand())
                .putExtra("selecetdBrandLocation", ShareBizLocationActivityTest.location())
                .putExtra("fromScreen", PickALocationActivity.class.getSimpleName());
        PickALocationDetailActivity page = Robolectric.buildActivity(PickALocationDetailActivity.class, intent).setup().get();
        assertEquals("I found this application very interesting.\nClick Here: http://short.example/L1001", shareBySms(page));
    }

    @Test
    public void anOffersPanelSharesTheOffer()
    {
        OfferWrapper offer = new OfferWrapper();
        offer.setOfferId(201);
        offer.setBrandId(1);
        offer.setName("Free pie with any dinner");
        // 30L keeps the product in long: 30 × 86,400,000 = 2,592,000,000, which is past the int
        // maximum of 2,147,483,647.
        offer.setExpirationDate(new Date(System.currentTimeMillis() + 30L * 86400000L));
        ArrayList<OfferWrapper> offers = new ArrayList<>();
        offers.add(offer);
        // The offer reaches the screen as a teaser list for brand 1.
        Intent intent = new Intent().putExtra("fromScreen", HomeActivity.class.getSimpleName())
                .putExtra("fromTeaserBrandId", 1).putExtra("offerWrappersfromTeaser", offers);
        CheckOutOffersActivity screen = Robolectric.buildActivity(CheckOutOffersActivity.class, intent).setup().get();
        View flipper = screen.findViewById(R.id.viewflipper);
        // The single offer is in place once the flipper holds exactly one child.
        TestSupport.waitUntil(() -> ((android.view.ViewGroup) flipper).getChildCount() == 1, 10000);

        // a tap on the offer slides its panel up; the panel moves while the screen is drawn
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart count as a tap.
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        View root = screen.getWindow().getDecorView();
        // The frame bitmap matches the window's size so every draw covers the whole screen.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The panel moves only as the screen is drawn, so the loop advances 25 steps of 20 ms, 500
        // ms in all, drawing a frame at each step.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(new Canvas(frame));
        }
        // Sharing works only from the expanded panel, so this checks the panel state before the
        // row is used.
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, screen.mSlidingUpPanel.getPanelState());

        // The share screen gets the offer shown, so the link ends in O201.
        assertEquals("I found this application very interesting.\nClick Here: http://short.example/O201", shareBySms(screen));
    }
}
