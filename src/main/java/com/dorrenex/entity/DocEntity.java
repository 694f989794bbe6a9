/*
 * Copies nine fields of a document entry from a JSON object by key, each as a string, since
 * getString also turns numbers into text. Keys are read in order; the first missing one throws,
 * the exception is printed, and that field and every one read after it stay null.
 */
package com.dorrenex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class DocEntity extends BaseEntity {
    public String docId;
    public String accId;
    public String number;
    public String docTitle;
    public String docType;
    public String docLevel;
    public String docNumber;
    public String docCreateTime;
    public String docSwType;

    public DocEntity(JSONObject json) {
        try {
            this.docId = json.getString("docId");
            this.accId = json.getString("accId");
            this.number = json.getString("number");
            this.docTitle = json.getString("docTitle");
            this.docNumber = json.getString("docNumber");
            this.docType = json.getString("docType");
            this.docLevel = json.getString("docLevel");
            this.docCreateTime = json.getString("docCreateTime");
            this.docSwType = json.getString("docSwType");
        } catch (JSONException e) {
             e.printStackTrace();
        }
    }

}
