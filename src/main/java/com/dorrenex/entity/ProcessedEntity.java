/*
 * Copies ten fields of a processed-document entry from a JSON object by key, each as a string via
 * getString. Reading stops at the first missing key, leaving that field and all later ones null,
 * and the exception is only printed. Beside DocEntity's fields it has docSendTime and docSender
 * but no creation time.
 */
package com.dorrenex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessedEntity extends BaseEntity {
    public String accId;
    public String docSendTime;
    public String docSender;
    public String docId;
    public String docLevel;
    public String docNumber;
    public String docTitle;
    public String docType;
    public String number;
    public String docSwType;

    public ProcessedEntity(JSONObject json) {
        try {
            this.accId = json.getString("accId");
            this.docSendTime = json.getString("docSendTime");
            this.docSender = json.getString("docSender");
            this.docId = json.getString("docId");
            this.docLevel = json.getString("docLevel");
            this.docNumber = json.getString("docNumber");
            this.docTitle = json.getString("docTitle");
            this.docType = json.getString("docType");
            this.number = json.getString("number");
            this.docSwType = json.getString("docSwType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
