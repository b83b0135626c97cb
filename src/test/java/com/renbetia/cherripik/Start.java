package com.renbetia.cherripik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Plays the device's part: starts the app's launcher activity (or -Dactivity=the.Activity with
 * -Dextras=key=value,...), runs the main looper as a device would, follows each screen the app
 * starts until the map (or -Dscreens=N screens), and for each screen prints the texts on it. With
 * -Drobolectric.graphicsMode=NATIVE (x86 only) it also writes target/screens/N-Name.png.
 * -Dlocation=lat,lon gives the device a position fix.
 * Not part of the test run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start() throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        String location = System.getProperty("location");
        if (location != null) {
            LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(location.split(",")[0]));
            fix.setLongitude(Double.parseDouble(location.split(",")[1]));
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(lm).simulateLocation(fix);
        }
        Intent intent;
        if (System.getProperty("activity") != null) {
            intent = new Intent().setClassName(app, System.getProperty("activity"));
            String extras = System.getProperty("extras", "");
            for (String pair : extras.split(",")) {
                if (pair.contains("=")) intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        int screens = Integer.parseInt(System.getProperty("screens", "4"));
        File dir = new File("target/screens");
        dir.mkdirs();
        ActivityController<? extends Activity> previous = null;
        for (int n = 1; intent != null && n <= screens; n++) {
            if (previous != null) {
                // The screen left behind goes to the background, as on a device.
                previous.pause().stop();
                if (previous.get().isFinishing()) previous.destroy();
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Screens started before the one followed are passed over, as the newest comes to the front.
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            }
            previous = Robolectric.buildActivity(type, intent).setup();
            Activity activity = previous.get();
            intent = null;
            // Run as a device would for a while: the looper, the app's threads and the server's answers.
            for (int t = 0; t < 60 && intent == null; t++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                intent = shadowOf(activity).getNextStartedActivity();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            View root = activity.getWindow().getDecorView();
            System.out.println("== screen " + n + ": " + type.getSimpleName());
            // Only Robolectric's native graphics (x86) paint real pixels.
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(shot));
                File png = new File(dir, n + "-" + type.getSimpleName() + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    shot.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("   -> " + png);
            }
            printTexts(root);
            if (intent != null && intent.getComponent() == null) {
                System.out.println("== leaves the app: " + intent);
                break;
            }
        }
    }

    private static void printTexts(View v)
    {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("   " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
