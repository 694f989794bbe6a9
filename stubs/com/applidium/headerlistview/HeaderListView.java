/*
 * Stand-in for the HeaderListView class of the Applidium HeaderListView library
 * (com.applidium.headerlistview), written for this project because no package registry serves that
 * library. It holds only the members the app uses (DetailActivity, NoticeDetailActivity): the
 * constructor a layout needs, child 0 being the list, getListView() and setAdapter(SectionAdapter).
 */
package com.applidium.headerlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A frame holding one ListView (its child 0) that shows a SectionAdapter's headers and rows.
 */
public class HeaderListView extends FrameLayout {

	private ListView mListView;

	public HeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListView = new ListView(context);
		addView(mListView, 0, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public ListView getListView() {
		return mListView;
	}

	/**
	 * The adapter is only handed to the inner list. Unlike the library's view, which keeps the
	 * current section header pinned above the rows as they scroll, this version draws no pinned
	 * header.
	 */
	public void setAdapter(SectionAdapter adapter) {
		mListView.setAdapter(adapter);
	}
}
