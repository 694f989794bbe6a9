/*
 * Holds seven string fields of a notice entry, read from a JSON object by key, with a getter and a
 * setter for each. Setters replace values without any checks.
 */
package com.dorrenex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeEntity extends BaseEntity {
    private String docId;
    private String accId;

    private String docTitle;

    private String docAction;

    private String docType;

    private String docCreateTime;

    private String docCreateUserName;

    /**
     * Keys are read in the order shown, not in field order. The first missing key throws and the
     * exception is only printed, so later fields stay null: a missing docId also leaves accId,
     * docType and docAction null.
     */
    public NoticeEntity(JSONObject json) {
        try {
            this.docTitle = json.getString("docTitle");
            this.docCreateTime = json.getString("docCreateTime");
            this.docCreateUserName = json.getString("docCreateUserName");
            this.docId = json.getString("docId");
            this.accId = json.getString("accId");
            this.docType = json.getString("docType");
            this.docAction = json.getString("docAction");
        } catch (JSONException e) {
             e.printStackTrace();
        }
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getDocTitle() {
        return docTitle;
    }

    public void setDocTitle(String docTitle) {
        this.docTitle = docTitle;
    }

    public String getDocAction() {
        return docAction;
    }

    public void setDocAction(String docAction) {
        this.docAction = docAction;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public String getDocCreateUserName() {
        return docCreateUserName;
    }

    public void setDocCreateUserName(String docCreateUserName) {
        this.docCreateUserName = docCreateUserName;
    }
}
