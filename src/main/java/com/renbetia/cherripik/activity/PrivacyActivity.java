/*
 * Shows the privacy screen: the header shows the activity title, and underlines are stripped from
 * the link spans of two text views.
 */
package com.renbetia.cherripik.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;

public class PrivacyActivity extends BaseActivity {
	private static String TAG = PrivacyActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);

		initiliazeView();

		// The cast requires the layout text to be spannable; removeUnderlines works on that text
		// in place.
		Spannable spannableText = (Spannable) ((TextView) findViewById(R.id.privacy_text1)).getText();
		DataUtils.removeUnderlines(spannableText);

		spannableText = (Spannable) ((TextView) findViewById(R.id.privacy_text2)).getText();
		DataUtils.removeUnderlines(spannableText);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		MyLog.i(TAG, "onResume");
	}

	private void initiliazeView()
	{
		((TextView) findViewById(R.id.title)).setText(getTitle().toString());
	}
}
