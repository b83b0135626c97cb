/*
 * Lets the user tap a point on a map, drops a pin there, looks up its address in the background
 * and hands the address, coordinates, city and state back to the launching screen on back. A map
 * tap stores the point and posts message 2 to myHandler after a delay, while touches on the
 * click_view overlay post message 0 or 1 and so set or clear isMapZoomed. Message 2 then either
 * places the pin and starts a ReverseGeocodingTask, or, after a double click, skips once and
 * clears the flag. The task fills city and state in the background and locAddress plus the marker
 * title afterwards, and sendResultBack reads all of them.
 */
package com.renbetia.cherripik.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.component.DoubleClickListener;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

public class PlacePinOnMapActivity extends BaseActivity
{
	private static String TAG = PlacePinOnMapActivity.class.getSimpleName();
	private GoogleMap mMap;
	/**
	 * Last tapped point; it stays null until the first tap, and in that case sendResultBack leaves
	 * out the lat and lng extras.
	 */
	private LatLng selectedLatLng;
	/**
	 * Stays empty until a lookup finishes, so going back before that returns an empty address.
	 */
	private String locAddress = "";
	private String city = "";
	private String state = "";

	private Marker marker;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_pin_on_map);

		initiliazeView();

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		MyLog.i(TAG, "onResume");
	}

	

	public void initiliazeView()
	{
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(getTitle().toString());

		// The map is taken at once from the main_map fragment of the layout, so every listener
		// below can be attached right away.
		mMap = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.main_map)).getMap();

		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
		{
			@Override
			public void onMapClick(final LatLng latLng)
			{
				MyLog.i("DoubleClickListener", "*******MapClick : " + isMapZoomed);

				selectedLatLng = latLng;

				// Delay the pin placement so a double click (zoom) can cancel it
				myHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// The runnable only forwards to the handler, so the pin logic runs in
						// handleMessage with whatever isMapZoomed holds 300 ms after the tap.
						myHandler.sendEmptyMessage(2);
					}
				}, 300);
			}
		});


		// This overlay only reports single and double clicks as messages 0 and 1; it never places
		// a pin itself.
		findViewById(R.id.click_view).setOnTouchListener(new DoubleClickListener()
		{
			@Override
			public void onSingleClick(View v)
			{
				myHandler.sendEmptyMessage(0);
			}

			@Override
			public void onDoubleClick(View v)
			{
				myHandler.sendEmptyMessage(1);
			}
		});

		// Restores the camera saved in the shared data container; when none is stored, the map
		// keeps its default view.
		CameraPosition cameraPosition = CherriPikDataContainer.getDataContainer().getCurrentCameraPosition();
		
		if(cameraPosition != null) {
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
				.target(new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude))      // Sets the center of the map
				.zoom(cameraPosition.zoom)                   // Sets the zoom
				.build()));
		}
	}

	/**
	 * Set by a double click and read by the delayed message 2, which resets it, so one zoom
	 * gesture suppresses exactly one pending pin.
	 */
	boolean isMapZoomed = false;
	// 0: single click, 1: double click (zoom), 2: place pin unless the map was zoomed
	final Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					MyLog.i(PlacePinOnMapActivity.class.getSimpleName(), "Single Click");
					isMapZoomed = false;
					break;
				case 1:
					MyLog.i(PlacePinOnMapActivity.class.getSimpleName(), "Double Click");
					isMapZoomed = true;
					break;
				
				case 2:
					
					if (!isMapZoomed)
					{
						// Only one pin is kept: the previous marker is removed before the new one
						// is added.
						if (marker != null)
							marker.remove();

						marker = mMap.addMarker(new MarkerOptions().position(selectedLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.herepin)).title(""));

						// The task gets the pinned point as its parameters, so a newer tap made
						// before it starts doesn't change the point that gets geocoded.
						ReverseGeocodingTask reverseGeocodingTask = new ReverseGeocodingTask(PlacePinOnMapActivity.this);
						// The latitude and longitude arrive in doInBackground as params[0] and
						// params[1].
						reverseGeocodingTask.execute(selectedLatLng.latitude, selectedLatLng.longitude);

					} else {
						// Clearing the flag here lets the next single tap place a pin normally.
						isMapZoomed = false;
					}
					
					break;
				default:
			}
		}

	};
	
	
	private class ReverseGeocodingTask extends AsyncTask<Double, Void, String>
	{
		Context mContext;

		public ReverseGeocodingTask(Context context)
		{
			super();
			mContext = context;
		}

		// Finding address using reverse geocoding
		@Override
		protected String doInBackground(Double... params)
		{
			Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
			String addressText = "";

			List<Address> addresses = null;
			// city and state belong to this point only, so a failed lookup leaves them empty.
			city = "";
			state = "";
			try
			{
				// At most one result is requested, and only the first is used below.
				addresses = geocoder.getFromLocation(
							params[0], params[1],
							1);

				if ((addresses != null) && (addresses.size() > 0))
				{
					MyLog.i("DataUtils", "Address Name : " + addresses.get(0).getAddressLine(0) + String.valueOf(addresses.get(0)));
					Address address = addresses.get(0);
					// For line "12 Main St" and country "Canada" this gives "12 Main St Canada".
					addressText = String.format("%s %s",
								address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "",
								address.getCountryName());

					city = addresses.get(0).getLocality();
					state = addresses.get(0).getAdminArea();

					// Null locality or admin area become empty strings, so the result extras never
					// carry null for city or state.
					if(city == null)
						city = "";
					if(state == null)
						state = "";
					
				}
			} catch (Exception e)
			{
				// On any failure the text, city and state stay empty.
				MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
			}

			// Returns an empty string when there was no result or the lookup threw.
			return addressText;
		}

		@Override
		protected void onPostExecute(String addressText)
		{
			// Hides the spinner shown in onPreExecute; this runs on the UI thread.
			hideCustomRotatingImage();
			// Show the address as the marker title

			locAddress = addressText;
			marker.setTitle(locAddress);
			marker.showInfoWindow();
		}

		@Override
		protected void onPreExecute()
		{
			Toast.makeText(getApplicationContext(), "Please wait! getting location address...", Toast.LENGTH_SHORT).show();
			showCustomRotatingImage();
		}
	}
	
	
	@Override
	public void onBackPressed()
	{
		try
		{
			// Both the system back key and the title back button return the same result.
			sendResultBack();
		} catch (Exception e)
		{
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onTitleBackClick(View view)
	{
		try
		{
			sendResultBack();
		} catch (Exception e)
		{
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	public void sendResultBack()
	{
		try
		{
			// The launching intent itself is filled and used as the result intent.
			Intent intent = getIntent();
			intent.putExtra("address", locAddress);
			if (selectedLatLng != null)
			{
				intent.putExtra("lat", selectedLatLng.latitude);
				intent.putExtra("lng", selectedLatLng.longitude);
			}
			intent.putExtra("city", city);
			intent.putExtra("state", state);
			
			// RESULT_OK is sent even when no pin was placed or the address is empty.
			setResult(RESULT_OK, intent);
			MyLog.i(TAG, "address : " + locAddress);
			finish();
		} catch (Exception e)
		{
		}
	}
}
