/*
 * Gson shape of the presentcoupons reply: each entry pairs a CouponBaseBean with an int count,
 * read as given.
 */
package com.lorretra.xysdk.bean;

import java.util.List;

public class CouponPresenterInfo {
    private List<CouponPresenterInfo.Info> presenttickets;

    public List<CouponPresenterInfo.Info> getPresenttickets() {
        return presenttickets;
    }

    public static class Info {
        private int count;
        private CouponBaseBean ticket;

        public int getCount() {
            return count;
        }
        public CouponBaseBean getTicket() {
            return ticket;
        }
    }
}
