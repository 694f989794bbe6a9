/*
 * Reads the logged-in user's details from a JSON object into public fields, which other code reads
 * directly or through the getters. LoginActivity builds one from the login reply and stores it in
 * AppManager, from where FlowActivity takes userId for its requests.
 */
package com.dorrenex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user, from the login reply's data object.
 */
public class UserEntity {
    public String userId;
    public String userName;
    public String name;
    public String position;
    public String mobile;
    public String officeName;
    public String deptName;

    /**
     * Fields are read in order. The first missing key stops parsing, and that field and later ones
     * stay null.
     */
    public UserEntity(JSONObject json) {
        try {
            // getString coerces a number to text, so a numeric userId still arrives as a string;
            // it throws for a missing key, which is what ends the reads.
            this.userId = json.getString("userId");
            this.userName = json.getString("userName");
            this.name = json.getString("name");
            this.position = json.getString("position");
            this.mobile = json.getString("mobile");
            this.officeName = json.getString("officeName");
            this.deptName = json.getString("deptName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOfficeName() {
        return officeName;
    }

    public String getDeptName() {
        return deptName;
    }
}
