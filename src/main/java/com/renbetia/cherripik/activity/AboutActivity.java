/*
 * Builds the about screen: DataUtils sets the layout, the title row repeats the activity title,
 * and the text shows the app name followed by the installed version name read from the package
 * manager.
 */
package com.renbetia.cherripik.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {
	private static String TAG = AboutActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataUtils.setContentView(this, R.layout.activity_about);
		((TextView) findViewById(R.id.title)).setText(getTitle().toString());
		try {
			// getPackageInfo throws when the package cannot be found; the catch then only logs,
			// and setText is never called on the about text, so it keeps whatever the layout gave
			// it.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_text)).setText(getString(R.string.app_name) + " " + version);
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}
}
