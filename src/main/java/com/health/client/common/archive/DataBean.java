/*
 * Plain holder for one row of an expandable two-column list. A row is a parent or its child, told
 * apart by type. A parent can point to its child bean and remembers whether it is expanded, so the
 * list can decide from the data alone whether the child row is shown.
 */
package com.health.client.common.archive;

/**
 * A row of the prescription list: a parent (type 0) with its four texts, or the child row (type
 * 1) shown below it while the parent is expanded.
 */
public class DataBean {
    /**
     * ID has only a getter; nothing shown here sets it.
     */
    private String ID;
    private int type;
    private String parentLeftTxt;
    private String parentRightTxt;
    private String childLeftTxt;
    private String childRightTxt;
    private DataBean childBean;
    /**
     * Kept on the bean rather than on a view, so rows rebuilt after recycling keep their expanded
     * state.
     */
    private boolean isExpand;

    public String getID() {
        return ID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getParentLeftTxt() {
        return parentLeftTxt;
    }

    public void setParentLeftTxt(String parentLeftTxt) {
        this.parentLeftTxt = parentLeftTxt;
    }

    public String getParentRightTxt() {
        return parentRightTxt;
    }

    public void setParentRightTxt(String parentRightTxt) {
        this.parentRightTxt = parentRightTxt;
    }

    public String getChildLeftTxt() {
        return childLeftTxt;
    }

    public void setChildLeftTxt(String childLeftTxt) {
        this.childLeftTxt = childLeftTxt;
    }

    public String getChildRightTxt() {
        return childRightTxt;
    }

    public void setChildRightTxt(String childRightTxt) {
        this.childRightTxt = childRightTxt;
    }

    public DataBean getChildBean() {
        return childBean;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }
}
