/*
 * A plain holder for a user's id, name and phone number, each filled by its setter; the id and
 * name are read back through getters.
 */
package com.dorrenex.entity;

/**
 * A user listed under a department in the recipient tree.
 */
public class User {
    private String userId;
    private String userName;
    private String userPhone;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }
}
