/*
 * Shows a sorted list of offers as rows with a picture, a name, an expiry date and a check box,
 * keeping each row's check and decoded picture in arrays indexed by list position. The constructor
 * sorts the given list in place, sizes both arrays to it and sets up an image loader whose target
 * size is 100 by 165 dp converted to pixels. getView fills a recycled row through a ViewHolder,
 * reads its check from checkedStates, and gets its picture from local storage first and from the
 * image loader second. setItems re-sorts and replaces both arrays, so their positions follow the
 * new sorted order.
 */
package com.renbetia.cherripik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.common.util.imageloader.ImageLoader;
import com.renbetia.cherripik.wrapper.OfferWrapper;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;

public class RestoreOfferAdapter extends ArrayAdapter<OfferWrapper> {

    private Context mContext;
    /**
     * One flag per position of items. getView only reads it, so checks are changed from outside
     * through getCheckedStates or setCheckedStates. Its length must be at least items.size(), or
     * getView throws ArrayIndexOutOfBoundsException.
     */
    private boolean[] checkedStates;
    private int mLayoutId;
    private LinkedList<OfferWrapper> items;
    /**
     * Pictures loaded from storage, one slot per position; null means not loaded yet or not found
     * in storage.
     */
    private Bitmap[] imageBitmaps;
    private ImageLoader imageLoader;

    public RestoreOfferAdapter(final Context context, final int layoutId, final int textViewResourceId,
                               final LinkedList<OfferWrapper> items) {
        super(context, textViewResourceId, items);
        this.mContext = context;
        this.mLayoutId = layoutId;
        // Sorts the caller's own list in place by OfferWrapper's natural order, so the caller sees
        // the new order too.
        Collections.sort(items);
        this.items = items;

        checkedStates = new boolean[this.items.size()];
        imageBitmaps = new Bitmap[this.items.size()];
        imageLoader = new ImageLoader(mContext);
        // On a screen with density 2.0, 100 dp becomes 200 px and 165 dp becomes 330 px; the int
        // cast drops any fraction.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                mContext.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 165,
                mContext.getResources().getDisplayMetrics());
        MyLog.i(getClass().getSimpleName(), "width : " + width + "  height : " + height);
        imageLoader.setImageWidth(width);
        imageLoader.setImageHeight(height);
    }

    /**
     * Counts the field items, which setItems can replace while the list handed to super stays the
     * same.
     */
    public int getCount() {
        return this.items.size();
    }

    public LinkedList<OfferWrapper> getItems() {
        return this.items;
    }

    /**
     * The caller's list is sorted in place. No redraw is requested here, so the caller has to
     * notify the list view.
     */
    public void setItems(final LinkedList<OfferWrapper> items) {
        Collections.sort(items);
        this.items = items;
        // New arrays clear every check and cached picture; old ones are not carried over.
        checkedStates = new boolean[this.items.size()];
        imageBitmaps = new Bitmap[this.items.size()];
    }

    public OfferWrapper getItem(final int position) {
        return items.get(position);
    }

    public View getView(final int position, final View convertView, final ViewGroup parent) {


        View v = convertView;
        RestoreOfferAdapter.ViewHolder holder;
        // Only a freshly inflated row gets a new holder; a recycled row brings back the holder
        // stored in its tag below.
        if (v == null) {
            holder = new ViewHolder();

            final LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Passing the parent with attach set to false gives the row the parent's layout params
            // without adding it to the parent.
            v = vi.inflate(mLayoutId, parent, false);
            holder.pictureImage = (ImageView) v.findViewById(R.id.offer_icon);
            holder.title = (TextView) v.findViewById(R.id.offer_item_name);
            holder.expiryDate = (TextView) v.findViewById(R.id.offer_item_expiry);
            holder.rightImg = (CheckBox) v.findViewById(R.id.cb_new_brand);
            v.setTag(holder);
        } else {
            holder = (RestoreOfferAdapter.ViewHolder) convertView.getTag();
        }


        final View itemView = v;

        final OfferWrapper offerItem = getItem(position);
        // Set on every call, because a recycled row may still show the check of another position.
        holder.rightImg.setChecked(checkedStates[position]);
        if (holder.title != null) {
            holder.title.setText(offerItem.getName());
        }

        // With no expiry date the text is left alone, so a recycled row keeps the date it showed
        // before. The pattern gives the full month name, a two-digit day and a four-digit year.
        if (holder.expiryDate != null && offerItem.getExpirationDate() != null) {
            holder.expiryDate.setText(mContext.getString(R.string.expires_text) + (new SimpleDateFormat(
                    "MMMM dd, yyyy").format(offerItem.getExpirationDate())));
        }


        // Only a storage hit is cached. A miss leaves the slot null, so each later draw of that
        // row reads storage again before falling back to the loader with the default splash
        // drawable.
        if (imageBitmaps[position] == null) {
            imageBitmaps[position] = DataUtils.loadImageFromStorage(mContext,
                    offerItem.getImage(), "jpg", imageLoader.getImageWidth(), imageLoader.getImageHeight());
            if (imageBitmaps[position] != null) {
                holder.pictureImage.setImageBitmap(imageBitmaps[position]);
            } else {
                imageLoader.displayImage(offerItem.getImage(), R.drawable.offers_splash_screen_default,
                        holder.pictureImage);
            }
        } else {
            holder.pictureImage.setImageBitmap(imageBitmaps[position]);
        }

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
     * Keeps the row's child views so that findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        ImageView pictureImage;
        TextView title;
        TextView expiryDate;
        CheckBox rightImg;
    }
}
