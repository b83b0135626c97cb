package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.BrandLocation;
import com.renbetia.cherripik.wrapper.BrandWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every activity that the manifest declares opens under Robolectric, with the extras it reads,
 * and inflates its layout without a missing resource.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest
{
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() throws Exception
    {
        List<Object[]> screens = new ArrayList<Object[]>();
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        Matcher m = Pattern.compile("android:name=\"\\.activity\\.(\\w+)\"").matcher(manifest);
        while (m.find()) {
            screens.add(new Object[] { m.group(1) });
        }
        return screens;
    }

    private final String name;

    public ScreensTest(String name)
    {
        this.name = name;
    }

    @Before
    public void setUp()
    {
        TestSupport.freshApp();
        // Every screen but the map is reached from the map, which has set its camera by then.
        CherriPikDataContainer.getDataContainer().setCurrentCameraPosition(CameraPosition.fromLatLngZoom(new LatLng(40.653989, -75.086562), 15));
    }

    /** The extras the screens read: a bundled brand and one of its locations by the default point. */
    private Intent intent() throws Exception
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName("com.renbetia.cherripik.activity." + name));
        BrandWrapper brand = DataUtils.extractBrandFromHashMapById(1);
        BrandLocation location = new BrandLocation("1", -75.086562, 40.653989, "1 Main St", "", "Easton", "PA", "6105550100",
                "0.1", "9:00 AM - 5:00 PM", 1.0, true, false, 1, 1);
        intent.putExtra("selectedBrand", brand);
        intent.putExtra("selectedBrandWrapper", brand);
        intent.putExtra("selecetdBrandLocation", location);
        intent.putExtra("selectedBrandLocation", location);
        intent.putExtra("shareLocation", true);
        intent.putExtra("fromScreen", "");
        intent.putExtra("catId", 101);
        intent.putExtra("videoName", "offer_208.mp4");
        return intent;
    }

    @Test
    public void opens() throws Exception
    {
        Activity activity = Robolectric.buildActivity(Class.forName(intent().getComponent().getClassName()).asSubclass(Activity.class), intent())
                .setup().get();
        View content = activity.findViewById(android.R.id.content);
        assertNotNull(name, content);
        assertTrue(name + " shows no layout", ((ViewGroup) content).getChildCount() > 0);
    }
}
