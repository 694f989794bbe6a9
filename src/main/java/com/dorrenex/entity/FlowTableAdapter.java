/*
 * Shows a list of FlowEntity objects, one row each, with a 1-based step number and the entity's
 * sender, processor, status, send time and handle time in six text views. The adapter keeps the
 * list it is given rather than a copy, so the rows reflect that list's contents whenever the list
 * view asks again.
 */
package com.dorrenex.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrenex.mobileoa.R;

import java.util.List;

public class FlowTableAdapter extends BaseAdapter {
    /**
     * View holder kept as each row view's tag, so rebinding skips findViewById.
     */
    static final class TableCell {
        TextView stepLabel;
        TextView senderLabel;
        TextView receiverLabel;
        TextView statusLabel;
        TextView sendTimeLabel;
        TextView processTimeLabel;
    }
    private Context mContext;
    private List<FlowEntity> mList;

    public FlowTableAdapter(Context context, List<FlowEntity> data) {
        mContext = context;
        mList = data;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TableCell cell;
        FlowEntity entity = mList.get(position);
        // All rows share one layout, so any recycled view can be reused with its stored holder.
        if (convertView == null) {
            cell = new TableCell();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.flow_item_list,  null);
            cell.stepLabel = (TextView)convertView.findViewById(R.id.stepTv);
            cell.senderLabel = (TextView)convertView.findViewById(R.id.senderTv);
            cell.receiverLabel = (TextView)convertView.findViewById(R.id.receiverTv);
            cell.statusLabel = (TextView)convertView.findViewById(R.id.statusTv);
            // Send time goes to recTimeTv and handle time to proTimeTv.
            cell.sendTimeLabel = (TextView)convertView.findViewById(R.id.recTimeTv);
            cell.processTimeLabel = (TextView)convertView.findViewById(R.id.proTimeTv);
            convertView.setTag(cell);
        } else {
            cell = (TableCell)convertView.getTag();
        }
        // Step numbers count from 1: position 0 shows "1".
        cell.stepLabel.setText(String.valueOf(position + 1));
        cell.senderLabel.setText(entity.docSender);
        cell.receiverLabel.setText(entity.docProcessor);
        cell.statusLabel.setText(entity.docStatus);
        // Both times arrive already cut at the dot by FlowEntity.
        cell.sendTimeLabel.setText(entity.docSendTime);
        cell.processTimeLabel.setText(entity.docHandleTime);

        return convertView;
    }
}
