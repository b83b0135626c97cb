package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.aync.GetBrandLocationDetailsAsyncTask;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.wrapper.BrandLocation;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** What the report screens' tests share: the server's read-out, a location as the map hands it on, dialogs. */
public final class Reports
{
    private Reports() {}

    /** What the stand-in server holds of one kind (feedback, rating, correction, newLocation), one a line. */
    private static String stored(String kind) throws Exception
    {
        try (InputStream in = new URL("http://127.0.0.1/stored?kind=" + kind).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The stored thing of that kind whose line holds the given part, checked for each expected part. */
    public static void assertStored(String kind, String with, String... parts) throws Exception
    {
        String found = Arrays.stream(stored(kind).split("\n")).filter(r -> r.contains(with)).findFirst().orElse("none");
        for (String part : parts) {
            assertTrue(part + " in " + found, found.contains(part));
        }
    }

    /** The extras the map's popup gives the rate and corrections screens: the location's details from the server and its brand. */
    static Intent locationIntent(Class<?> screen, String locationKey, int locationId, int brandId)
    {
        AtomicReference<BrandLocation> location = new AtomicReference<>();
        GetBrandLocationDetailsAsyncTask task = new GetBrandLocationDetailsAsyncTask(RuntimeEnvironment.getApplication());
        task.setResponseResultListener(location::set);
        task.execute(locationId);
        TestSupport.waitUntil(() -> location.get() != null, 20000);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(locationKey, location.get())
                .putExtra("selectedBrandWrapper", DataUtils.extractBrandFromHashMapById(brandId));
    }

    /** All texts of the dialog shown last, or "" when none shows. */
    static String dialogText()
    {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : text(d.getWindow().getDecorView());
    }

    static void clickInDialog(int id)
    {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static String text(View v)
    {
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
