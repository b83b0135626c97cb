/*
 * Shows a sorted list of categories, each row with an icon chosen by category id, a title, and a
 * check box that is ticked only on rows whose category id equals selectedCatId. The caller's list
 * is sorted in place both in the constructor and in setItems. The check box is for display only,
 * so changing the selection means calling setSelectedCatId and then redrawing the list.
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
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.wrapper.CategoryWrapper;

import java.util.ArrayList;
import java.util.Collections;

public class SelectCategoryListItemAdapter extends ArrayAdapter<CategoryWrapper> {
    private Context mContext;
    private int mLayoutId;
    ArrayList<CategoryWrapper> items;
    int selectedCatId;

    public SelectCategoryListItemAdapter(final Context context, final int layoutId, final int textViewResourceId,
        final ArrayList<CategoryWrapper> items, final int selectedCatId) {
        super(context, textViewResourceId, items);
        this.mContext = context;
        this.mLayoutId = layoutId;
        Collections.sort(items);
        // Holds the same list object that was handed to super.
        this.items = items;
        this.selectedCatId = selectedCatId;
    }

    public int getCount() {
        return this.items.size();
    }

    public ArrayList<CategoryWrapper> getItems() {
        return this.items;
    }

    /**
     * Sorts the caller's list in place; no redraw is requested here.
     */
    public void setItems(final ArrayList<CategoryWrapper> items) {
        Collections.sort(items);
        this.items = items;
    }

    public CategoryWrapper getItem(final int position) {
        return items.get(position);
    }

    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            final LayoutInflater vi = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mLayoutId, null);
        }
        final View itemView = v;
        final CategoryWrapper categoryItem = getItem(position);
        final ImageView pictureImage = (ImageView) itemView.findViewById(R.id.cat_icon);
        final TextView title = (TextView) itemView.findViewById(R.id.cat_name);

        if (pictureImage != null) {
            // The icon is set as a background resource, taken from DataUtils's mapping of the
            // category id.
            pictureImage.setBackgroundResource(DataUtils.getCatResourceId(categoryItem.getCatId()));
        }

        if (title != null) {
            title.setText(categoryItem.getTitle());
        }

        final CheckBox rightImg = (CheckBox) itemView.findViewById(R.id.cb_new_brand);

        // Both branches set the box, because a recycled row may still carry the check of another
        // category.
        if (selectedCatId == categoryItem.getCatId()) {
            rightImg.setChecked(true);
        } else {
            rightImg.setChecked(false);
        }

        // Not clickable, so a touch goes to the list row instead of toggling the box.
        rightImg.setClickable(false);
        return itemView;
    }

    /**
     * @return the selectedCatId
     */
    public int getSelectedCatId() {
        return selectedCatId;
    }

    /**
     * @param selectedCatId the selectedCatId to set
     */
    public void setSelectedCatId(int selectedCatId) {
        this.selectedCatId = selectedCatId;
    }
}
