/*
 * Gson shape of the coupons reply; getCoupons also passes tickets to AppState.
 */
package com.lorretra.xysdk.bean;

import java.util.List;

public class CouponOwnedInfo {
    private List<CouponBaseBean> tickets;

    public List<CouponBaseBean> getTickets() {
        return tickets;
    }
}
