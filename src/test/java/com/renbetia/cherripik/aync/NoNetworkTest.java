package com.renbetia.cherripik.aync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.wrapper.BrandLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * With no way to the service, each kind of task ends in the failure value its callers take
 * (HttpClient's -1 without network is taken by the pick-a-location test).
 */
@RunWith(RobolectricTestRunner.class)
public class NoNetworkTest
{
    private Application app;

    @Before
    public void setUp()
    {
        app = TestSupport.freshApp();
        // The web service cannot be reached: its calls go through a proxy port nobody listens on.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
    }

    @After
    public void tearDown()
    {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private static <T> T await(AtomicReference<T> got)
    {
        TestSupport.waitUntil(() -> got.get() != null, 30000);
        return got.get();
    }

    @Test
    public void eachTaskEndsInItsFailureValue()
    {
        AtomicReference<Boolean> sent = new AtomicReference<>();
        FeedbackAsyncTask feedback = new FeedbackAsyncTask(app);
        feedback.setResponseResultListener(sent::set);
        feedback.execute("me@example.org", "offline");
        assertFalse(await(sent));

        AtomicReference<ArrayList<BrandLocation>> locations = new AtomicReference<>();
        GetBrandLocationsAsyncTask brand = new GetBrandLocationsAsyncTask(app);
        brand.setResponseResultListener(locations::set);
        brand.execute("1", "-75.08", "40.65", "2", "20");
        assertTrue(await(locations).isEmpty());

        AtomicReference<BrandLocation> details = new AtomicReference<>();
        GetBrandLocationDetailsAsyncTask detail = new GetBrandLocationDetailsAsyncTask(app);
        detail.setResponseResultListener(details::set);
        detail.execute(1002);
        assertNull(await(details).getCity());
    }
}
