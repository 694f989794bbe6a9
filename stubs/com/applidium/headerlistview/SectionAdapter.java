/*
 * Stand-in for the SectionAdapter class of the Applidium HeaderListView library
 * (com.applidium.headerlistview), written for this project because no package registry serves that
 * library. It holds only the members DetailActivity and NoticeDetailActivity override, plus the
 * BaseAdapter methods a ListView needs to show them.
 */
package com.applidium.headerlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lays sections out as list rows: for each section in order, its header row when
 * hasSectionHeaderView(section) is true (even when the section has no rows), then its
 * numberOfRows(section) rows. Headers are not clickable. View type 0 is every row; a header of
 * type t (getSectionHeaderItemViewType) is view type 1 + t, so a recycled view only goes back to
 * its own kind.
 */
public abstract class SectionAdapter extends BaseAdapter {

	public abstract int numberOfSections();

	public abstract int numberOfRows(int section);

	public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

	public abstract Object getRowItem(int section, int row);

	public boolean hasSectionHeaderView(int section) {
		return false;
	}

	/** Called only for sections whose hasSectionHeaderView is true. */
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		return null;
	}

	public int getSectionHeaderViewTypeCount() {
		return 1;
	}

	/** A value from 0 to getSectionHeaderViewTypeCount() - 1. */
	public int getSectionHeaderItemViewType(int section) {
		return 0;
	}

	@Override
	public int getCount() {
		int count = 0;
		int sections = numberOfSections();
		for (int section = 0; section < sections; section++) {
			if (hasSectionHeaderView(section)) {
				count++;
			}
			count += numberOfRows(section);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] place = locate(position);
		return place[1] < 0 ? null : getRowItem(place[0], place[1]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1 + getSectionHeaderViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		int[] place = locate(position);
		return place[1] < 0 ? 1 + getSectionHeaderItemViewType(place[0]) : 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return locate(position)[1] >= 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] place = locate(position);
		if (place[1] < 0) {
			return getSectionHeaderView(place[0], convertView, parent);
		}
		return getRowView(place[0], place[1], convertView, parent);
	}

	/** {section, row} of a list position; row is -1 for a section header. */
	private int[] locate(int position) {
		int sections = numberOfSections();
		int remaining = position;
		for (int section = 0; section < sections; section++) {
			if (hasSectionHeaderView(section)) {
				if (remaining == 0) {
					return new int[] { section, -1 };
				}
				remaining--;
			}
			int rows = numberOfRows(section);
			if (remaining < rows) {
				return new int[] { section, remaining };
			}
			remaining -= rows;
		}
		throw new IndexOutOfBoundsException("position " + position + " of " + getCount());
	}
}
