/*
 * Checks two things the home map does across pause and resume. On resume it clears the cached
 * category-location searches once their cache time is over a day old, and the saved offer images
 * once their time is over two days old, then resets both times. On pause, or when the stacked pin
 * layout closes, it sends the current favourites to the server. The second test registers the
 * device first so the server knows its token. It then reads the favourites the server holds back
 * through a hand-built SOAP call and polls until they match.
 */
package com.renbetia.cherripik.activity;

import static com.renbetia.cherripik.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.view.View;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.aync.SendRegistrationAsyncTask;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 44 (the map's caches expire on resume) and 45 (changed favourites go to the server). */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityLifecycleTest
{
    /**
     * An hour in milliseconds, kept as long so that sums like 25 * HOUR stay in long arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;

    private Context app;
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp()
    {
        app = TestSupport.freshApp();
    }

    private void startMap()
    {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Brand locations in the container mean the first map load is done. The wait allows up to
        // 10 seconds.
        waitUntil(() -> CherriPikDataContainer.getDataContainer().getCurrentBrandLocations() != null, 10000);
    }

    private long cachedSearches() throws Exception
    {
        // The row count of the category-location table stands for the number of cached searches.
        return CherriPikDataContainer.getDataContainer().getDatabaseHelper(app).getCategoryLocationDao().countOf();
    }

    @Test
    public void aSearchOlderThanADayAndImagesOlderThanTwoGoOnResume() throws Exception
    {
        startMap();
        // The first load has to write at least one cached search before the expiry checks mean
        // anything.
        waitUntil(() -> call(this::cachedSearches) > 0, 5000);
        File image = new File(new ContextWrapper(app).getDir("imageDir", Context.MODE_PRIVATE), "offer_201.png");
        assertTrue(image.createNewFile());

        // 23 and 47 hours are just inside the one-day and two-day limits, so the resume keeps both
        // the searches and the image.
        DataUtils.preserveCacheTime(System.currentTimeMillis() - 23 * HOUR);
        DataUtils.preserveImageCacheTime(System.currentTimeMillis() - 47 * HOUR);
        home.pause().resume();
        assertTrue(cachedSearches() > 0);
        assertTrue(image.exists());

        // 25 and 49 hours are just past the limits, so the next resume clears both. It also resets
        // both times, which is checked as under an hour old.
        DataUtils.preserveCacheTime(System.currentTimeMillis() - 25 * HOUR);
        DataUtils.preserveImageCacheTime(System.currentTimeMillis() - 49 * HOUR);
        home.pause().resume();
        assertEquals(0, cachedSearches());
        assertFalse(image.exists());
        assertTrue(System.currentTimeMillis() - DataUtils.getCacheTime() < HOUR);
        assertTrue(System.currentTimeMillis() - DataUtils.getImageCacheTime() < HOUR);
    }

    /**
     * Wraps checked exceptions in an AssertionError so lambdas passed to waitUntil can call
     * throwing methods, and a failure shows up as a test failure.
     */
    private static <T> T call(Callable<T> c)
    {
        try {
            return c.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The favourite brands the server keeps for this device: getFavoriteLocations with a blank list falls back to them. */
    private static String serverFavourites() throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL("https://v2services.dealfinder.example/service.asmx").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        // The header names the device by its token. The blank favoritesList makes the server
        // answer with the favourites it stored, and up to 50 locations are asked for.
        c.getOutputStream().write(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Header><h><deviceToken>"
                + DataUtils.getDeviceToken() + "</deviceToken></h></s:Header><s:Body><getFavoriteLocations xmlns=\"http://www.dealfinder.example/\">"
                + "<lat>40.65</lat><lon>-75.08</lon><favoritesList> </favoritesList><numOfLocations>50</numOfLocations>"
                + "</getFavoriteLocations></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8));
        // The brand ids are pulled out with a regex into a TreeSet, which sorts them and drops
        // duplicates. The string comes out as "[3]" or "[]", the form waitForServer compares
        // against.
        Matcher m = Pattern.compile("<brandId>(\\d+)</brandId>").matcher(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        TreeSet<Integer> brands = new TreeSet<>();
        while (m.find()) brands.add(Integer.valueOf(m.group(1)));
        return brands.toString();
    }

    private static void waitForServer(String favourites)
    {
        // Each poll makes a fresh server call until the answer equals the expected set, for up to
        // 10 seconds.
        waitUntil(() -> call(HomeActivityLifecycleTest::serverFavourites).equals(favourites), 10000);
    }

    @Test
    public void changedFavouritesReachTheServerWhenTheMapPausesOrTheStackedListCloses() throws Exception
    {
        // The device is registered first so that it has a token for the server calls. The listener
        // is a no-op because only the stored token matters.
        SendRegistrationAsyncTask register = new SendRegistrationAsyncTask(app);
        register.setResponseResultListener(response -> {});
        register.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        // Registration is treated as done once a 36-character token is stored.
        waitUntil(() -> DataUtils.getDeviceToken().length() == 36, 10000);
        startMap();

        // Each change is followed by a pause that sends the list. Seeing "[3]" and then "[4]"
        // shows the server's list is replaced, not merged.
        DataUtils.addBrandToFavPrefernce(DataUtils.extractBrandFromHashMapById(3));
        home.pause();
        waitForServer("[3]");

        home.resume();
        DataUtils.removeBrandToFavPrefernce(DataUtils.extractBrandFromHashMapById(3));
        DataUtils.addBrandToFavPrefernce(DataUtils.extractBrandFromHashMapById(4));
        home.pause();
        waitForServer("[4]");

        home.resume();
        // The stacked popup is made visible by hand so closeStackedPinLayout has an open layout to
        // close. Closing it sends the list, which is now empty.
        home.get().findViewById(R.id.biz_detail_stacked_popup_parent).setVisibility(View.VISIBLE);
        DataUtils.removeBrandToFavPrefernce(DataUtils.extractBrandFromHashMapById(4));
        home.get().closeStackedPinLayout();
        waitForServer("[]");
    }
}
