/*
 * Shows each opinion string as one row, putting it into the text view of the condition_item_list
 * layout through the stock ArrayAdapter.
 */
package com.dorrenex.entity;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.dorrenex.mobileoa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per opinion line: each suggestion type followed by its "name意见： text --time" lines. A
 * null list gives no rows.
 */
public class ConditionTableAdapter extends ArrayAdapter<String> {
    public ConditionTableAdapter(Context context, List<String> data) {
        super(context, R.layout.condition_item_list, R.id.text, data == null ? new ArrayList<String>() : data);
    }
}
