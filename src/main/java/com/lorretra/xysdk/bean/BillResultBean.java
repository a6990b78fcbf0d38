/*
 * Gson target of the bill reply: a list of order entries, each with id, product name, amount, time
 * and status.
 */
package com.lorretra.xysdk.bean;

import java.util.List;

/**
 * The user's orders (BillFragment).
 */
public class BillResultBean {
    /**
     * getBill only delivers replies whose rc is 0, so rc is 0 in every bean it passes on.
     */
    private int rc;
    private List<BillResultBean.Info> data;

    public int getRc() {
        return rc;
    }
    public List<BillResultBean.Info> getData() {
        return data;
    }

    public static class Info {
        private String orderid;
        private String productname;
        /**
         * amount and time are kept as the server's plain numbers; no unit or conversion is applied
         * here.
         */
        private int amount;
        private long time;
        private int status;

        public String getOrderid() {
            return orderid;
        }
        public String getProductname() {
            return productname;
        }
        public int getAmount() {
            return amount;
        }
        public long getTime() {
            return time;
        }
        public int getStatus() {
            return status;
        }
    }
}
