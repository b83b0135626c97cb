/*
 * Feeds a grid of offer thumbnails, each sized for a 100 by 165 dp tile. For each tile it first
 * tries the image already saved on the device through DataUtils.loadImageFromStorage, and keeps a
 * found bitmap in a per-position array so later binds skip the load. Otherwise it hands the image
 * to ImageLoader with a default splash drawable. The grid takes the taps and passes the tile
 * position to the GridViewClickListener the caller set.
 */
package com.renbetia.cherripik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.common.listener.GridViewClickListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.common.util.imageloader.ImageLoader;
import com.renbetia.cherripik.wrapper.OfferWrapper;

import java.util.ArrayList;

/**
 * Offer images as grid tiles, in the carousel's order, so a tile's position is the offer's
 * position in the carousel. Bitmaps are cached by position.
 */
public class OfferThumbViewAdapter extends ArrayAdapter<OfferWrapper> {

    private Context mContext;
    private int mLayoutId;
    private int mImageViewId;
    private ArrayList<OfferWrapper> items;
    /**
     * Sized from the list at construction, so it has slots only for the positions that existed
     * then.
     */
    private Bitmap[] imageBitmaps;
    private ImageLoader imageLoader;
    private GridViewClickListener clickListener;

    public OfferThumbViewAdapter(final Context context, final int layoutId, final int imageViewId,
                                 final ArrayList<OfferWrapper> items) {
        super(context, imageViewId, items);
        this.mContext = context;
        this.mLayoutId = layoutId;
        this.mImageViewId = imageViewId;
        this.items = items;

        imageBitmaps = new Bitmap[this.items.size()];
        imageLoader = new ImageLoader(mContext);
        // applyDimension converts dp to pixels for this screen: at density 2, 100 by 165 dp gives
        // 200 by 330 pixels, the size that both the storage load and ImageLoader use.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                mContext.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 165,
                mContext.getResources().getDisplayMetrics());
        imageLoader.setImageWidth(width);
        imageLoader.setImageHeight(height);
    }

    public int getCount() {
        return this.items.size();
    }

    public OfferWrapper getItem(final int position) {
        return items.get(position);
    }

    public void setClickListener(GridViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Created once, so every bind sets the same listener object on the grid.
     */
    private final AdapterView.OnItemClickListener onTileClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MyLog.i(getClass().getSimpleName(), "tile clicked : " + position);
            // With no listener set, a tap is only logged.
            if (clickListener != null) {
                clickListener.gotResponse(position);
            }
        }
    };

    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            final LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mLayoutId, parent, false);
        }
        // Tiles stay unclickable so every touch reaches the grid, whose own touch listener watches
        // for the closing swipe; the grid then reports the tapped tile here.
        if (parent instanceof AdapterView) {
            ((AdapterView<?>) parent).setOnItemClickListener(onTileClick);
        }

        final ImageView pictureImage = (ImageView) v.findViewById(mImageViewId);
        final OfferWrapper offerItem = getItem(position);

        // Only a bitmap found in storage is cached. When ImageLoader is used the slot stays null,
        // so each later bind tries storage again before handing off.
        if (imageBitmaps[position] == null) {
            imageBitmaps[position] = DataUtils.loadImageFromStorage(mContext,
                    offerItem.getImage(), "jpg", imageLoader.getImageWidth(), imageLoader.getImageHeight());
            if (imageBitmaps[position] != null) {
                pictureImage.setImageBitmap(imageBitmaps[position]);
            } else {
                // ImageLoader gets the offer's image, the default drawable and the view to fill.
                imageLoader.displayImage(offerItem.getImage(), R.drawable.offers_splash_screen_default,
                        pictureImage);
            }
        } else {
            pictureImage.setImageBitmap(imageBitmaps[position]);
        }
        return v;
    }
}
