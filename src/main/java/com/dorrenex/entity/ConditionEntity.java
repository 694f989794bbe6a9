/*
 * Copies five strings from a JSON object by key; getString also turns numbers into text. A missing
 * key stops reading, leaving that field and later ones null, and the exception is only printed.
 */
package com.dorrenex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ConditionEntity extends BaseEntity {
    public String suggestContent;
    public String suggestContentType;
    public String suggestType;
    public String processor;
    public String processTime;

    public ConditionEntity(JSONObject json) {
        try {
            this.suggestContent = json.getString("suggestcontent");
            this.suggestContentType = json.getString("suggestcontentType");
            this.suggestType = json.getString("suggesttype");
            this.processor = json.getString("processor");
            this.processTime = json.getString("processtime ");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
