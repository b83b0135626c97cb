/*
 * Shows an array of strings as rows with a text and a check box, with the icon hidden. Checks come
 * from a boolean array owned by the caller and indexed like the strings. getSelectedItem returns
 * the first checked string, or the first string when none is checked.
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

public class SendFeedbackAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private int mLayoutId;
    private String[] items;
    /**
     * The very array the caller passed in, so the caller's later changes show on the next redraw.
     * Its length must be at least that of items.
     */
    private boolean[] checkedStates;


    public SendFeedbackAdapter(final Context context,
                               final int layoutId,
                               final int textViewResourceId,
                               final String[] items,
                               final boolean[] checkedStates) {
        super(context, textViewResourceId, items);
        this.mContext = context;
        this.mLayoutId = layoutId;
        this.items = items;
        this.checkedStates = checkedStates;
    }

    public int getCount() {
        return this.items.length;
    }

    public String[] getItems() {
        return this.items;
    }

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
        // The row layout must contain cat_icon, cat_name and cb_new_brand; the icon and the box
        // are used without null checks.
        pictureImage.setVisibility(View.GONE);
        final TextView title = (TextView) itemView.findViewById(R.id.cat_name);
        final CheckBox rightImg = (CheckBox) itemView.findViewById(R.id.cb_new_brand);


        if (title != null) {
            title.setText(locationItem);
        }
        rightImg.setButtonDrawable(R.drawable.change_home_checkbox_btn);
        // Set on every draw, so a recycled row never keeps another row's check.
        rightImg.setChecked(checkedStates[position]);
        rightImg.setClickable(false);
        return itemView;
    }

    /**
     * @return the checkedStates
     */
    public boolean[] getCheckedStates() {
        return checkedStates;
    }

    /**
     * @param checkedStates the checkedStates to set
     */
    public void setCheckedStates(boolean[] checkedStates) {
        this.checkedStates = checkedStates;
    }

    /**
     * With checks {false, true, true} this returns item 1. With no check set it returns item 0,
     * and an empty items array then throws.
     */
    public String getSelectedItem() {
        for(int i = 0; i < checkedStates.length;i++)
        {
            if(checkedStates[i])
            {
                return getItem(i);
            }
        }
        return getItem(0);
    }
}
