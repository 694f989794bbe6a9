/*
 * Fills a list view with rows built from a list of BaseEntity objects, one row per element in list
 * order. getView inflates item_list for each new row, keeps its four child views in a TableCell
 * stored as the view's tag, and refills them on every call. The entity's concrete class picks a
 * branch. Each branch sets the direction icon and the label colour from docType, puts docSwType
 * (or else docType) on the label, and shows the title and the number.
 */
package com.dorrenex.entity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrenex.mobileoa.R;

import java.util.List;

public class TableAdapter extends BaseAdapter {
	/**
	 * This is the caller's own list, not a copy, so getCount and getView see any later changes to
	 * it.
	 */
	private List<BaseEntity>	mList;
	private Context				mContext;

	/**
	 * Row holder kept in the row view's tag, so recycled rows skip the four findViewById lookups.
	 */
	static final class TableCell {
		ImageView	imageView;
		TextView	textLabel;
		TextView	timeLabel;
		TextView	actionLabel;
	}

	public TableAdapter(Context mContext, List<BaseEntity> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot rather than an entity and changes
		// when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseEntity entity = mList.get(position);
		TableCell cell;
		String actionText;
		// A null convertView means there is no row to recycle. Otherwise its tag is the TableCell
		// set on an earlier call.
		if (null == convertView) {
			cell = new TableCell();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list, null);
			cell.imageView = (ImageView) convertView.findViewById(R.id.symbol);
			cell.textLabel = (TextView) convertView.findViewById(R.id.text);
			cell.timeLabel = (TextView) convertView.findViewById(R.id.time);
			cell.actionLabel = (TextView) convertView.findViewById(R.id.action);
			convertView.setTag(cell);
		} else {
			cell = (TableCell) convertView.getTag();
		}
		// A recycled row may come from an entity without docType, which hid these two.
		cell.imageView.setVisibility(View.VISIBLE);
		cell.actionLabel.setVisibility(View.VISIBLE);
		if (entity instanceof TodoEntity) {
			TodoEntity todo = (TodoEntity) entity;
			// With no docType both the icon and the label are hidden, though the label text is
			// still set below.
			if (null == todo.docType) {
				cell.imageView.setVisibility(View.GONE);
				cell.actionLabel.setVisibility(View.GONE);
			} else {
				// "发文" gives the outgoing icon on a green label; any other docType gives the
				// incoming icon on blue.
				if (todo.docType.equals("发文")) {
					cell.imageView.setImageResource(R.drawable.outgoing);
					cell.actionLabel.setBackgroundResource(R.drawable.green_block);
				} else {
					cell.imageView.setImageResource(R.drawable.incoming);
					cell.actionLabel.setBackgroundResource(R.drawable.blue_block);
				}
				if (todo.docLevel.equals("加急")) {
					cell.imageView.setImageResource(R.drawable.jiaji);
				} else if (todo.docLevel.equals("特急")) {
					cell.imageView.setImageResource(R.drawable.teji);
				} else if (todo.docLevel.equals("特提")) {
					cell.imageView.setImageResource(R.drawable.teti);
				}
			}
			// The label prefers docSwType and falls back to docType when docSwType is null or
			// empty. For example, docSwType "" with docType "发文" shows "发文".
			actionText = todo.docSwType;
			if (TextUtils.isEmpty(actionText)) {
				actionText = todo.docType;
			}
			cell.actionLabel.setText(actionText);
			cell.textLabel.setText(todo.docTitle);
			// String concatenation turns a null number into the text "null" after the prefix.
			cell.timeLabel.setText("办文编号: " + todo.number);
		} else if (entity instanceof ProcessedEntity) {
			ProcessedEntity process = (ProcessedEntity) entity;
			if (null == process.docType) {
				cell.imageView.setVisibility(View.GONE);
				cell.actionLabel.setVisibility(View.GONE);
			} else {
				if (process.docType.equals("发文")) {
					cell.imageView.setImageResource(R.drawable.outgoing);
					cell.actionLabel.setBackgroundResource(R.drawable.green_block);
				} else {
					cell.imageView.setImageResource(R.drawable.incoming);
					cell.actionLabel.setBackgroundResource(R.drawable.blue_block);
				}
				if (process.docLevel.equals("加急")) {
					cell.imageView.setImageResource(R.drawable.jiaji);
				} else if (process.docLevel.equals("特急")) {
					cell.imageView.setImageResource(R.drawable.teji);
				} else if (process.docLevel.equals("特提")) {
					cell.imageView.setImageResource(R.drawable.teti);
				}
			}
			actionText = process.docSwType;
			if (TextUtils.isEmpty(actionText)) {
				actionText = process.docType;
			}
			cell.actionLabel.setText(actionText);
			cell.textLabel.setText(process.docTitle);
			cell.timeLabel.setText("办文编号: " + process.number);
		} else if (entity instanceof ToReadEntity) {
			ToReadEntity toRead = (ToReadEntity) entity;
			// To-read and read rows get only the direction icon; their docLevel is never
			// consulted.
			if (null == toRead.docType) {
				cell.imageView.setVisibility(View.GONE);
				cell.actionLabel.setVisibility(View.GONE);
			} else {
				if(toRead.docType.equals("发文")){
					cell.imageView.setImageResource(R.drawable.outgoing);
					cell.actionLabel.setBackgroundResource(R.drawable.green_block);
				}else{
					cell.imageView.setImageResource(R.drawable.incoming);
					cell.actionLabel.setBackgroundResource(R.drawable.blue_block);
				}
			}
			actionText = toRead.docSwType;
			if (TextUtils.isEmpty(actionText)) {
				actionText = toRead.docType;
			}
			cell.actionLabel.setText(actionText);
			cell.textLabel.setText(toRead.docTitle);
			cell.timeLabel.setText("办文编号: " + toRead.number);
		} else if (entity instanceof ReadEntity) {
			ReadEntity read = (ReadEntity) entity;
			if (null == read.docType) {
				cell.imageView.setVisibility(View.GONE);
				cell.actionLabel.setVisibility(View.GONE);
			} else {
				if(read.docType.equals("发文")){
					cell.imageView.setImageResource(R.drawable.outgoing);
					cell.actionLabel.setBackgroundResource(R.drawable.green_block);
				}else{
					cell.imageView.setImageResource(R.drawable.incoming);
					cell.actionLabel.setBackgroundResource(R.drawable.blue_block);
				}
			}
			actionText = read.docSwType;
			if (TextUtils.isEmpty(actionText)) {
				actionText = read.docType;
			}
			cell.actionLabel.setText(actionText);
			cell.textLabel.setText(read.docTitle);
			cell.timeLabel.setText("办文编号: " + read.number);
		} else if (entity instanceof DocEntity) {
			DocEntity doc = (DocEntity) entity;

			if (null == doc.docType) {
				cell.imageView.setVisibility(View.GONE);
				cell.actionLabel.setVisibility(View.GONE);
			} else {
				if (doc.docType.equals("发文")) {
					cell.imageView.setImageResource(R.drawable.outgoing);
					cell.actionLabel.setBackgroundResource(R.drawable.green_block);
				} else {
					cell.imageView.setImageResource(R.drawable.incoming);
					cell.actionLabel.setBackgroundResource(R.drawable.blue_block);
				}
				// DocEntity reads docType before docLevel, so docLevel may be null here.
				if ("加急".equals(doc.docLevel)) {
					cell.imageView.setImageResource(R.drawable.jiaji);
				} else if ("特急".equals(doc.docLevel)) {
					cell.imageView.setImageResource(R.drawable.teji);
				} else if ("特提".equals(doc.docLevel)) {
					cell.imageView.setImageResource(R.drawable.teti);
				}
			}
			actionText = doc.docSwType;
			if (TextUtils.isEmpty(actionText)) {
				actionText = doc.docType;
			}
			cell.actionLabel.setText(actionText);
			cell.textLabel.setText(doc.docTitle);
			cell.timeLabel.setText("办文编号: " + doc.number);
		}

		// When a view was passed in for recycling, the same view is returned, so the list reuses
		// it.
		return convertView;
	}
}
