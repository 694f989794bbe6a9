/*
 * Builds a to-read document record from one JSON object by copying thirteen string fields by key
 * for TableAdapter. As in ReadEntity, the reads share one try block. A missing key ends the copy
 * and leaves that field and all later ones null. The exception is only printed, so the caller
 * still gets an object.
 */
package com.dorrenex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ToReadEntity extends BaseEntity {

	public String	docId;						// 待阅id号
	public String	accId;							// 账号id号
	public String	sourceDocId;			
	public String	sourceAccId;					
	public String	number;
	public String	docTitle;
	public String	docNumber;			
	public String	docSender;
	public String	docSendTime;
	public String	docType;
	public String	docLevel;
	public String	sourceDocType;		
	public String	docSwType;

	public ToReadEntity(JSONObject json) {
		try {

			this.docId = json.getString("docId");
			this.accId = json.getString("accId");
			this.sourceDocId = json.getString("sourceDocId");
			this.sourceAccId = json.getString("sourceAccId");
			this.number = json.getString("number");
			this.docTitle = json.getString("docTitle");
			this.docNumber = json.getString("docNumber");
			this.docSender = json.getString("docSender");
			this.docSendTime = json.getString("docSendTime");
			this.docType = json.getString("docType");
			// docLevel comes after docType here, but TableAdapter never reads docLevel for this
			// type, so a null value there does no harm.
			this.docLevel = json.getString("docLevel");
			this.sourceDocType = json.getString("sourceDocType");
			this.docSwType = json.getString("docSwType");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
