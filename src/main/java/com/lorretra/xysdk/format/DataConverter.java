/*
 * Builds the rows of the welfare list from three server lists. Type 1 is an activity, type 2 a
 * coupon and type 3 a gift. A null list gives an empty list, never null. Fields a kind lacks are
 * passed as null or "".
 */
package com.lorretra.xysdk.format;

import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.bean.WelfareActivityBean;
import com.lorretra.xysdk.bean.WelfareGiftBean;
import com.lorretra.xysdk.bean.WelfareInfoBean;

import java.util.ArrayList;
import java.util.List;

/** Turns activities (type 1), coupons (type 2) and gifts (type 3) into rows of the welfare list. */
public class DataConverter {
    public static List<WelfareInfoBean> WelfareActivity2WelfareBeanInfo(List<WelfareActivityBean.Info> activities) {
        List<WelfareInfoBean> list = new ArrayList<WelfareInfoBean>();
        if (activities != null) {
            for (WelfareActivityBean.Info info : activities) {
                // Activities pass their dates through unchanged and fill the url and method
                // fields.
                list.add(new WelfareInfoBean(1, info.getId(), info.getName(), info.getStartDate(),
                        info.getEndDate(), info.getDesc(), info.getUrl(), info.getMethod(), null, null));
            }
        }
        return list;
    }

    public static List<WelfareInfoBean> CouponsInfo2WelfareBeanInfo(List<CouponBaseBean> coupons) {
        List<WelfareInfoBean> list = new ArrayList<WelfareInfoBean>();
        if (coupons != null) {
            for (CouponBaseBean coupon : coupons) {
                String desc;
                if (CouponBaseBean.CATEGORY_DISCOUNT.equals(coupon.getCategory())) {
                    // A discount rate of 85 gives "8.5折".
                    desc = (coupon.getRate() / 10.0) + "折";
                } else {
                    // The amounts are divided by 100 first: 10000 and 1000 become 100.0 and 10.0
                    // before getUnsignedAmount formats them.
                    desc = "满" + FormatUtils.getUnsignedAmount(coupon.getOveramount() / 100.0)
                            + "减" + FormatUtils.getUnsignedAmount(coupon.getReduceamount() / 100.0);
                }
                // A coupon has no start date, so "" is passed. Only its end date goes through
                // FormatUtils.getDate.
                list.add(new WelfareInfoBean(2, String.valueOf(coupon.getId()), coupon.getName(), "",
                        FormatUtils.getDate(coupon.getEnddate()), desc, null, null, null, null));
            }
        }
        return list;
    }

    public static List<WelfareInfoBean> WelfareGift2WelfareBeanInfo(List<WelfareGiftBean.Info> gifts) {
        List<WelfareInfoBean> list = new ArrayList<WelfareInfoBean>();
        if (gifts != null) {
            for (WelfareGiftBean.Info gift : gifts) {
                // Gifts are the only rows that carry a status and a code, after their content and
                // method.
                list.add(new WelfareInfoBean(3, gift.getGiftId(), gift.getName(), FormatUtils.getDate(gift.getStart_date()),
                        FormatUtils.getDate(gift.getDate()), gift.getContent(), null, gift.getMethod(), gift.getStatus(),
                        gift.getCode()));
            }
        }
        return list;
    }
}
