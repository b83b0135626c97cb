/*
 * Shows two options from a string array as list rows with checkboxes, kept mutually exclusive when
 * a row is tapped. The user name, birthday and age from the starting intent are forwarded to
 * MyLoginActivity when Next is pressed with the first option checked. The Next handler has no
 * branch for the second option. When DataUtils holds a user with a token, the first row is clicked
 * automatically shortly after the adapter is set.
 */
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

public class LoginSetupActivity extends BaseActivity {
	private static String TAG = LoginSetupActivity.class.getSimpleName();
	private ListView itemsListView;
	private LoginSetupAdapter itemsListViewAdapter;
	private String[] items = null;
	private String userName, birthday, age;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_setup);
		items = getResources().getStringArray(R.array.login_setup_array);
		// Without extras, the three fields stay null and are forwarded as null extras.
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
		itemsListView = (ListView) findViewById(R.id.list_view);
		findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkboxes are read from the ListView's visible child views 0 and 1.
				// getChildAt counts on-screen children, not adapter positions, so both rows must
				// be laid out and visible.
				if (!((CheckBox) itemsListView.getChildAt(0).findViewById(R.id.cb_new_brand)).isChecked() && !((CheckBox) itemsListView.getChildAt(1).findViewById(R.id.cb_new_brand)).isChecked()) {
					Toast.makeText(getApplicationContext(), "Please select one option", Toast.LENGTH_SHORT).show();
				} else if (((CheckBox) itemsListView.getChildAt(0).findViewById(R.id.cb_new_brand)).isChecked()) {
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
		itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyLog.i(getClass().getSimpleName(), "Listview selected Item==" + itemsListViewAdapter.getItem(position));
				// Position 0 checks the first box and clears the second. Any other position does
				// the reverse, so exactly one box ends up checked.
				if (position == 0) {
					((CheckBox) itemsListView.getChildAt(0).findViewById(R.id.cb_new_brand)).setChecked(true);
					((CheckBox) itemsListView.getChildAt(1).findViewById(R.id.cb_new_brand)).setChecked(false);
				} else {
					((CheckBox) itemsListView.getChildAt(0).findViewById(R.id.cb_new_brand)).setChecked(false);
					((CheckBox) itemsListView.getChildAt(1).findViewById(R.id.cb_new_brand)).setChecked(true);
				}
			}
		});
		itemsListViewAdapter = new LoginSetupAdapter(this, R.layout.login_setup_list_item, R.id.item_name, items);
		itemsListView.setAdapter(itemsListViewAdapter);

		// With a stored user token, the first option is preselected.
		if (DataUtils.getUser() != null && DataUtils.getUser().getToken() != null) {
			// The 100 ms delay gives the ListView time to lay out its rows after setAdapter.
			// Before that, getChildAt(0) has no child view to click.
			myHandler.postDelayed(new Runnable() {
				public void run() {
					// The third argument is passed as the item id. The listener above ignores the
					// id and uses only the position.
					itemsListView.performItemClick(itemsListView.getChildAt(0), 0, R.id.cb_new_brand);
				}
			}, 100);
		}
	}

}
