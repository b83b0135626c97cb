/*
 * Backs a brand list whose rows show an icon, a title and a favourite toggle. The adapter keeps
 * two copies: totalItems, the full set, and items, the rows shown. setItems fills both, filter
 * rebuilds items from totalItems, and sort and clear act on both so they stay in step. On each
 * bind getView reads the favourite state from DataUtils; a tap either changes that preference and
 * redraws, or, in the favourites category, hands the row to the activity's confirm dialog.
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
import com.renbetia.cherripik.activity.BaseActivity;
import com.renbetia.cherripik.common.constants.ProjectConstants;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.BrandWrapper;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * Brands with a favourite toggle per row. items is what the list shows and may be a filter
 * result; totalItems keeps the whole set the filter searches. Favourite taps only change the
 * preference; the screens send the changes to the server when they close.
 */
public class BrandListAdapter extends ArrayAdapter<BrandWrapper> {
    private static String TAG = BrandListAdapter.class.getSimpleName();
    private Context mContext;
    private int mLayoutId;
    /**
     * Read by getCount, getItem and getView; filter and setItems replace this list with a new one
     * rather than changing it.
     */
    private LinkedList<BrandWrapper> items = new LinkedList<BrandWrapper>();
    /**
     * The unfiltered set. filter always starts from here, so filtering with "ab" and then with "a"
     * brings back rows the first filter hid.
     */
    private LinkedList<BrandWrapper> totalItems = new LinkedList<BrandWrapper>();

    public BrandListAdapter(final Context context, final int layoutId, final int textViewResourceId,
                            final LinkedList<BrandWrapper> items) {
        // ArrayAdapter is given the caller's list, but count, item and row here all come from the
        // copies made in setItems, so ArrayAdapter's own add or remove does not change what is
        // shown.
        super(context, textViewResourceId, items);
        this.mContext = context;
        this.mLayoutId = layoutId;
        setItems(items);
    }

    public int getCount() {
        return this.items.size();
    }

    public LinkedList<BrandWrapper> getItems() {
        return this.items;
    }

    /**
     * Copies the brands, so later changes to the caller's list don't reach the adapter. Any
     * active filter is dropped.
     */
    public void setItems(final LinkedList<BrandWrapper> items) {
        this.items = new LinkedList<BrandWrapper>(items);
        this.totalItems = new LinkedList<BrandWrapper>(items);
    }

    public BrandWrapper getItem(final int position) {
        return items.get(position);
    }

    @Override
    public void clear() {
        // Both lists are emptied, so a later filter has nothing to bring back.
        items.clear();
        totalItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Sorts both lists, so a later filter result keeps the same order.
     */
    @Override
    public void sort(Comparator<? super BrandWrapper> comparator) {
        Collections.sort(items, comparator);
        Collections.sort(totalItems, comparator);
        notifyDataSetChanged();
    }

    /**
     * Shows the brands whose title starts with the text, ignoring case; an empty text shows all.
     */
    public void filter(String text) {
        // text must not be null. Example: "Ca" becomes "ca", which keeps "Cafe One" but drops "Big
        // Cafe", because only the start of the title is matched.
        String constraint = text.toLowerCase();
        LinkedList<BrandWrapper> filteredItems = new LinkedList<BrandWrapper>();
        for (BrandWrapper brandWrapper : totalItems) {
            // A brand with a null title is shown only when the text is empty.
            if (constraint.length() == 0
                    || (brandWrapper.getTitle() != null && brandWrapper.getTitle().toLowerCase().startsWith(constraint))) {
                filteredItems.add(brandWrapper);
            }
        }
        // items becomes a new list, so a list obtained earlier from getItems no longer matches the
        // rows.
        items = filteredItems;
        notifyDataSetChanged();
    }

    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused; the icon, toggle and listener are set again on each bind, so
        // they never keep another brand's state.
        if (v == null) {
            final LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mLayoutId, parent, false);
        }
        final View itemView = v;
        final BrandWrapper brandWrapper = getItem(position);

        final ImageView pictureImage = (ImageView) itemView.findViewById(R.id.brand_icon);
        final TextView title = (TextView) itemView.findViewById(R.id.brand_item_name);
        final ImageView addToFavImage = (ImageView) itemView.findViewById(R.id.add_to_fav);
        ((CheckBox) itemView.findViewById(R.id.cb_new_brand)).setVisibility(View.GONE);
        ((LinearLayout) itemView.findViewById(R.id.right_arrow_parent)).setVisibility(View.GONE);

        if (title != null) {
            title.setText(brandWrapper.getTitle());
        }
        if (pictureImage != null) {
            try {
                // -1 means this brand id has no drawable, so a transparent one replaces whatever
                // the recycled row showed.
                int resourceId = DataUtils.getBrandResourcePopupId(brandWrapper.getBrandId());
                if (resourceId != -1) {
                    pictureImage.setImageDrawable(mContext.getResources().getDrawable(resourceId));
                } else {
                    pictureImage.setImageDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
                }
            } catch (Exception e) {
                MyLog.e(TAG, e.getMessage(), e);
            }
        }

        // Read fresh on every bind, so calling notifyDataSetChanged after a tap is what makes the
        // toggle flip on screen.
        addToFavImage.setSelected(DataUtils.isBrandExistInFav(brandWrapper.getBrandId()));
        addToFavImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MyLog.i(TAG, "addToFavImage clicked : " + addToFavImage.isSelected());
                // In the favourites category a removal is confirmed first; context must then be a
                // BaseActivity.
                if (CherriPikDataContainer.getDataContainer().getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID) {
                    ((BaseActivity) mContext).showRemoveFavoritesDialog(mContext, addToFavImage, null, brandWrapper);
                } else {
                    // isSelected holds the preference as of the last bind, so it decides between
                    // remove and add.
                    if (addToFavImage.isSelected()) {
                        DataUtils.removeBrandToFavPrefernce(brandWrapper);
                    } else {
                        DataUtils.addBrandToFavPrefernce(brandWrapper);
                    }
                    // Rebinding reads the preference again and redraws the toggle to match.
                    notifyDataSetChanged();
                }
            }
        });

        return itemView;
    }
}
