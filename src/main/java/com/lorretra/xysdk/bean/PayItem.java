/*
 * A pay option row built in code, not by Gson: resId, desc and where are fixed at construction,
 * and only checked changes; it starts false.
 */
package com.lorretra.xysdk.bean;

public class PayItem {
    private boolean checked;
    private String desc;
    private int resId;
    private int where;

    public boolean isChecked() {
        return checked;
    }
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    public String getDesc() {
        return desc;
    }
    public int getResId() {
        return resId;
    }
    public PayItem(int resId, String desc, int where) {
        this.resId = resId;
        this.desc = desc;
        this.where = where;
    }
    public int getWhere() {
        return where;
    }
}
