/*
 * Feeds an ExpandableListView with a two-level tree of categories, where each top-level
 * CategoryWrapper supplies its rows through getChildrens(). Both row kinds inflate the same
 * cat_list_item layout. Each row is highlighted when its category id equals the id of the
 * container's current category. The constructor and setGroups scan the tree for that same id and
 * record where it sits in selectedGroup and selectedChild. Clicking the plus/minus box on a group
 * row expands or collapses that group through the parent list.
 */
package com.renbetia.cherripik.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.CategoryWrapper;

import java.util.ArrayList;

public class CategoriesExpandableAdapter extends BaseExpandableListAdapter {

	Context context;
	ArrayList<CategoryWrapper> groups;
	/**
	 * Index of the current category inside its group's children, or -1 when it is a group itself
	 * or was not found.
	 */
	private int selectedChild = -1;
	/**
	 * Index of the group holding the current category, or -1 when it was not found.
	 */
	private int selectedGroup = -1;

	public CategoriesExpandableAdapter(Context ctx, ArrayList<CategoryWrapper> groups) {
		this.groups = groups;
		// Needs groups assigned first, because the scan reads the list.
		setSelectedChildAndParent();
		context = ctx;
	}

	/**
	 * Compares ids with ==, so getCatId() is assumed to return a primitive. A match on a group
	 * stops the whole scan. A match on a child only ends that group's inner loop, so the remaining
	 * groups are still checked.
	 */
	private void setSelectedChildAndParent() {
		for (int i = 0; i < groups.size(); i++) {

			if (groups.get(i).getCatId() == CherriPikDataContainer.getDataContainer().getCurreCategoryWrapper()
					.getCatId()) {
				selectedGroup = i;
				break;
			} else {
				for (int j = 0; j < groups.get(i).getChildrens().size(); j++) {
					if (groups.get(i).getChildrens().get(j).getCatId() == CherriPikDataContainer.getDataContainer()
							.getCurreCategoryWrapper().getCatId()) {
						selectedGroup = i;
						selectedChild = j;
						break;
					}
				}
			}
		}
	}

	public CategoryWrapper getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getChildrens().get(childPosition);
	}

	/**
	 * Ids are plain positions and hasStableIds() is false, so ids shift whenever the lists change.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public ArrayList<CategoryWrapper> getGroups() {
		return groups;
	}

	public void setGroups(ArrayList<CategoryWrapper> groups) {
		this.groups = groups;
		// Indices of the old list mean nothing in the new one.
		selectedChild = -1;
		selectedGroup = -1;
		setSelectedChildAndParent();
	}

	/**
	 * Views are looked up again on every bind, without the holder that group rows use.
	 */
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cat_list_item, null);
		}

		final CategoryWrapper item = groups.get(groupPosition);

		final ImageView icon = (ImageView) convertView.findViewById(R.id.cat_icon);
		int catResId = DataUtils.getCatResourceId(item.getChildrens().get(childPosition).getCatId());
		icon.setBackgroundResource(catResId);

		TextView title = (TextView) convertView.findViewById(R.id.cat_name);
		title.setText(groups.get(groupPosition).getChildrens().get(childPosition).getTitle());

		// Child rows reuse the group layout but never show the expand box.
		CheckBox rightImg = (CheckBox) convertView.findViewById(R.id.cb_new_brand);
		rightImg.setVisibility(View.GONE);

		// Indents child rows by 135 pixels so they sit under their group.
		convertView.findViewById(R.id.item_detail_parent2).setPadding(135, 0, 0, 0);

		// Both branches are needed because a recycled row may still carry the selected state from
		// an earlier binding.
		if (CherriPikDataContainer.getDataContainer().getCurreCategoryWrapper().getCatId() == item.getChildrens()
				.get(childPosition).getCatId()) {
			convertView.findViewById(R.id.item_detail_parent2).setSelected(true);
		} else {
			convertView.findViewById(R.id.item_detail_parent2).setSelected(false);
		}

		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getChildrens().size();
	}

	@Override
	public CategoryWrapper getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cat_list_item, null);

			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.cat_icon);
			holder.title = (TextView) convertView.findViewById(R.id.cat_name);
			holder.rightImg = (CheckBox) convertView.findViewById(R.id.cb_new_brand);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CategoryWrapper item = groups.get(groupPosition);

			// Only groups with children get the expand box. Its drawable follows the expanded
			// state passed in for this binding.
			if (getChildrenCount(groupPosition) > 0) {
				holder.rightImg.setVisibility(View.VISIBLE);
				holder.rightImg.setButtonDrawable(isExpanded ? R.drawable.minus_icon : R.drawable.plus_icon);

			} else {
				holder.rightImg.setVisibility(View.GONE);
			}

			int catResId = DataUtils.getCatResourceId(groups.get(groupPosition).getCatId());
			holder.icon.setBackgroundResource(catResId);

			// The favourites group shows an "off" icon while no favourites exist
			if (groupPosition == 1) {
				if (DataUtils.retrieveFavBizString() == null || DataUtils.retrieveFavBizString().size() <= 0) {
					holder.icon.setBackgroundResource(R.drawable.cicon90off);
				}

			}
			holder.title.setText(item.getTitle());

			// A new listener is set on each bind, so the groupPosition and isExpanded it captures
			// match the row as currently shown. The parent is cast to ExpandableListView, so this
			// adapter must only be attached to one.
			holder.rightImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i(this.getClass().getSimpleName(), "   clicked ... isExpanded :" + isExpanded);
					if (isExpanded) {
						((ExpandableListView) parent).collapseGroup(groupPosition);
					} else {
						((ExpandableListView) parent).expandGroup(groupPosition);
					}
					holder.rightImg.setButtonDrawable(isExpanded ? R.drawable.minus_icon : R.drawable.plus_icon);

				}
			});

			// Reset in both branches because the row may be recycled.
			if (CherriPikDataContainer.getDataContainer().getCurreCategoryWrapper().getCatId() == item.getCatId()) {
				convertView.findViewById(R.id.item_detail_parent2).setSelected(true);
			} else {
				convertView.findViewById(R.id.item_detail_parent2).setSelected(false);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * These accessors read or overwrite the indices found by the scan. The setters do not change
	 * which rows are highlighted, since the views compare ids directly.
	 */
	public int getSelectedChild() {
		return selectedChild;
	}

	public void setSelectedChild(int selectedChild) {
		this.selectedChild = selectedChild;
	}

	public int getSelectedGroup() {
		return selectedGroup;
	}

	public void setSelectedGroup(int selectedGroup) {
		this.selectedGroup = selectedGroup;
	}

	/**
	 * Caches a group row's child views in the row's tag, so they are not looked up on every bind.
	 */
	class ViewHolder {
		ImageView icon;
		TextView title;
		CheckBox rightImg;
	}
}
