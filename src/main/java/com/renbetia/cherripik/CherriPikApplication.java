package com.renbetia.cherripik;

import android.app.Application;
import android.content.Context;

import com.renbetia.cherripik.common.util.DataUtils;

/**
 * The app's Application: keeps the application context for code that has none at hand, and
 * gives it to DataUtils, so that any screen Android restarts finds its settings.
 */
public class CherriPikApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        DataUtils.init(context);
    }

    public static Context getAppContext() {
        return context;
    }
}
