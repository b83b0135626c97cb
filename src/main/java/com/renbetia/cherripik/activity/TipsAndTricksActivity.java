/*
 * Fills a list with four fixed help entries, each with an image, a label and a link. Every entry
 * is a string map read by TipsListItemAdapter.
 */
package com.renbetia.cherripik.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.adapter.TipsListItemAdapter;
import com.renbetia.cherripik.common.util.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TipsAndTricksActivity extends BaseActivity {
	private static String TAG = TipsAndTricksActivity.class.getSimpleName();
	private ListView tipsListView;
	private TipsListItemAdapter tipsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips_and_tricks);
		initiliazeView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i(TAG, "onResume");
	}

	/**
	 * Used to initialize view attribute of activity
	 */
	private void initiliazeView() {
		((TextView) findViewById(R.id.title)).setText(getTitle().toString());

		// Each map uses the keys tipsImage, tipsLabel and tipsLink, and the adapter reads entries
		// in the order they are added here.
		List<HashMap<String, String>> tipsItems = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> mapTip = new HashMap<String, String>();
		// The drawable resource id is stored as its decimal string, because the map holds only
		// strings.
		mapTip.put("tipsImage", String.valueOf(R.drawable.db_map));
		mapTip.put("tipsLabel", "A short guide to Map");
		mapTip.put("tipsLink", "http://www.shopapp.example/show-me/map-video/");
		tipsItems.add(mapTip);

		HashMap<String, String> listTip = new HashMap<String, String>();
		listTip.put("tipsImage", String.valueOf(R.drawable.db_list));
		listTip.put("tipsLabel", "Learn more about List");
		listTip.put("tipsLink", "http://www.shopapp.example/show-me/lists-video/");
		tipsItems.add(listTip);

		HashMap<String, String> offersTip = new HashMap<String, String>();
		offersTip.put("tipsImage", String.valueOf(R.drawable.db_offers));
		offersTip.put("tipsLabel", "Getting to know Offers");
		offersTip.put("tipsLink",
				"http://www.shopapp.example/show-me/offers-video/");
		tipsItems.add(offersTip);

		HashMap<String, String> detailsTip = new HashMap<String, String>();
		detailsTip.put("tipsImage", String.valueOf(R.drawable.db_details));
		detailsTip.put("tipsLabel", "Dive into Biz Details");
		detailsTip.put("tipsLink",
				"http://www.shopapp.example/show-me/details-video/");
		tipsItems.add(detailsTip);

		// The label text view id is passed to the adapter together with the row layout.
		tipsAdapter = new TipsListItemAdapter(this, R.layout.tips_list_item,
				R.id.tips_label, tipsItems);
		tipsListView = (ListView) findViewById(R.id.items_list);

		tipsListView.setAdapter(tipsAdapter);
		tipsListView.setFooterDividersEnabled(false);
		// An empty footer view with footer dividers turned off.
		tipsListView.addFooterView(new View(this));
	}
}
