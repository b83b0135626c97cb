/*
 * Shows a settings menu of offer options, each row displaying its current choice and opening its
 * own screen when tapped. Click listeners are wired once in onCreate, while the row labels are
 * rebuilt in onResume. Because of that split, returning from a sub-screen shows the value picked
 * there. Each label is the entry of a string array at a stored position read from DataUtils, or
 * one of two strings picked by a 0/other flag. If the shared data container reports updated map
 * data on resume, the screen finishes instead of refreshing.
 */
package com.renbetia.cherripik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;

public class ManageOffersActivity extends BaseActivity 
{
    /**
     * Tag for this class's MyLog messages.
     */
    private static String TAG = ManageOffersActivity.class.getSimpleName();
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        DataUtils.setContentView(this, R.layout.activity_manage_offers);
        // Only listeners are set up here; the label text is left to onResume so it is filled on
        // first display and again after every return from a row's screen.
        initiliazeView();
    }
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	// When the map data has changed, the screen closes rather than refreshing, which leaves
    	// whatever activity sits below it on the back stack.
    	if(getDataContainer().isDataUpdatedOnMap())
    	{
    		finish();
    	}
    	else
    	{
	    	// Each stored position must be a valid index into its string array, since it is used
	    	// directly as the array subscript.
	    	MyLog.i(TAG, "onResume");
	    	((TextView)findViewById(R.id.manage_offers_item1_right_text)).setText(getResources().getStringArray(R.array.collection_radius_items_array)[DataUtils.getCollectionRadiusPos()]+" "+(DataUtils.getDistancePos() == 0 ?getString(R.string.miles_text) : getString(R.string.kilometers_text)));
	    	((TextView)findViewById(R.id.manage_offers_item2_right_text)).setText(getResources().getStringArray(R.array.updatingoffers_items_array)[DataUtils.getUpdatingOffersPos()]);
	    	((TextView)findViewById(R.id.manage_offers_item11_right_text)).setText(DataUtils.getNotifactionDisplay() == 0 ? getString(R.string.send_me) : getString(R.string.dont_send));
	    	((TextView)findViewById(R.id.manage_offers_item3_right_text)).setText(getResources().getStringArray(R.array.displayoffers_items_array)[DataUtils.getDisplayOffersPos()]);
	    	((TextView)findViewById(R.id.manage_offers_item4_right_text)).setText(getResources().getStringArray(R.array.empty_trash_items_array)[DataUtils.getEmptyTrashPos()]);
	    	((TextView)findViewById(R.id.manage_offers_item5_right_text)).setText(getResources().getStringArray(R.array.connection_items_array)[DataUtils.getConnectionPos()]);
    	}
    }
    /**
     * Registers one click handler per row; each handler starts a different settings activity.
     */
    private void initiliazeView() 
    {
    	//set screen name
    	((TextView)findViewById(R.id.title)).setText(getTitle().toString());
    	//set selected item in bottom navigation
    	findViewById(R.id.footer_nav_settings_btn).setSelected(true);
    	
    	//for handling click on item1
    	((LinearLayout)findViewById(R.id.manage_offers_item1_detail_parent)).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                // The chosen screen stores its own selection, and this activity reads it back in
                // onResume when it comes to the front again.
                Intent intent = new Intent(view.getContext(),CollectionRadiusActivity.class);
                startActivity(intent);
                // Slide-in-from-right animation, applied the same way for every row.
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });
    	//for handling click on item2
    	((LinearLayout)findViewById(R.id.manage_offers_item2_detail_parent)).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                Intent intent = new Intent(view.getContext(),UpdatingOffersActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });
    	//for handling click on item3
    	((LinearLayout)findViewById(R.id.manage_offers_item3_detail_parent)).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                Intent intent = new Intent(view.getContext(),DisplayOffersActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });
    	//for handling click on item11
    	((LinearLayout)findViewById(R.id.manage_offers_item11_detail_parent)).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                Intent intent = new Intent(view.getContext(),NotificationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });
    	//for handling click on item4
    	((LinearLayout)findViewById(R.id.manage_offers_item4_detail_parent)).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                Intent intent = new Intent(view.getContext(),EmptyTrashActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });
    	//for handling click on item5
    	((LinearLayout)findViewById(R.id.manage_offers_item5_detail_parent)).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
            	
                // Last row opens the connection setting, with the same animation as the others.
                Intent intent = new Intent(view.getContext(),ConnectionActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });
    }
}
