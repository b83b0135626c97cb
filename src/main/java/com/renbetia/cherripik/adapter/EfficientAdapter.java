/*
 * Shows a list of brands, each with an icon, a title and a favourite toggle. It also acts as an
 * A–Z SectionIndexer for fast scrolling. Tapping the favourite icon adds or removes the brand
 * through DataUtils, or asks the activity for a removal dialog when the favourites category is
 * current. Each tap then calls notifyDataSetChanged, so every row re-reads its favourite state.
 * Filterable is declared, but the filter field is never set here.
 */
package com.renbetia.cherripik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.activity.BaseActivity;
import com.renbetia.cherripik.common.constants.ProjectConstants;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.BrandWrapper;

import java.util.LinkedList;

public class EfficientAdapter extends ArrayAdapter<BrandWrapper> implements SectionIndexer, Filterable {
	private LayoutInflater mInflater;
	/**
	 * Section letters. Index 0 is 'A', but getPositionForSection treats section 0 as the digits
	 * 0–9.
	 */
	private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private LinkedList<BrandWrapper> data = new LinkedList<BrandWrapper>();
	private Context context;
	private String TAG = EfficientAdapter.class.getSimpleName();
	private Filter filter;

	public EfficientAdapter(Context context, int textViewResourceId, LinkedList<BrandWrapper> data) {
		super(context, textViewResourceId, data);
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
		MyLog.i("DataUtils", "getFavBizCommaSepString : " + DataUtils.getFavBizCommaSepString());
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.brand_list_item, parent, false);

			holder = new ViewHolder();
			holder.pictureImage = (ImageView) convertView.findViewById(R.id.brand_icon);
			holder.textLine = (TextView) convertView.findViewById(R.id.brand_item_name);
			holder.addToFavImage = (ImageView) convertView.findViewById(R.id.add_to_fav);
			holder.rightImg = (CheckBox) convertView.findViewById(R.id.cb_new_brand);
			holder.rightImg.setVisibility(View.GONE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final BrandWrapper brandWrapper = getItem(position);
		// Titles of zero or one character hide the text line instead of showing an empty or
		// single-letter label.
		if (brandWrapper.getTitle().length() <= 1) {
			holder.textLine.setVisibility(View.GONE);
		} else {
			holder.textLine.setVisibility(View.VISIBLE);
			holder.textLine.setText(brandWrapper.getTitle());
		}
		if (holder.pictureImage != null) {
			try {
				int resourceId = DataUtils.getBrandResourcePopupId(brandWrapper.getBrandId());

				// A result of -1 means the brand has no icon, so a transparent drawable clears
				// whatever the recycled row showed.
				if (resourceId != -1) {
					holder.pictureImage.setImageDrawable(context.getResources().getDrawable(resourceId));
				} else {
					holder.pictureImage.setImageDrawable(context.getResources().getDrawable(android.R.color.transparent));
				}
			} catch (Exception e) {
				MyLog.e(TAG, e.getMessage(), e);
			}
		}

		LinearLayout rightArrowParent = (LinearLayout) convertView.findViewById(R.id.right_arrow_parent);
		rightArrowParent.setVisibility(View.GONE);

		// The selected state of the favourite icon stands for "is a favourite", and the click
		// handler branches on it.
		holder.addToFavImage.setSelected(DataUtils.isBrandExistInFav(brandWrapper.getBrandId()));

		holder.addToFavImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyLog.i(TAG, "addToFavImage Click Listener Called : " + holder.addToFavImage.isSelected());

				// Requires the context to be a BaseActivity whenever the favourites category is
				// current.
				if (CherriPikDataContainer.getDataContainer().getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID) {
					((BaseActivity) context).showRemoveFavoritesDialog(context, holder.addToFavImage, null, brandWrapper);
				} else {
					if (holder.addToFavImage.isSelected()) {
						DataUtils.removeBrandToFavPreferenceAndSendUpdateToServer(brandWrapper, false);
					} else {
						DataUtils.addBrandToFavPreferenceAndSendUpdateToServer(brandWrapper, false);
					}
				}

				EfficientAdapter.this.notifyDataSetChanged();
			}
		});

		return convertView;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public BrandWrapper getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Finds the first item whose title starts with the section's letter. If there is none, it
	 * falls back to earlier sections. For example, section 3 ('D') with no D titles but some C
	 * titles returns the index of the first C title. Section 0 matches titles starting with a
	 * digit. If nothing matches at all, it returns 0. Matching is case-sensitive.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (i == 0) {
					for (int k = 0; k <= 9; k++) {
						if (match(String.valueOf(getItem(j).getTitle().charAt(0)), String.valueOf(k)))
							return j;
					}
				} else {
					if (match(String.valueOf(getItem(j).getTitle().charAt(0)), String.valueOf(mSections.charAt(i)))) {
						return j;
					}
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Always 0, so the fast-scroll index cannot report the section of the row being shown.
		return 0;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

	/**
	 * Moves through value until keyword's first character matches, then needs the following
	 * characters to match one after another, and gives up on the first mismatch without
	 * restarting. So match("abd","bd") is true but match("abcbd","bd") is false. A null argument,
	 * or a keyword longer than value, gives false.
	 */
	public boolean match(String value, String keyword) {
		if (value == null || keyword == null || keyword.length() > value.length())
			return false;

		int i = 0, j = 0;
		do {
			if (keyword.charAt(j) == value.charAt(i)) {
				i++;
				j++;
			} else if (j > 0)
				break;
			else
				i++;
		} while (i < value.length() && j < keyword.length());

		return j == keyword.length();
	}

	class ViewHolder {

		ImageView pictureImage;
		TextView textSeperater;
		TextView textLine;
		ImageView addToFavImage;
		CheckBox rightImg;
	}

}
