package com.dorrenex.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorrenex.mobileoa.R;

import java.util.List;

/**
 * One group, the root node (its description, in the given group layout), whose children are the
 * root's child nodes (handler_child_layout). A root with no children list has no child rows.
 */
public class DeptsAndPersonAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private DeptsAndPersonNode mRoot;
    private int mGroupLayout;

    public DeptsAndPersonAdapter(Context context, DeptsAndPersonNode root, int groupLayout) {
        mContext = context;
        mRoot = root;
        mGroupLayout = groupLayout;
    }

    private List<DeptsAndPersonNode> children() {
        return mRoot.getChildren();
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children() == null ? 0 : children().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mRoot;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mGroupLayout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text)).setText(mRoot.getDescription());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.handler_child_layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text)).setText(children().get(childPosition).getDescription());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
