/*
 * Builds a received-document record from one JSON object by copying fourteen string fields, key by
 * key, into public fields that TableAdapter reads to draw a list row. The keys are read in
 * declaration order inside one try block. A JSONException on one key stops the copy there, so that
 * field and every later one stay null while earlier ones keep their values.
 */
package com.dorrenex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadEntity extends BaseEntity {

	public String	docId;							// 收文id号
	public String	accId;							// 账号id号
	public String	sourceDocId;				
	public String	sourceAccId;
	public String	number;							// 序号
	public String	docTitle;						// 收文标题
	public String	docNumber;					// 收文编号
	public String	docSender;					// 来文单位
	public String	docSendTime;				// 来文时间
	public String	docType;						
	public String	docLevel;						// 官文类型
	public String	docReadTime;				// 阅读时间
	public String	sourceDocType;			
	public String	docSwType;					// 交换类型

	public ReadEntity(JSONObject json) {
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
			this.docLevel = json.getString("docLevel");
			this.docReadTime = json.getString("docReadTime");
			this.sourceDocType = json.getString("sourceDocType");
			this.docSwType = json.getString("docSwType");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
