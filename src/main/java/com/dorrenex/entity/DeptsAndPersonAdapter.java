/*
 * Feeds an expandable list from a list of DeptsAndPersonNode roots: the list asks for counts, then
 * inflates or reuses group and child rows, and each row's text view gets its node's description.
 * Group rows use the layout passed to the constructor and child rows a fixed layout; both must
 * contain a TextView with id text. The roots list is held by reference, so later changes to it
 * show once the list redraws.
 */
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
 * One group per root node (its description, in the given group layout), whose children are the
 * root's child nodes (handler_child_layout). A root with no children list has no child rows.
 */
public class DeptsAndPersonAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<DeptsAndPersonNode> mRoots;
    private int mGroupLayout;

    public DeptsAndPersonAdapter(Context context, List<DeptsAndPersonNode> roots, int groupLayout) {
        mContext = context;
        mRoots = roots;
        mGroupLayout = groupLayout;
    }

    /**
     * Shared by the count, item and view methods so each reads the same children list of the root
     * at groupPosition; that list may be null.
     */
    private List<DeptsAndPersonNode> children(int groupPosition) {
        return mRoots.get(groupPosition).getChildren();
    }

    @Override
    public int getGroupCount() {
        return mRoots.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null children list counts as zero rows, so the list asks for no child rows of that
        // group.
        return children(groupPosition) == null ? 0 : children(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mRoots.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and change when rows move, which is why hasStableIds reports
        // false.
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
        // Rows are recycled: a reused view only gets new text, so anything else set on a row would
        // carry over to the next node it shows.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mGroupLayout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text)).setText(mRoots.get(groupPosition).getDescription());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.handler_child_layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text)).setText(children(groupPosition).get(childPosition).getDescription());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
