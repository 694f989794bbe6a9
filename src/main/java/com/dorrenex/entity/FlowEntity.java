/*
 * Holds one flow step read from a JSON object: status, sender, processor, send time and handle
 * time, all as strings. A missing key stops reading, leaving that field and later ones null.
 */
package com.dorrenex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowEntity extends BaseEntity {
    public String docStatus;
    public String docSender;
    public String docProcessor;
    public String docSendTime;
    public String docHandleTime;

    public FlowEntity(JSONObject json) {
        try {
            this.docStatus = json.getString("docStatus");
            this.docSender = json.getString("docSender");
            this.docProcessor = json.getString("docProcessor");
            String sendTime =  json.getString("docSendTime");
            // A time with exactly one dot keeps only the part before it, e.g. "10:30:00.0" becomes
            // "10:30:00"; other values are kept whole.
            String []comps = sendTime.split("\\.");
            if(comps.length == 2) {
                sendTime = comps[0];
            }
            this.docSendTime = sendTime;
            String handleTime = json.getString("docHandleTime");
            comps = handleTime.split("\\.");
            if(comps.length == 2) {
                handleTime = comps[0];
            }
            this.docSendTime = sendTime;
            this.docHandleTime = handleTime;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
