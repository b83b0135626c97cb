/*
 * Lists the locations of one brand, passed in as the "selectedBrandWrapper" extra, sorted by
 * distance from the user's here-now location. initializeView fills the header and starts
 * getBrandLocations on a WebServiceCallASyncTask, with this activity registered as the HttpClient
 * listener. responseReceived parses the reply into BrandLocation items and posts to myHandler. The
 * handler either cancels the task with a toast or rebuilds the adapter. Tapping a row opens the
 * detail screen, and the shared data-updated flag closes this screen on resume once it is set.
 */
package com.renbetia.cherripik.activity;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.adapter.PickALocationAdapter;
import com.renbetia.cherripik.aync.WebServiceCallASyncTask;
import com.renbetia.cherripik.common.constants.ProjectConstants;
import com.renbetia.cherripik.common.listener.MacroHttpListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.HttpClient;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.component.DynamicImageView;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.BrandLocation;
import com.renbetia.cherripik.wrapper.BrandWrapper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;

import org.ksoap2.serialization.SoapObject;

public class PickALocationActivity extends BaseActivity implements MacroHttpListener {

	private ListView bizListView;
	private PickALocationAdapter pickALocationAdapter;
	private ArrayList<BrandLocation> brandLocationWrappers = new ArrayList<BrandLocation>();
	private WebServiceCallASyncTask task;

	private BrandWrapper selectedBrandWrapper;
	private static String TAG = PickALocationActivity.class.getSimpleName();

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DataUtils.setContentView(this, R.layout.activity_pick_a_location);

		initializeView();
		// Cleared on creation so a flag left from an earlier pick does not close this new screen
		// in onResume.
		getDataContainer().setDataUpdatedOnMap(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i(TAG, "onResume" + getDataContainer().isDataUpdatedOnMap());
		if (getDataContainer().isDataUpdatedOnMap()) {
			finish();
		}

	}

	@Override
	public void responseReceived(int requestCode, SoapObject data, int returnCode) {

		// A return code of -1 takes priority over the request code and reports that no data came
		// back.
		if (returnCode == -1) {

			try {
				MyLog.i(getClass().getSimpleName(), "request code=-1 task will be cancel");
				// The cancel and toast are posted through myHandler so they run on the thread that
				// built the activity, not inside this callback.
				myHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
			}
		} else if (requestCode == 100) {
			if (data != null) {
				brandLocationWrappers = new ArrayList<BrandLocation>();
				try {
					if (data != null && data.getPropertyCount() > 0) {
						MyLog.i(TAG, "Response  bodyObject: " + data.toString());

						// Each property is one location. A parse failure is caught inside the
						// loop, so only that entry is skipped.
						for (int i = 0; i < data.getPropertyCount(); i++) {
							try {
								BrandLocation brandLocation = new BrandLocation();
								brandLocation.parseFromSoapObject((SoapObject) data.getProperty(i));
								MyLog.i(getClass().getSimpleName(), " brandLocation : " + brandLocation.toString());
								float[] results = new float[1];
								if (CherriPikDataContainer.getDataContainer().getHereNowLocation() != null) {
									// distanceBetween writes the metres between the here-now point
									// and the location into results[0]. Without a here-now
									// location, the distance is left unset.
									Location.distanceBetween(CherriPikDataContainer.getDataContainer().getHereNowLocation().getLat(), CherriPikDataContainer.getDataContainer().getHereNowLocation().getLon(), brandLocation.getLat(), brandLocation.getLon(), results);
									// With "#.##", 1609 m becomes 0.99978 miles and prints as "1",
									// while 1500 m in kilometres prints as "1.5".
									DecimalFormat formatter = new DecimalFormat("#.##");
									MyLog.i(getClass().getSimpleName(), "DISTANCE  : " + results[0]);
									// meters to miles or kilometers, depending on the chosen distance unit
									if (DataUtils.getDistancePos() == 0)
										brandLocation.setDist(formatter.format(results[0] * 0.00062137));
									else
										brandLocation.setDist(formatter.format(results[0] * 0.001));

								}
								brandLocationWrappers.add(brandLocation);
							} catch (Exception e) {
								MyLog.e(TAG, e.getMessage(), e);
							}
						}
					} else {
						MyLog.i(TAG, "Response  bodyObject: " + null);
					}
					// Sent even when the reply has no properties, so the list is rebuilt empty.
					myHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
				}
			}
		}

	}

	final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				task.cancel(true);
				Toast.makeText(PickALocationActivity.this, "No Data Found...", Toast.LENGTH_LONG).show();
				break;
			case 1:
				updateData();
				break;

			}
		}

	};

	private void initializeView() {
		findViewById(R.id.footer_nav_list_btn).setSelected(true);
		((TextView) findViewById(R.id.title)).setText(getTitle().toString());
		bizListView = (ListView) findViewById(R.id.biz_list_view);

		bizListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyLog.i(TAG, "Address 1: " + pickALocationAdapter.getItem(position));
				Intent intent = new Intent(PickALocationActivity.this, PickALocationDetailActivity.class);
				intent.putExtra("selecetdBrandLocation", pickALocationAdapter.getItem(position));
				intent.putExtra("selectedBrandWrapper", selectedBrandWrapper);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

			}

		});

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The lines below read the brand without a null check, so callers must always supply
			// this extra.
			selectedBrandWrapper = (BrandWrapper) getIntent().getSerializableExtra("selectedBrandWrapper");
		}
		((TextView) findViewById(R.id.biz_name)).setText(selectedBrandWrapper.getTitle());
		int resourceId = DataUtils.getBrandResourcePopupId(selectedBrandWrapper.getBrandId());
		// A value of -1 means DataUtils has no banner drawable for this brand, so the layout's
		// default image stays.
		if (resourceId != -1) {
			((DynamicImageView) findViewById(R.id.pullup_banner)).setImageDrawable(getResources().getDrawable(resourceId));
		}

		getAllBrandLocations();
	}

	private void getAllBrandLocations() {
		try {
			if (DataUtils.isOnline(this)) {
				HttpClient.getMyHttpClient().setMacroHttpListener(this);

				task = new WebServiceCallASyncTask(this);
				// "100" is the request code that responseReceived matches. The query carries the
				// brand id, the map camera's centre rather than the here-now location, the
				// Calendar day of week (1 for Sunday to 7 for Saturday) and a fixed row count.
				String params[] = { "100", "getBrandLocations", "brandId=" + selectedBrandWrapper.getBrandId() + "&lat=" + getDataContainer().getCurrentCameraPosition().target.latitude + "&lon=" + getDataContainer().getCurrentCameraPosition().target.longitude + "&dayOfWeek=" + Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + "&rowCount=" + ProjectConstants.PICK_A_LOCATION_SEARCH_COUNT };
				// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool
				// executor lets this request run alongside other tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
				} else {
					task.execute(params);
				}
			} else {
				// When offline, no request is made and only an alert is shown.
				DataUtils.showSimpleAlertDialog(this, getString(R.string.error_dialog_header), getString(R.string.network_not_available));
			}

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}

	}

	/**
	 * 
	 * Update the changes occurred on the UI of the activity
	 * 
	 */
	private void updateData() {
		// A fresh adapter replaces the previous one on every reply.
		pickALocationAdapter = new PickALocationAdapter(this, R.layout.pick_a_loc_list_item, R.id.brand_item_name, brandLocationWrappers);
		bizListView.setAdapter(pickALocationAdapter);
		// Sorts ascending by the numeric distance text, read back in the locale it was written in.
		// A pair whose text fails to parse compares as 0.
		pickALocationAdapter.sort(new Comparator<BrandLocation>() {

			@Override
			public int compare(BrandLocation lhs, BrandLocation rhs) {
				int d = 0;
				try {
					Float f1 = (NumberFormat.getInstance().parse(lhs.getDist()).floatValue());
					Float f2 = (NumberFormat.getInstance().parse(rhs.getDist()).floatValue());
					d = f1.compareTo(f2);
				} catch (Exception e) {
					MyLog.e(TAG, e.getMessage(), e);
				}
				return d;
			}
		});
	}

}
