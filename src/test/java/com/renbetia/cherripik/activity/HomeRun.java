package com.renbetia.cherripik.activity;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.app.Dialog;

import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.BrandWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationDetailWrapper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The map screen as the category, favourite and reset jobs use it, and running the app's time. */
final class HomeRun
{
    private HomeRun() {}

    /** Starts HomeActivity and runs it until its first pins are on the map. */
    static HomeActivity start()
    {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        runUntil(() -> pins() != null && !pins().isEmpty(), 30000);
        return home;
    }

    /**
     * Runs the main looper until the condition holds, its clock moving on with real time, so that
     * the app's timers keep in step with the server's answers.
     */
    static void runUntil(BooleanSupplier condition, long timeoutMs)
    {
        for (long waited = 0; !condition.getAsBoolean(); waited += 50) {
            if (waited > timeoutMs) throw new AssertionError("condition not met in " + timeoutMs + " ms");
            ShadowLooper.idleMainLooper(50, MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The visible pins of the map, as HomeActivity hands them on to the lists. */
    static ArrayList<CategoryLocationDetailWrapper> pins()
    {
        return CherriPikDataContainer.getDataContainer().getCurrentBrandIds();
    }

    /** True when the map shows pins, each of a brand the test accepts. */
    static boolean pinsAllOf(java.util.function.IntPredicate brandOk)
    {
        return pins() != null && !pins().isEmpty() && pins().stream().allMatch(p -> brandOk.test(p.getBrandId()));
    }

    /** True when the brand belongs to the category in the bundled data. */
    static boolean inCategory(int brandId, int catId)
    {
        BrandWrapper brand = DataUtils.extractBrandFromHashMapById(brandId);
        return brand.getCat1Id() == catId || brand.getCat2Id() == catId;
    }

    static Dialog clickInLatestDialog(int buttonId)
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }
}
