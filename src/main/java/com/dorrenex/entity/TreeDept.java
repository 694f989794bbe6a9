/*
 * A plain holder for one department: its id, its parent's id, its name and the departments below
 * it. Children are added through the list getChildList returns, as there is no setter for it.
 */
package com.dorrenex.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A department of the getDepts reply; treeParentId is "" for a root. The child list is never null.
 */
public class TreeDept {
    private String treeId;
    private String treeParentId;
    private String deptName;
    private List<TreeDept> childList = new ArrayList<TreeDept>();

    public String getTreeId() {
        return treeId;
    }

    public void setTreeId(String treeId) {
        this.treeId = treeId;
    }

    public String getTreeParentId() {
        return treeParentId;
    }

    public void setTreeParentId(String treeParentId) {
        this.treeParentId = treeParentId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public List<TreeDept> getChildList() {
        return childList;
    }
}
