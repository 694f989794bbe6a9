/*
 * Holds three strings read from a JSON object; a missing key stops reading, leaving that field and
 * later ones null.
 */
package com.dorrenex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaEntity {
    public String areaName;
    public String areaLogo;
    public String areaOa;

    public AreaEntity() {
    }

    public AreaEntity(JSONObject json) {
        try {
            this.areaName = json.getString("areaName");
            this.areaLogo = json.getString("areaLogo");
            this.areaOa = json.getString("areaOa");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
