/*
 * Shows a string array as single-choice settings rows, where the checked row depends on which
 * activity hosts the adapter. checkPreferenceValue matches the hosting Context against seven
 * activity classes and compares the row position with the stored position that DataUtils returns
 * for that setting. For any other Context every row is unchecked. Under CollectionRadiusActivity
 * each row's text also gets a miles or kilometers word taken from the distance setting.
 */
package com.renbetia.cherripik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.activity.CollectionRadiusActivity;
import com.renbetia.cherripik.activity.ConnectionActivity;
import com.renbetia.cherripik.activity.DisplayOffersActivity;
import com.renbetia.cherripik.activity.EmptyTrashActivity;
import com.renbetia.cherripik.activity.NotificationActivity;
import com.renbetia.cherripik.activity.SetDistanceActivity;
import com.renbetia.cherripik.activity.UpdatingOffersActivity;
import com.renbetia.cherripik.common.util.DataUtils;

public class SetDistancesAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private int mLayoutId;
    private String[] items;


    public SetDistancesAdapter(final Context context,
            final int layoutId,
            final int textViewResourceId,
            final String[] items) {
        super(context, textViewResourceId, items);
        // The Context decides both the checked row and the unit suffix, so the adapter must be
        // built with the hosting activity and not with another Context.
        this.mContext = context;
        this.mLayoutId = layoutId;
        this.items = items;
    }

    public int getCount() {
        return this.items.length;
    }

    public String[] getItems() {
        return this.items;
    }

    /**
     * Replaces the array without requesting a redraw.
     */
    public void setItems(final String[] items) {
        this.items = items;
    }

    public String getItem(final int position) {
        return items[position];
    }

    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            final LayoutInflater vi = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mLayoutId, null);
        }
        final View itemView = v;
        final String locationItem = getItem(position);

        final ImageView pictureImage = (ImageView) itemView.findViewById(R.id.cat_icon);
        // The row layout must contain cat_icon and cb_new_brand; both are used without null
        // checks.
        pictureImage.setVisibility(View.GONE);
        final TextView title = (TextView) itemView.findViewById(R.id.cat_name);
        final CheckBox rightImg = (CheckBox) itemView.findViewById(R.id.cb_new_brand);


        if (title != null) {
            // For item "5" and a getDistancePos() of 0 the row shows "5 " followed by the miles
            // string; any other value shows the kilometers string.
            if (mContext instanceof CollectionRadiusActivity) {
                title.setText(locationItem + " " + (DataUtils.getDistancePos() == 0 ? mContext.getString(R.string.miles_text).toString()
                        : mContext.getString(R.string.kilometers_text).toString()));
            } else {
                title.setText(locationItem);
            }
        }
        rightImg.setButtonDrawable(R.drawable.change_home_checkbox_btn);
        // Recomputed from the stored setting on each draw, so redrawing after the setting changes
        // moves the check.
        if (checkPreferenceValue(position)) {
            rightImg.setChecked(true);
        } else {
            rightImg.setChecked(false);
        }
        // Not clickable, so a touch reaches the list row instead of toggling the box.
        rightImg.setClickable(false);
        return itemView;
    }

    /**
     * The first class that matches decides. Under SetDistanceActivity with a getDistancePos() of
     * 1, only row 1 is checked. A Context matching none of the classes gives false for every row.
     */
    private boolean checkPreferenceValue(int position) {
        boolean isSelected = false;
        if (mContext instanceof SetDistanceActivity) {
            isSelected = (position == DataUtils.getDistancePos()) ? true : false;
        } else if (mContext instanceof CollectionRadiusActivity) {
            isSelected = (position == DataUtils.getCollectionRadiusPos()) ? true : false;
        } else if (mContext instanceof NotificationActivity) {
            isSelected = (position == DataUtils.getNotifactionDisplay()) ? true : false;
        } else if (mContext instanceof UpdatingOffersActivity) {
            isSelected = (position == DataUtils.getUpdatingOffersPos()) ? true : false;
        } else if (mContext instanceof DisplayOffersActivity) {
            isSelected = (position == DataUtils.getDisplayOffersPos()) ? true : false;
        } else if (mContext instanceof EmptyTrashActivity) {
            isSelected = (position == DataUtils.getEmptyTrashPos()) ? true : false;
        } else if (mContext instanceof ConnectionActivity) {
            isSelected = (position == DataUtils.getConnectionPos()) ? true : false;
        }
        return isSelected;
    }
}
