/*
 * Lays out one document's detail response as a flat list: the title at position 0, one row per
 * docInfo entry, a header, one row per attachment, a second header, then the suggestion rows.
 * getItem maps a position to its value and returns null for the two headers. getView picks the
 * header or detail layout from that value and fills it by section. Attachment rows carry a button
 * whose click passes the file's view URL, its name and whether it already exists under mmoa/ to
 * the DetailItemListener given at construction. Only the first entry of suggestList is shown.
 */
package com.dorrenex.entity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrenex.common.FileUtils;
import com.dorrenex.mobileoa.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * View holder kept as each row view's tag. Header views fill only imageView and textLabel, so
     * a null titleLabel marks a header view when views are reused.
     */
    static final class TableCell {
        ImageView imageView;
        TextView textLabel;
        TextView titleLabel;
        TextView detailLabel;
        Button downloadButton;
    }

    private JSONArray attachJsonArray;
    private JSONArray docInfoJsonArray;
    private JSONObject sugObj;
    private String docTitle;
    private DetailItemListener mItemListener;
    /**
     * Number of keys in the first suggestion object, or 0 when suggestList is empty. It alone sets
     * how many rows follow the second header, though getItem builds text for only five.
     */
    private int sugCount = 0;

    /**
     * Reads the four keys in order. A JSONException stops reading there, leaving that field and
     * the later ones unset, and is only printed. With an empty suggestList, sugObj stays null.
     */
    public DetailAdapter(Context mContext, JSONObject rootObject, DetailItemListener listener) {
        this.mContext = mContext;
        this.mItemListener = listener;
        try {
            attachJsonArray = rootObject.getJSONArray("attachmentList");
            docInfoJsonArray = rootObject.getJSONArray("docInfo");
            docTitle = rootObject.getString("docTitle");
            JSONArray sugArray = rootObject.getJSONArray("suggestList");
            if (sugArray.length() > 0) {
                sugObj = sugArray.getJSONObject(0);
                sugCount = sugObj.length();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getCount() {
        // Example: 3 docInfo entries, 2 attachments and a suggestion with 5 keys give 3 + 2 + 5 +
        // 3 = 13 rows: title 0, docInfo 1 to 3, header 4, attachments 5 and 6, header 7,
        // suggestions 8 to 12.
        return attachJsonArray.length() + docInfoJsonArray.length() + sugCount + 3;
        // 3 --> title + 2 section header
    }

    @Override
    public Object getItem(int position) {
        // Stays null when a docInfo or attachment lookup throws, so that position is then drawn
        // with the header layout.
        Object returnObj = null;
        // Each header follows its section: with 3 docInfo entries and 2 attachments the headers
        // are at 4 and 7.
        if (position != 0 && (position == docInfoJsonArray.length() + 1 || position == docInfoJsonArray.length() + attachJsonArray.length() + 2)) {
            return null;
        } else if (position == 0) {
            return docTitle;
        } else if (position < docInfoJsonArray.length() + 1) {
            try {
                // Positions 1 to n map to docInfo indexes 0 to n-1.
                return docInfoJsonArray.getJSONObject(position - 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (position < docInfoJsonArray.length() + attachJsonArray.length() + 2) {
            try {
                // Skips the title and the first header: with 3 docInfo entries, positions 5 and 6
                // give attachment indexes 0 and 1.
                return attachJsonArray.getJSONObject(position - docInfoJsonArray.length() - 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // suggestionRow is 0 at the first row after the second header.
                int suggestionRow = position - docInfoJsonArray.length() - attachJsonArray.length() - 3;
                // Only suggestionRow 0 to 4 produce text. Further rows, a missing suggestion or a missing
                // key give an empty string.
                if (sugObj != null) {
                    if (suggestionRow == 0) {
                        return sugObj.getString("suggestcontent");
                    } else if (suggestionRow == 1) {
                        return "处理人 : " + sugObj.getString("processor");
                    } else if (suggestionRow == 2) {
                        String processTime = sugObj.getString("processtime ");
                        // A value with exactly one dot keeps only the part before it, so
                        // "10:30:00.0" becomes "10:30:00"; values with no dot or with several dots
                        // are shown whole.
                        String []comps = processTime.split("\\.");
                        if (comps.length == 2) {
                            processTime = comps[0];
                        }
                        return "处理时间 : " + processTime;
                    } else if (suggestionRow == 3) {
                        return "意见类型 : " + sugObj.getString("suggesttype");
                    } else if (suggestionRow == 4) {
                        // 0 reads as personal and any other integer as department. A non-numeric
                        // value makes getInt throw, so the row gets the empty string.
                        int suggestConType = sugObj.getInt("suggestcontentType");
                        if (suggestConType == 0) {
                            return "意见内容类型 : 个人意见";
                        } else {
                            return "意见内容类型 : 部门意见";
                        }
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            returnObj = "";
        }
        return returnObj;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TableCell cell = null;
        Object obj = getItem(position);
        // A view is created when there is none or the recycled one is of the other kind (a header
        // has no title view): the header layout for null items, the detail layout otherwise.
        if (convertView == null || (obj == null) != (((TableCell) convertView.getTag()).titleLabel == null)) {
            cell = new TableCell();
            if (obj != null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.detail_list,  null);
                cell.imageView = (ImageView)convertView.findViewById(R.id.image);
                cell.textLabel = (TextView)convertView.findViewById(R.id.text);
                cell.titleLabel = (TextView)convertView.findViewById(R.id.title);
                cell.detailLabel = (TextView)convertView.findViewById(R.id.detail);
                cell.downloadButton = (Button) convertView.findViewById(R.id.download);
                // The row and whether its file exists are read at the click, as a recycled view
                // may by then show another row.
                cell.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the adapter position set when the row was bound. Subtracting
                        // the title, the docInfo rows and the first header gives the attachment
                        // index, e.g. 6 - 3 - 2 = 1.
                        final int index = (Integer) v.getTag() - docInfoJsonArray.length() - 2;
                        try {
                            JSONObject jobj = attachJsonArray.getJSONObject(index);
                            String docUrl = jobj.getString("fileViewUrl");
                            String docFileName = jobj.getString("fileName");
                            // Uses the app's own FileUtils, the same check that chose the button's
                            // label when the row was bound.
                            boolean isDl = new FileUtils().isFileExist("mmoa/" + docFileName);
                            if (!isDl) {
                                ((Button) v).setText("下载中");
                            }
                            // Called whether or not the file exists; the flag tells the listener
                            // which case applies.
                            mItemListener.onClickDownloadButton(docUrl, docFileName, isDl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                convertView.setTag(cell);
            } else {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.detail_list_header,  null);
                cell.imageView = (ImageView)convertView.findViewById(R.id.image);
                cell.textLabel = (TextView)convertView.findViewById(R.id.text);
                convertView.setTag(cell);
            }
        } else {
            cell = (TableCell)convertView.getTag();
        }

        if (obj != null) {
            // A recycled view may have shown another kind of row: what only some rows set is reset.
            cell.imageView.setVisibility(View.GONE);
            cell.downloadButton.setVisibility(View.GONE);
            cell.detailLabel.setVisibility(View.VISIBLE);
            cell.detailLabel.setText("");
            // Removes the underline that attachment rows add to textLabel.
            cell.textLabel.setPaintFlags(cell.textLabel.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            // Copying detailLabel's colors undoes the blue that attachment rows give textLabel.
            cell.textLabel.setTextColor(cell.detailLabel.getTextColors());
            // The title row shows only titleLabel and hides every other view of the detail layout.
            if (position == 0 && obj instanceof String && obj.equals(docTitle)) {
                cell.titleLabel.setVisibility(View.VISIBLE);
                cell.titleLabel.setText((String)obj);
                cell.textLabel.setVisibility(View.GONE);
                cell.detailLabel.setVisibility(View.GONE);
                cell.imageView.setVisibility(View.GONE);
                cell.downloadButton.setVisibility(View.GONE);
            } else if (position < docInfoJsonArray.length() + 1 && obj instanceof JSONObject){
                cell.titleLabel.setVisibility(View.GONE);
                cell.textLabel.setVisibility(View.VISIBLE);
                JSONObject json = (JSONObject)obj;
                try {
                    String label = json.getString("label");
                    cell.textLabel.setText(label + " : ");
                    boolean isTime = false;
                    String value = json.getString("value");
                    // A value with exactly one dot is cut at it only when the label contains 时间 or
                    // 期限. For example, "10:30:00.0" under such a label shows "10:30:00", while
                    // "3.5" under any other label is kept.
                    String []comps = value.split("\\.");
                    if(comps.length == 2) {
                        isTime = label.toLowerCase().contains("时间".toLowerCase());
                        if (isTime) {
                            value = comps[0];
                        } else if (label.toLowerCase().contains(("期限").toLowerCase())) {
                            value = comps[0];
                        }
                    }
                    cell.detailLabel.setText(value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (position < docInfoJsonArray.length() + attachJsonArray.length() + 2 && obj instanceof JSONObject) {
                cell.titleLabel.setVisibility(View.GONE);
                cell.textLabel.setVisibility(View.VISIBLE);
                cell.imageView.setVisibility(View.VISIBLE);
                cell.downloadButton.setVisibility(View.VISIBLE);
                // The click listener reads this position to find the attachment.
                cell.downloadButton.setTag(position);
                JSONObject json = (JSONObject)obj;
                try {
                    cell.textLabel.setPaintFlags(cell.textLabel.getPaintFlags() |
                            Paint.UNDERLINE_TEXT_FLAG);
                    String docFileName = json.getString("fileName");
                    // The label is 查看 when the file already exists under mmoa/, else 下载.
                    cell.downloadButton.setText(new FileUtils().isFileExist("mmoa/" + docFileName) ? "查看" : "下载");
                    // The icon is chosen from the extension only when the name has exactly one
                    // dot; "a.b.pdf" or a name without a dot sets no background here. Matching is
                    // case-sensitive, so "PDF" gets the other icon.
                    String []comps = docFileName.split("\\.");
                    if (comps.length == 2) {
                        String type = comps[1];
                        if (type.equals("doc") || type.equals("docx")) {
                            cell.imageView.setBackgroundResource(R.drawable.doc);
                        } else if (type.equals("pdf")) {
                            cell.imageView.setBackgroundResource(R.drawable.pdf);
                        } else if (type.equals("png")) {
                            cell.imageView.setBackgroundResource(R.drawable.pic);
                        } else if (type.equals("jpg") || type.equals("jpeg")) {
                            cell.imageView.setBackgroundResource(R.drawable.pic);
                        } else if (type.equals("txt")) {
                            cell.imageView.setBackgroundResource(R.drawable.txt);
                        } else if (type.equals("xlsx") || type.equals("xls")) {
                            cell.imageView.setBackgroundResource(R.drawable.xls);
                        } else if (type.equals("ppt") || type.equals("pptx")) {
                            cell.imageView.setBackgroundResource(R.drawable.ppt);
                        } else {
                            cell.imageView.setBackgroundResource(R.drawable.other);
                        }

                    }
                    cell.textLabel.setText(docFileName);
                    cell.textLabel.setTextColor(Color.parseColor("#008ed3"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The remaining rows are the suggestion strings from getItem, empty ones included,
                // shown in textLabel with detailLabel left visible and empty.
                cell.titleLabel.setVisibility(View.GONE);
                cell.textLabel.setVisibility(View.VISIBLE);
                cell.textLabel.setText((String)obj);
            }
        } else {
            // Only the two header positions get text and an icon: the 正文附件 header first, then
            // 审核意见.
            if (position == docInfoJsonArray.length() + 1) {
                cell.textLabel.setText("正文附件");
                cell.imageView.setBackgroundResource(R.drawable.attach_icon);

            } else if (position == docInfoJsonArray.length() + attachJsonArray.length() + 2) {
                cell.textLabel.setText("审核意见");
                cell.imageView.setBackgroundResource(R.drawable.review);

            }
        }

        return convertView;
    }
    /**
     * Receives an attachment's fileViewUrl, its fileName and whether the file already exists under
     * mmoa/ when the attachment's button is clicked.
     */
    public interface DetailItemListener {
        void onClickDownloadButton(String downloadUrl, String name, boolean dlOrNot);
    }
}
