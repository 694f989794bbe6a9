/*
 * Holds the page number and size for a notice list request, both zero until set, and the list
 * type, which has no setter and so keeps TabType.ALREADY_RECEIVER_NOTICE.
 */
package com.dorrenex.entity;

import com.dorrenex.common.TabType;

/**
 * Paging of the notice list. type starts at the received-notices list.
 */
public class PageBean {
    private int pageNo;
    private int pageSize;
    private int type = TabType.ALREADY_RECEIVER_NOTICE;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getType() {
        return type;
    }
}
