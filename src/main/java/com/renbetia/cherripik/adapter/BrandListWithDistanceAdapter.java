/*
 * Binds rows of map locations. Each row gets the brand icon chosen by brand id, a title from the
 * attached BrandWrapper or else the location's own brand title, and, when a here-now location
 * exists, the distance converted to miles or kilometres by the stored unit choice. The favourite
 * toggle and checkbox are hidden and the arrow is shown.
 */
package com.renbetia.cherripik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.CategoryLocationDetailWrapper;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Locations now on the map, each with its brand and its distance from the here-now location.
 * The list given here backs ArrayAdapter, so its clear and sort act on the rows shown.
 */
public class BrandListWithDistanceAdapter extends ArrayAdapter<CategoryLocationDetailWrapper> {
    private static String TAG = BrandListWithDistanceAdapter.class.getSimpleName();
    private Context mContext;
    private int mLayoutId;

    public BrandListWithDistanceAdapter(final Context context, final int layoutId, final int textViewResourceId,
                                        final ArrayList<CategoryLocationDetailWrapper> items) {
        super(context, textViewResourceId, items);
        this.mContext = context;
        this.mLayoutId = layoutId;
    }

    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            final LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mLayoutId, parent, false);
        }
        final View itemView = v;
        final CategoryLocationDetailWrapper locationItem = getItem(position);

        final ImageView pictureImage = (ImageView) itemView.findViewById(R.id.brand_icon);
        final TextView title = (TextView) itemView.findViewById(R.id.brand_item_name);
        ((ImageView) itemView.findViewById(R.id.add_to_fav)).setVisibility(View.GONE);
        ((CheckBox) itemView.findViewById(R.id.cb_new_brand)).setVisibility(View.GONE);
        ((LinearLayout) itemView.findViewById(R.id.right_arrow_parent)).setVisibility(View.VISIBLE);

        // The wrapper's title wins; a location with no wrapper falls back to the title stored on
        // the location itself.
        String brandTitle = locationItem.getBrandWrapper() != null ? locationItem.getBrandWrapper().getTitle()
                : locationItem.getBrandTitle();
        if (pictureImage != null) {
            try {
                // -1 means no drawable for this brand id; a transparent one then clears the icon a
                // recycled row may still show.
                int resourceId = DataUtils.getBrandResourcePopupId(locationItem.getBrandId());
                if (resourceId != -1) {
                    pictureImage.setImageDrawable(mContext.getResources().getDrawable(resourceId));
                } else {
                    pictureImage.setImageDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
                }
            } catch (Exception e) {
                MyLog.e(TAG, e.getMessage(), e);
            }
        }

        // The distance goes on a second line. getDistance is in metres and is only set while there
        // is a here-now location.
        if (CherriPikDataContainer.getDataContainer().getHereNowLocation() != null) {
            // "#.##" keeps at most two decimals and drops trailing zeros: 1500 m gives 0.93 miles
            // or 1.5 km, and 1000 m gives 1 km.
            DecimalFormat formatter = new DecimalFormat("#.##");
            // Unit choice 0 means miles, using 0.00062137 miles per metre; any other value means
            // kilometres, at 0.001 per metre.
            if (DataUtils.getDistancePos() == 0) {
                title.setText(brandTitle + "\n" + formatter.format(locationItem.getDistance() * 0.00062137) + " "
                        + mContext.getString(R.string.miles_text));
            } else {
                title.setText(brandTitle + "\n" + formatter.format(locationItem.getDistance() * 0.001) + " "
                        + mContext.getString(R.string.kilometers_text));
            }
        } else {
            // With no here-now location, only the title is shown.
            title.setText(brandTitle);
        }
        return itemView;
    }
}
