/*
 * One coupon as Gson reads it from coupon replies, shared by the owned and presented coupon lists;
 * fields missing from the JSON keep 0 or null.
 */
package com.lorretra.xysdk.bean;

import java.util.List;

public class CouponBaseBean {
    /**
     * Named values for category, which Gson fills with the server's text.
     */
    public static final String CATEGORY_DISCOUNT = "discount";
    public static final String CATEGORY_COUPON = "coupon";

    private int id;
    private String category;
    private int rate;
    private int overamount;
    private int reduceamount;
    private String name;
    private long enddate;
    private String limittype;
    /**
     * apps is a list of objects that each hold one name, so the JSON must be an array of objects
     * with a name key rather than plain strings.
     */
    private List<CouponBaseBean.Name> apps;

    public int getId() {
        return id;
    }
    public String getCategory() {
        return category;
    }
    public int getRate() {
        return rate;
    }
    public int getOveramount() {
        return overamount;
    }
    public int getReduceamount() {
        return reduceamount;
    }
    public String getName() {
        return name;
    }
    public long getEnddate() {
        return enddate;
    }
    public String getLimittype() {
        return limittype;
    }
    public List<CouponBaseBean.Name> getApps() {
        return apps;
    }

    public static class Name {
        private String name;

        public String getName() {
            return name;
        }
    }
}
