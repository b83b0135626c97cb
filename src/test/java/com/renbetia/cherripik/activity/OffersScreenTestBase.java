package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.aync.SendRegistrationAsyncTask;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.component.MyViewFlipperLayout;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.OfferRecordWrapper;
import com.renbetia.cherripik.wrapper.OfferWrapper;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Drives CheckOutOffersActivity as a user does (swipes, taps, buttons) against the stand-in
 * server. Seed offers near the map centre used here, category 101: brand 1 has 201 (unlimited)
 * and 202 (one use), brand 2 has 203 (three uses), brand 3 has 205 and the SD offer 206,
 * brand 4 has 207 (code at once) and 208 (one use, with a video).
 */
public abstract class OffersScreenTestBase
{
    protected CheckOutOffersActivity screen;
    protected MyViewFlipperLayout flipper;

    @Before
    public void setUpApp()
    {
        TestSupport.freshApp();
        // Where HomeActivity leaves the camera: Bloomsbury, NJ, among the seed locations.
        CherriPikDataContainer.getDataContainer().setCurrentCameraPosition(CameraPosition.fromLatLngZoom(new LatLng(40.655, -75.08), 13));
    }

    /** Starts the screen and waits until its offers are loaded (the spinner is gone). */
    protected void open(Intent intent)
    {
        screen = Robolectric.buildActivity(CheckOutOffersActivity.class, intent).setup().get();
        flipper = (MyViewFlipperLayout) screen.findViewById(R.id.viewflipper);
        TestSupport.waitUntil(() -> screen.findViewById(R.id.dialog_rotating_image).getVisibility() == View.GONE, 15000);
    }

    /** What HomeActivity's offers teaser sends: the offers of one brand's location. */
    protected static Intent teaser(OfferWrapper... offers)
    {
        return new Intent().putExtra("fromScreen", "HomeActivity").putExtra("fromTeaserBrandId", offers[0].getBrandId())
                .putExtra("offerWrappersfromTeaser", new ArrayList<OfferWrapper>(Arrays.asList(offers)));
    }

    protected static OfferWrapper offer(int offerId, int brandId, int daysLeft, String offerType)
    {
        OfferWrapper offer = new OfferWrapper();
        offer.setOfferId(offerId);
        offer.setBrandId(brandId);
        offer.setName("Offer " + offerId);
        offer.setOfferType(offerType);
        offer.setImage("http://images.videohost.example/images/offer_" + offerId + ".png");
        offer.setExpirationDate(new Date(System.currentTimeMillis() + daysLeft * 86400000L));
        return offer;
    }

    protected void swipe(float fromX, float toX)
    {
        // Through the window, as a finger does: whatever lies over the offer gets the touch first.
        play(100);
        View window = screen.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 250, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 250, 0));
    }

    /** Lets ms of clock time pass while drawing the window, which runs the panel's slide and view animations. */
    protected void play(int ms)
    {
        View decor = screen.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
    }

    /** Taps the shown offer and waits for the panel to show its details from getOfferDetails. */
    protected void openDetails()
    {
        swipe(100, 100);
        play(500);
        TestSupport.waitUntil(() -> text(R.id.offer_description).length() > 0, 10000);
        play(500);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, screen.mSlidingUpPanel.getPanelState());
    }

    /** The carousel's offer ids in order, read from the thumbnail grid that a swipe right on the first offer opens. */
    protected List<Integer> carousel()
    {
        swipe(50, 300);
        ListAdapter grid = ((GridView) screen.findViewById(R.id.offer_gridview)).getAdapter();
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < grid.getCount(); i++) {
            ids.add(((OfferWrapper) grid.getItem(i)).getOfferId());
        }
        return ids;
    }

    /** Jumps to the offer through the thumbnail grid. */
    protected void jumpTo(int offerId)
    {
        int at = carousel().indexOf(offerId);
        play(500);
        ((GridView) screen.findViewById(R.id.offer_gridview)).performItemClick(null, at, at);
    }

    protected String text(int id)
    {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** True once the task logged this request and a true answer from the server. */
    protected static boolean served(String task, String request)
    {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(task);
        return logs.stream().anyMatch(l -> l.msg.endsWith("request --- " + request)) && logs.stream().anyMatch(l -> l.msg.endsWith("result --- true"));
    }

    /** A use of the offer recorded ago ms before now, as the unlock stores it. */
    protected static void recordUse(int offerId, int userUsageLimit, long ago) throws Exception
    {
        CherriPikDataContainer data = CherriPikDataContainer.getDataContainer();
        data.getUserManager().saveOfferRecord(data.getDatabaseHelper(RuntimeEnvironment.getApplication()),
                new OfferRecordWrapper(offerId, new Date(System.currentTimeMillis() - ago), userUsageLimit, false), false);
    }

    protected static List<OfferRecordWrapper> records(int offerId) throws Exception
    {
        CherriPikDataContainer data = CherriPikDataContainer.getDataContainer();
        return data.getUserManager().getOfferRecords(data.getDatabaseHelper(RuntimeEnvironment.getApplication()), offerId);
    }

    /** Registers a new device, as the splash screen does, so that the server counts this test's unlocks apart. */
    protected static void registerNewDevice()
    {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        SendRegistrationAsyncTask task = new SendRegistrationAsyncTask(RuntimeEnvironment.getApplication());
        task.setResponseResultListener(response -> { });
        task.execute("");
        TestSupport.waitUntil(() -> !DataUtils.getDeviceToken().isEmpty(), 10000);
    }
}
