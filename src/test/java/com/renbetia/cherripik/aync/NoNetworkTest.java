package com.renbetia.cherripik.aync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.HttpClient;
import com.renbetia.cherripik.wrapper.BrandLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** With no way to the service, each kind of web-service call ends in its failure value (the paths its callers take on error). */
@RunWith(RobolectricTestRunner.class)
public class NoNetworkTest
{
    private final ProxySelector normal = ProxySelector.getDefault();
    private Application app;

    @Before
    public void setUp()
    {
        app = TestSupport.freshApp();
        // every connection goes through a proxy that no one answers on
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }
            @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) {}
        });
    }

    @After
    public void tearDown()
    {
        ProxySelector.setDefault(normal);
    }

    private static <T> T await(AtomicReference<T> got)
    {
        TestSupport.waitUntil(() -> got.get() != null, 30000);
        return got.get();
    }

    @Test
    public void eachCallEndsInItsFailureValue()
    {
        AtomicReference<int[]> listed = new AtomicReference<>();
        HttpClient.getMyHttpClient().setMacroHttpListener((id, data, code) -> listed.set(new int[] { id, code, data == null ? 0 : 1 }));
        WebServiceCallASyncTask call = new WebServiceCallASyncTask(app);
        call.setDisableUIDialogWindow(false);
        call.execute("500", "listOffers", "lon=-75.08&lat=40.65&category=101&numOfLocations=5");
        assertEquals("[500, -1, 0]", java.util.Arrays.toString(await(listed)));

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
