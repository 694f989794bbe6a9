package com.dorrenex.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrenex.mobileoa.R;

import java.util.List;

/**
 * One row per opinion line: each suggestion type followed by its "name意见： text --time" lines. A
 * null list gives no rows.
 */
public class ConditionTableAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mList;

    public ConditionTableAdapter(Context context, List<String> data) {
        mContext = context;
        mList = data;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textLabel;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.condition_item_list, null);
            textLabel = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(textLabel);
        } else {
            textLabel = (TextView) convertView.getTag();
        }
        textLabel.setText(mList.get(position));
        return convertView;
    }
}
