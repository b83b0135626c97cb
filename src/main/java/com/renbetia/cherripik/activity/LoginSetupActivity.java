package com.renbetia.cherripik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.adapter.LoginSetupAdapter;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;

/**
 * Setup list with two options. Only the first option moves on, passing the user extras to
 * MyLoginActivity.
 */
public class LoginSetupActivity extends BaseActivity {
	private static String TAG = LoginSetupActivity.class.getSimpleName();
	private ListView myLocationsListView;
	private LoginSetupAdapter myLocaionsListViewAdapter;
	private String[] items = null;
	private String userName, birthday, age;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_setup);
		items = getResources().getStringArray(R.array.login_setup_array);
		// Without extras, userName, birthday and age stay null and are forwarded as null.
		if (getIntent().getExtras() != null) {
			userName = getIntent().getStringExtra("userName");
			birthday = getIntent().getStringExtra("birthday");
			age = getIntent().getStringExtra("age");
		}
		initiliazeView();
		setScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i(TAG, "onResume");
	}

	private void initiliazeView() {
		((TextView) findViewById(R.id.title)).setText(getTitle().toString());
		myLocationsListView = (ListView) findViewById(R.id.list_view);
		findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checked state lives in the row views, not in the adapter. Child views 0 and
				// 1 must both be on screen for these lookups.
				if (!((CheckBox) myLocationsListView.getChildAt(0).findViewById(R.id.cb_new_brand)).isChecked() && !((CheckBox) myLocationsListView.getChildAt(1).findViewById(R.id.cb_new_brand)).isChecked()) {
					Toast.makeText(getApplicationContext(), "Please select one option", Toast.LENGTH_SHORT).show();
				} else if (((CheckBox) myLocationsListView.getChildAt(0).findViewById(R.id.cb_new_brand)).isChecked()) {
					Intent intent = new Intent(LoginSetupActivity.this, MyLoginActivity.class);
					intent.putExtra("userName", userName);
					intent.putExtra("birthday", birthday);
					intent.putExtra("age", age);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}
			}
		});

	}

	private void setScreen() {
		myLocationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyLog.i(getClass().getSimpleName(), "Listview selected Item==" + myLocaionsListViewAdapter.getItem(position));
				// Works like a radio pair: after any click exactly one of the two boxes is
				// checked.
				if (position == 0) {
					((CheckBox) myLocationsListView.getChildAt(0).findViewById(R.id.cb_new_brand)).setChecked(true);
					((CheckBox) myLocationsListView.getChildAt(1).findViewById(R.id.cb_new_brand)).setChecked(false);
				} else {
					((CheckBox) myLocationsListView.getChildAt(0).findViewById(R.id.cb_new_brand)).setChecked(false);
					((CheckBox) myLocationsListView.getChildAt(1).findViewById(R.id.cb_new_brand)).setChecked(true);
				}
			}
		});
		myLocaionsListViewAdapter = new LoginSetupAdapter(this, R.layout.login_setup_list_item, R.id.item_name, items);
		myLocationsListView.setAdapter(myLocaionsListViewAdapter);

		// A user who already has a token gets the first option selected automatically.
		if (DataUtils.getUser() != null && DataUtils.getUser().getToken() != null) {
			// The click is posted instead of run at once because the ListView has no child views
			// until its first layout pass.
			myHandler.postDelayed(new Runnable() {
				public void run() {
					myLocationsListView.performItemClick(myLocationsListView.getChildAt(0), 0, R.id.cb_new_brand);
				}
			}, 100);
		}
	}

}
