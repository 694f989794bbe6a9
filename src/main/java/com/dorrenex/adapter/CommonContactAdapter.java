/*
 * Backs a two-level checkable list in which each group's children come from userNameList and
 * userIdList, two parallel lists that must match index for index. Tapping a child row toggles that
 * one id and name. Tapping a group's check image selects or clears every member of that group at
 * once. Both paths edit the same two selection lists and call notifyDataSetChanged, so every
 * visible row redraws its check image from them. Callers read the result through the getters or
 * preload it with setSelectUserNameAndId.
 */
package com.dorrenex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrenex.mobileoa.R;

import java.util.ArrayList;
import java.util.List;

public class CommonContactAdapter extends BaseExpandableListAdapter {
	private Context mContext = null;
	private List<String> groupList = null;
	/**
	 * Child display names per group; userNameList.get(g).get(c) must be the name for
	 * userIdList.get(g).get(c).
	 */
	private List<List<String>> userNameList = null;
	private List<List<String>> userIdList = null;
	/**
	 * Selected names, kept in step with mSelectUserIdList: every add or remove on one list is
	 * mirrored on the other.
	 */
	private List<String> mSelectUserNameList = new ArrayList<String>();
	private List<String> mSelectUserIdList = new ArrayList<String>();
	/**
	 * Holds the checked group positions, separated by semicolons. It starts as just the separator
	 * so each entry is wrapped as ";n;". Example: checking group 2 and then group 12 gives
	 * ";2;12;". Clearing group 2 replaces ";2;" with ";", leaving ";12;". The separators on both
	 * sides keep ";2;" from matching inside ";12;".
	 */
	private String mSelectPosition = ";";

	public CommonContactAdapter(Context context, List<String> groupList,
			List<List<String>> userNameList, List<List<String>> userIdList) {
		mContext = context;
		this.groupList = groupList;
		this.userNameList = userNameList;
		this.userIdList = userIdList;
	}

	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Returns the live list, not a copy, so later taps keep changing what the caller holds.
	 */
	public List<String> getSelectUserNameList() {
		return mSelectUserNameList;
	}

	public List<String> getSelectUserIdList() {
		return mSelectUserIdList;
	}

	/**
	 * Adopts the caller's list objects rather than copying them, so later taps edit those lists in
	 * place.
	 */
	public void setSelectUserNameAndId(List<String> selectUserNameList,
			List<String> selectUserIdList) {
		mSelectUserIdList = selectUserIdList;
		mSelectUserNameList = selectUserNameList;
		notifyDataSetChanged();
	}

	public Object getChild(int groupPosition, int childPosition) {
		return userNameList.get(groupPosition)
				.get(childPosition);
	}

	/**
	 * Returns the child's position within its group, not its user id.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		
		// A recycled row already has its ViewHolder tag and its fixed padding and visibility, so
		// only the text and check image are set on each call.
		if (convertView == null) {
			holder = new ViewHolder();
			view = View.inflate(mContext, R.layout.treeview_item, null);

			holder.disclosureImg = ((ImageView) view
					.findViewById(R.id.disclosureImg));
			holder.disclosureImg.setVisibility(View.GONE);
			holder.contentText = ((TextView) view
					.findViewById(R.id.contentText));
			// Children are indented 70 px and group rows 40 px; this is the only layout difference
			// between the two kinds of row.
			holder.contentText.setPadding(70, 0, 0, 0);
			holder.checkImag = ((ImageView) view.findViewById(R.id.img_check));
			holder.checkImag.setVisibility(View.VISIBLE);
			view.setTag(holder);
			
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		holder.contentText
				.setText(userNameList.get(groupPosition)
						.get(childPosition));
		final String id = userIdList.get(groupPosition)
				.get(childPosition);
		
		// Check state is derived from the id, not the name, so two children with the same name
		// each show their own state.
		if (mSelectUserIdList.contains(id)) {
			holder.checkImag.setImageResource(R.drawable.icon_selector_on);
		} else {
			holder.checkImag.setImageResource(R.drawable.icon_selector);
		}
		
		// A new listener is set on every bind because a recycled view may now show a different
		// group and child. The whole row, not just the check image, toggles the child.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = userNameList.get(groupPosition)
						.get(childPosition);
				// Toggles by id. The name list drops its first equal entry, which keeps both lists
				// the same length.
				if (mSelectUserIdList.contains(id)) {
					mSelectUserIdList.remove(id);
					mSelectUserNameList.remove(name);
					
				} else {
					mSelectUserIdList.add(id);
					mSelectUserNameList.add(name);
					
				}
				notifyDataSetChanged();
			}
		});
		
		return view;
	}

	public int getChildrenCount(int groupPosition) {
		return userNameList.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	public int getGroupCount() {
		return groupList.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ViewHolder();
			view = View.inflate(mContext, R.layout.treeview_item, null);

			holder.disclosureImg = ((ImageView) view
					.findViewById(R.id.disclosureImg));
			holder.disclosureImg.setVisibility(View.GONE);
			holder.contentText = ((TextView) view
					.findViewById(R.id.contentText));
			holder.contentText.setPadding(40, 0, 0, 0);
			holder.checkImag = ((ImageView) view.findViewById(R.id.img_check));
			holder.checkImag.setVisibility(View.VISIBLE);
			view.setTag(holder);
			
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		holder.contentText.setText(groupList.get(groupPosition));
		// selected groups are kept as "position;" entries after the leading ";" of mSelectPosition
		if (mSelectPosition.contains(";"+groupPosition+";")) {
			holder.checkImag.setImageResource(R.drawable.icon_selector_on);
		} else {
			holder.checkImag.setImageResource(R.drawable.icon_selector);
		}
		
		// Only the check image of a group row handles taps here, so a tap elsewhere on the row is
		// left to the list's own expand and collapse handling.
		holder.checkImag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List<String> userNames = userNameList.get(groupPosition);
				List<String> userIds = userIdList.get(groupPosition);

				// Clearing a group removes the ids and names of all its members, including ones
				// first picked one by one.
				if (mSelectPosition.contains(";"+groupPosition+";")) {
					mSelectPosition = mSelectPosition.replace(";"+groupPosition+";", ";");
					mSelectUserIdList.removeAll(userIds);
					mSelectUserNameList.removeAll(userNames);
					
				} else {
					mSelectPosition = mSelectPosition+groupPosition+";";
					// members chosen one by one are taken out first, so none is listed twice
					mSelectUserIdList.removeAll(userIds);
					mSelectUserNameList.removeAll(userNames);
					mSelectUserIdList.addAll(userIds);
					mSelectUserNameList.addAll(userNames);
					
				}
				notifyDataSetChanged();
			}
		});
		
		return view;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Reports non-empty in every case, even when groupList has no entries.
	 */
	public boolean isEmpty() {
		return false;
	}

	public void onGroupCollapsed(int groupPosition) {
	}

	public void onGroupExpanded(int groupPosition) {
	}

	/**
	 * Holds each row's child views in its tag, so findViewById runs only once per inflated row.
	 */
	static class ViewHolder {
		ImageView checkImag;
		ImageView disclosureImg;
		TextView contentText;
	}

}
