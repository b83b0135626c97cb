/*
 * Shows a flat, sorted list of categories, each with an icon and a title. Used two ways, chosen by
 * fromPickACategoryScreen. In one mode each row shows a right arrow. In the other, the row's
 * checkbox mirrors the category's status, and toggling it updates the category through the user
 * manager and database helper.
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
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.CategoryWrapper;

import java.util.ArrayList;
import java.util.Collections;

public class CategoriesListItemAdapter extends ArrayAdapter<CategoryWrapper> {
	private int mLayoutId;
	private Context mContext;
	ArrayList<CategoryWrapper> items;
	boolean fromPickACategoryScreen;

	/**
	 * layoutId inflates the rows, and textViewResourceId goes only to the superclass.
	 */
	public CategoriesListItemAdapter(Context context, int layoutId, int textViewResourceId, ArrayList<CategoryWrapper> items,
			boolean fromPickACategoryScreen) {
		super(context, textViewResourceId, items);
		mContext = context;
		mLayoutId = layoutId;
		// Sorted in place by CategoryWrapper's natural ordering before it is stored.
		Collections.sort(items);
		this.items = items;
		this.fromPickACategoryScreen = fromPickACategoryScreen;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public ArrayList<CategoryWrapper> getItems() {
		return items;
	}

	/**
	 * Sorts the new list too, so rows keep the same order as at construction. getCount and getItem
	 * read this field.
	 */
	public void setItems(ArrayList<CategoryWrapper> items) {
		Collections.sort(items);
		this.items = items;
	}

	@Override
	public CategoryWrapper getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(mLayoutId, parent, false);
		}

		View itemView = v;

		final CategoryWrapper categoryItem = getItem(position);
		ImageView pictureImage = (ImageView) itemView.findViewById(R.id.cat_icon);
		TextView title = (TextView) itemView.findViewById(R.id.cat_name);

		// The null checks let layouts without an icon or title view be used. The checkbox is not
		// checked for null, so the layout must contain cb_new_brand.
		if (pictureImage != null) {
			pictureImage.setBackgroundResource(DataUtils.getCatResourceId(categoryItem.getCatId()));
		}

		if (title != null) {
			title.setText(categoryItem.getTitle());
		}

		final CheckBox rightImg = (CheckBox) itemView.findViewById(R.id.cb_new_brand);
		if (!fromPickACategoryScreen) {
			rightImg.setButtonDrawable(R.drawable.rightarrow);
		} else {
			((LinearLayout) itemView.findViewById(R.id.item_detail_parent)).setBackgroundResource(R.drawable.item_bg_full);

			// Sets the box on every bind so a recycled row does not keep another category's state.
			rightImg.setChecked(categoryItem.isStatus());
			rightImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The currently selected category cannot be hidden
						if (!rightImg.isChecked()
								&& categoryItem.getCatId() == CherriPikDataContainer.getDataContainer()
										.getCurreCategoryWrapper().getCatId()) {
							DataUtils
									.showSimpleAlertDialog(
											mContext,
											mContext.getString(R.string.alert_dialog_header),
											mContext.getString(R.string.cant_hide_cat_message));
							// The tap has already cleared the box, so it is ticked again to match
							// the unchanged status.
							rightImg.setChecked(true);
						} else {
							
							if (rightImg.isChecked()) {
								// A newly shown category gets the row index one above the highest
								// one stored, and a hidden one gets -1.
								categoryItem.setRowInd(CherriPikDataContainer.getDataContainer().getUserManager().getMaxCatRowIndex(CherriPikDataContainer.getDataContainer().getDatabaseHelper(mContext)) + 1);
							} else {
								categoryItem.setRowInd(-1);
							}
							categoryItem.setStatus(rightImg.isChecked());
							
							CherriPikDataContainer.getDataContainer().getUserManager()
									.updateCategory(CherriPikDataContainer.getDataContainer().getDatabaseHelper(mContext), categoryItem);
						}
					} catch (Exception e) {
						// Any failure is printed and the click is otherwise ignored.
						e.printStackTrace();
					}

				}
			});
		}

		return itemView;
	}
}
