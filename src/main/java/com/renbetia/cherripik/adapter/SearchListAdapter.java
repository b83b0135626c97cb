/*
 * Shows search locations as rows whose icon is selected when the location is one of the user's
 * saved locations, and lets a tap on the icon save or remove it. Two lists are kept: totalItems
 * holds everything the adapter was given, and items holds what is shown; the filter matches names
 * by prefix against totalItems and swaps the result into items. listItemType steers sorting,
 * titles and removal. Type 2 is sorted in the constructor and asks for confirmation in a dialog
 * before removing. Type 3 is sorted in setItems and shows city and state or both names. Each
 * successful save or removal is reported to responseResultListener with the location id and the
 * list type.
 */
package com.renbetia.cherripik.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.common.listener.BooleanResponseListenerWithLocationId;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.model.MyLocationDTO;
import com.renbetia.cherripik.wrapper.SearchLocation;

import java.util.ArrayList;
import java.util.Collections;

public class SearchListAdapter extends ArrayAdapter<SearchLocation> implements Filterable {
    private Context mContext;
    private int mLayoutId;
    /**
     * The rows on screen; the filter's publishResults replaces this list as a whole.
     */
    private ArrayList<SearchLocation> items = new ArrayList<SearchLocation>();
    /**
     * Unfiltered copy of every location; filtering reads only from here, so a narrow search never
     * loses rows for the next one.
     */
    private ArrayList<SearchLocation> totalItems = new ArrayList<SearchLocation>();
    private int listItemType;
    private ItemsFilter mFilter;
    private BooleanResponseListenerWithLocationId responseResultListener;

    public SearchListAdapter(final Context context, final int layoutId, final int textViewResourceId,
                             final ArrayList<SearchLocation> items, final int listItemType,
                             final BooleanResponseListenerWithLocationId responseResultListener) {
        // super gets the caller's list, but the rows come from this.items, a separate list filled
        // below.
        super(context, textViewResourceId, items);
        this.mContext = context;
        this.mLayoutId = layoutId;
        // Sorts the caller's list in place before it is copied.
        if (listItemType == 2) {
            Collections.sort(items);
        }
        // Both lists hold the same SearchLocation objects, so a change to a location, such as
        // setName in getView, shows in both.
        for (SearchLocation searchItem : items) {
            this.items.add(searchItem);
            this.totalItems.add(searchItem);
        }
        this.listItemType = listItemType;
        this.responseResultListener = responseResultListener;
    }

    public int getCount() {
        return this.items.size();
    }

    public ArrayList<SearchLocation> getItems() {
        return this.items;
    }

    public synchronized void setItems(final ArrayList<SearchLocation> items, int lisItemType) {
        // Only type 3 sorts on this path. Both lists are cleared and refilled, which also drops
        // any active filter. The lock keeps a running filter from reading totalItems meanwhile.
        if (lisItemType == 3) {
            Collections.sort(items);
        }

        this.totalItems.clear();
        this.items.clear();

        for (SearchLocation searchItem : items) {
            this.items.add(searchItem);
            this.totalItems.add(searchItem);
        }

        this.listItemType = lisItemType;
    }

    public SearchLocation getItem(final int position) {
        return items.get(position);
    }

    public int getListItemType() {
        return listItemType;
    }

    public void setListItemType(int listItemType) {
        this.listItemType = listItemType;
    }

    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View v = convertView;
        // Inflated with a null parent, so the root's layout params from the XML are not applied.
        if (v == null) {
            final LayoutInflater vi = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mLayoutId, null);
        }
        final View itemView = v;
        final SearchLocation locationItem = getItem(position);
        final ImageView pictureImage = (ImageView) itemView.findViewById(R.id.item_icon);
        final TextView title = (TextView) itemView.findViewById(R.id.item_name);
        MyLocationDTO myLocation = null;
        // Any exception leaves myLocation null, and the icon then shows as not saved.
        try {
            myLocation = CherriPikDataContainer.getDataContainer().getUserManager().isMyLocation(
                    CherriPikDataContainer.getDataContainer().getDatabaseHelper(mContext), locationItem);
        } catch (final Exception e) {
        }
        if (pictureImage != null) {
            pictureImage.setVisibility(View.VISIBLE);
            pictureImage.setSelected(myLocation != null);
            // A new listener replaces any listener on a recycled row, so it acts on the location
            // of this position.
            pictureImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Selected means saved, so a tap removes; for type 2 the removal goes through
                    // the confirmation dialog.
                    if (pictureImage.isSelected()) {
                        if (listItemType == 2) {
                            showRemoveMyLocationDialog(locationItem, pictureImage);
                        } else {
                            try {
                                CherriPikDataContainer.getDataContainer().getUserManager().removeMyLocation(
                                        CherriPikDataContainer.getDataContainer().getDatabaseHelper(mContext),
                                        locationItem);
                                // The listener is told before the icon is cleared. If
                                // removeMyLocation throws, the listener is not told and the icon
                                // stays selected.
                                responseResultListener.gotResponse(false, locationItem.getId(), listItemType);
                                if (listItemType == 2) {
                                    items.remove(locationItem);
                                }
                                pictureImage.setSelected(false);
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        try {
                            // The id returned by saveMyLocation is written back into the location,
                            // so the listener and a later removal use the stored id.
                            locationItem.setId(CherriPikDataContainer.getDataContainer().getUserManager().saveMyLocation(
                                    CherriPikDataContainer.getDataContainer().getDatabaseHelper(mContext),
                                    locationItem).getId());
                            responseResultListener.gotResponse(true, locationItem.getId(), listItemType);
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }

        try {
            if (title != null) {
                // Title order: the home label first, then the saved name, then city and state for
                // type 3, then the name, then the state, then the city. Any exception leaves the
                // title as it was.
                if (CherriPikDataContainer.getDataContainer().getUserManager().isHomeLocation(
                        CherriPikDataContainer.getDataContainer().getDatabaseHelper(mContext), locationItem)) {
                    title.setText(mContext.getString(R.string.home_text).toString());
                } else if (myLocation != null) {
                    // With type 3, a search name of "Main St" and a saved name of "Office", the
                    // row shows "Main St( Office )"; when the names match ignoring case, only the
                    // saved name shows.
                    if ((listItemType == 3) && !locationItem.getName().equalsIgnoreCase(
                            myLocation.getName())) {
                        title.setText(locationItem.getName() + "( " + myLocation.getName() + " )");
                    } else {
                        title.setText(myLocation.getName());
                    }
                } else if ((locationItem.getCity() != null) && (locationItem.getState() != null) && (listItemType == 3)) {
                    // City "Austin" and state "TX" show as "Austin  TX" with TX in bold. The name
                    // becomes "Austin TX", so the filter can later match it by prefix.
                    title.setText(Html.fromHtml(locationItem.getCity() + "  <b>" + locationItem.getState() + "</b>"));
                    locationItem.setName(locationItem.getCity() + " " + locationItem.getState());
                } else if (locationItem.getName() != null) {
                    title.setText(locationItem.getName());
                } else if (locationItem.getName() == null) {
                    if (locationItem.getState() != null) {
                        title.setText(locationItem.getState());
                    } else if (locationItem.getCity() != null) {
                        title.setText(locationItem.getCity());
                    }
                }
            }
        } catch (final Exception e) {
        }


        return itemView;
    }

    public BooleanResponseListenerWithLocationId getResponseResultListener() {
        return responseResultListener;
    }

    public void setResponseResultListener(BooleanResponseListenerWithLocationId responseResultListener) {
        this.responseResultListener = responseResultListener;
    }

    public Filter getFilter() {

        // Created on first use and then reused for every later search.
        if (mFilter == null) {
            mFilter = new ItemsFilter();
        }

        return mFilter;
    }

    private class ItemsFilter extends Filter {

        /**
         * Runs on the UI thread after performFiltering; only items is replaced, and totalItems
         * stays whole.
         */
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            items = (ArrayList<SearchLocation>) results.values;
            notifyDataSetChanged();

        }

        /**
         * Runs on a worker thread. Both sides are lowercased, so "sa" matches "San Diego" and
         * "salem" but not "Lake Sa". An empty constraint returns an empty list, so no rows show
         * until setItems refills items.
         */
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            ArrayList<SearchLocation> filteredItems = new ArrayList<SearchLocation>();
            constraint = constraint.toString().toLowerCase();
            if (!constraint.equals("")) {
                // Locks the adapter like setItems does, so the loop never sees totalItems half
                // cleared or half refilled.
                synchronized (SearchListAdapter.this) {
                    for (int i = 0; i < totalItems.size(); i++) {
                        SearchLocation item = totalItems.get(i);
                        // Locations may have no name yet
                        if (item.getName() != null
                                && item.getName().toLowerCase().startsWith(constraint.toString())) {
                            filteredItems.add(item);
                        }
                    }
                }
            }
            results.count = filteredItems.size();
            results.values = filteredItems;

            return results;
        }

    }

    /**
     * Asks before changing a saved location. The positive button removes or saves depending on the
     * icon's current selection, tells the listener, redraws the list and closes the dialog. The
     * negative button only closes it.
     */
    private void showRemoveMyLocationDialog(final SearchLocation locationItem,
                                            final ImageView pictureImage) {

        final Dialog pDialog = new Dialog(mContext, R.style.Dialog);
        final LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout =
                layoutInflater.inflate(R.layout.dialog_remove_my_location, null);

        final Button positiveButton =
                (Button) layout.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                try {
                    if (pictureImage.isSelected()) {
                        CherriPikDataContainer.getDataContainer().getUserManager().removeMyLocation(
                                CherriPikDataContainer.getDataContainer().getDatabaseHelper(mContext),
                                locationItem);
                        responseResultListener.gotResponse(false, locationItem.getId(), listItemType);
                        if (listItemType == 2) {
                            // The location leaves only the shown list; totalItems still holds it,
                            // so a later search can bring it back.
                            items.remove(locationItem);
                        }
                        pictureImage.setSelected(false);
                    } else {
                        locationItem.setId(CherriPikDataContainer.getDataContainer().getUserManager().saveMyLocation(
                                CherriPikDataContainer.getDataContainer().getDatabaseHelper(mContext),
                                locationItem).getId());
                        responseResultListener.gotResponse(true, locationItem.getId(), listItemType);
                    }

                } catch (Exception e) {
                }
                // The redraw runs even when the save or removal threw.
                notifyDataSetChanged();
                notifyDataSetInvalidated();
                pDialog.dismiss();
            }
        });
        final Button negativeButton =
                (Button) layout.findViewById(R.id.negativeButton);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                pDialog.dismiss();
            }
        });

        // A 300 dp dialog width becomes 450 px at density 1.5.
        final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
                mContext.getResources().getDisplayMetrics());
        pDialog.addContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        pDialog.getWindow().setGravity(Gravity.CENTER);
        // The back key does not close the dialog, so it ends only through one of its two buttons.
        pDialog.setCancelable(false);
        pDialog.show();
    }


}
