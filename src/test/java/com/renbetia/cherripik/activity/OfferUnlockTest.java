package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Job 15: unlocking an offer's code in the detail panel, by its usage limit and the local records. */
@RunWith(RobolectricTestRunner.class)
public class OfferUnlockTest extends OffersScreenTestBase
{
    @Before
    public void setUp()
    {
        registerNewDevice();
    }

    /** Waits for the code image and the start of the 10-minute countdown. */
    private void waitForCode()
    {
        TestSupport.waitUntil(() -> screen.findViewById(R.id.code_graphic_progress).getVisibility() == View.GONE, 10000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.unlock_offer_parent).getVisibility());
    }

    private int secondsLeft()
    {
        return Integer.parseInt(text(R.id.offer_redemption_value_timer));
    }

    @Test
    public void unlockALimitedOfferAfterConfirmation() throws Exception
    {
        open(teaser(offer(203, 2, 60, "GD")));
        openDetails();
        assertEquals("Three time use. Tap to unlock", text(R.id.offer_redemption_value));

        screen.findViewById(R.id.offer_redemption_value).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positiveButton).performClick();
        waitForCode();
        assertTrue(new File(screen.getDir("imageDir", Context.MODE_PRIVATE), "code_203.png").length() > 0);
        assertFalse(text(R.id.offer_code_graphic_expiry).isEmpty());
        assertTrue(secondsLeft() >= 595);
        assertEquals(1, records(203).size());
        assertEquals(2, records(203).get(0).getUserUsageLimitRemaining());
    }

    @Test
    public void eachUsageLimitHasItsWay() throws Exception
    {
        // Limit 0: the code shows at once, nothing is recorded, no countdown.
        open(teaser(offer(207, 4, 90, "GD")));
        openDetails();
        waitForCode();
        assertEquals("", text(R.id.offer_redemption_value_timer));
        assertEquals(0, records(207).size());

        // Unlimited: one tap unlocks, without asking.
        open(teaser(offer(201, 1, 45, "GD")));
        openDetails();
        assertEquals("Unlimited time use. Tap to unlock", text(R.id.offer_redemption_value));
        ShadowDialog.reset();
        screen.findViewById(R.id.offer_redemption_value).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        waitForCode();
        assertTrue(secondsLeft() >= 595);
        assertEquals(1, records(201).size());

        // Limit reached, long ago: locked.
        recordUse(202, 1, 3600000L);
        open(teaser(offer(202, 1, 20, "GD")));
        openDetails();
        assertEquals(screen.getString(R.string.last_offer_text), text(R.id.offer_redemption_value));
        assertFalse(screen.findViewById(R.id.offer_redemption_value).isClickable());
        assertEquals(View.GONE, screen.findViewById(R.id.unlock_offer_parent).getVisibility());
    }

    @Test
    public void aUseShowsTheCodeForTenMinutes() throws Exception
    {
        // Used up 3 minutes ago: the code shows again, for the 7 minutes left, as no new use.
        recordUse(208, 1, 180000L);
        open(teaser(offer(208, 4, 27, "GD")));
        openDetails();
        waitForCode();
        long left = (records(208).get(0).getViewedTime().getTime() + 600000L - System.currentTimeMillis()) / 1000;
        assertTrue(secondsLeft() <= 420 && secondsLeft() >= left);
        assertEquals(1, records(208).size());

        // A use 11 minutes ago is over: the link offers the two uses left.
        recordUse(203, 3, 660000L);
        open(teaser(offer(203, 2, 60, "GD")));
        openDetails();
        assertEquals("Two time use. Tap to unlock", text(R.id.offer_redemption_value));
        assertEquals(View.GONE, screen.findViewById(R.id.unlock_offer_parent).getVisibility());
    }

    @Test
    public void aCountdownEndingAfterEveryOfferIsTrashed() throws Exception
    {
        // Only brand 2's offer 203 shows; its use 9 minutes 50 seconds ago shows the code a little longer.
        for (int brand : new int[] {1, 3, 4}) DataUtils.addBrandToHidePrefernce(DataUtils.extractBrandFromHashMapById(brand));
        recordUse(203, 3, 590000L);
        open(new Intent());
        openDetails();
        waitForCode();
        screen.findViewById(R.id.btntrash).performClick();
        play(600);
        assertEquals(0, flipper.getChildCount());
        play(15000);
        assertEquals(0, flipper.getChildCount());
    }
}
