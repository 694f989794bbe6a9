/*
 * Builds a to-do document record from one JSON object by copying ten string fields by key in one
 * try block. A missing key stops the copy and leaves the rest null.
 */
package com.dorrenex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class TodoEntity extends BaseEntity {

	public String	accId;			// 账号ID
	public String	docAction;		// 标识
	public String	docDept;		// 部门
	public String	docId;			// 文件ID
	public String	docLevel;		// 官文类型
	public String	docNumber;		// 文号
	public String	docTitle;		// 标题
	public String	docType;		// 类型
	public String	number;			// 序号
	public String	docSwType;		// 交换类型

	public TodoEntity(JSONObject json) {
		try {
			this.accId = json.getString("accId");
			this.docAction = json.getString("docAction");
			this.docDept = json.getString("docDept");
			this.docId = json.getString("docId");
			// docLevel is read before docType, so if docType got a value, docLevel did too. This
			// lets TableAdapter call docLevel.equals without a null check.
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
