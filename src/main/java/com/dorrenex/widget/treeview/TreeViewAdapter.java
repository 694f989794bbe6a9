/*
 * Adapts Element lists for a ListView: getView draws only the rows in elements, while elementsData
 * is just handed back through its getter. The adapter reads the lists and the selectors map but
 * never changes them; all three are the caller's own objects, so edits made outside show at the
 * next redraw.
 */
package com.dorrenex.widget.treeview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrenex.mobileoa.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Rows for the visible nodes in elements; elementsData holds every loaded node. Each row indents by
 * its level, departments show an expand/fold arrow, and the check image is on when the node's id is
 * in selectors (or a department was checked as a whole).
 */
public class TreeViewAdapter extends BaseAdapter {
	private ArrayList<Element> elements;
	private ArrayList<Element> elementsData;
	private LayoutInflater inflater;
	private Map<String, Element> selectors;
	private int indentionBase;

	public TreeViewAdapter(ArrayList<Element> elements, ArrayList<Element> elementsData,
			LayoutInflater inflater, Map<String, Element> selectors) {
		this.elements = elements;
		this.elementsData = elementsData;
		this.inflater = inflater;
		this.selectors = selectors;
		// 20dp in pixels: at density 2.0 that is 40px per level, so a level-2 row starts 80px in.
		indentionBase = (int) (20 * inflater.getContext().getResources().getDisplayMetrics().density);
	}

	public ArrayList<Element> getElements() {
		return elements;
	}

	public ArrayList<Element> getElementsData() {
		return elementsData;
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public Object getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.treeview_item, null);
			holder.disclosureImg = (ImageView) convertView.findViewById(R.id.disclosureImg);
			holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
			holder.checkImag = (ImageView) convertView.findViewById(R.id.img_check);
			convertView.setTag(holder);
		} else {
			// A recycled row is fully rewritten below, with text, padding, arrow and check image,
			// so nothing from the element it showed before comes through.
			holder = (ViewHolder) convertView.getTag();
		}
		Element element = elements.get(position);
		holder.element = element;
		holder.contentText.setText(element.getContentText());
		// Indentation is left padding on the arrow image, so the arrow and the text after it move
		// right together.
		holder.disclosureImg.setPadding(indentionBase * element.getLevel(), 0, 0, 0);
		// Users keep the arrow's room, invisible, so their text lines up under the departments.
		holder.disclosureImg.setImageResource(element.isExpanded() ? R.drawable.open : R.drawable.close);
		holder.disclosureImg.setVisibility(element.isHasUser() ? View.INVISIBLE : View.VISIBLE);
		// A user counts as checked only through selectors; a department is checked when selected
		// or when its own isCheck flag is set, so a user's isCheck is ignored here.
		boolean checked = selectors.get(element.getId()) != null
				|| (!element.isHasUser() && element.getIsCheck());
		holder.checkImag.setImageResource(checked ? R.drawable.icon_selector_on : R.drawable.icon_selector);
		return convertView;
	}

	/**
	 * Kept as the row's tag; element records the node the row last showed.
	 */
	public static class ViewHolder {
		public ImageView disclosureImg;
		public ImageView checkImag;
		public TextView contentText;
		public Element element;
	}
}
