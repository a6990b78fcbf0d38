/*
 * Reuses GiftFragment's page with its own title and request. It fetches coupons with 0 and
 * SdkConfig.couponType, converts the tickets to welfare rows and passes them to show, or passes
 * the failure code to showFailure.
 */
package com.lorretra.xysdk.fragment;

import com.lorretra.xysdk.bean.CouponOwnedInfo;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.DataConverter;

/**
 * 优惠券 page of the older user center: the user's coupons in welfare rows; "check" opens the coupon list.
 */
public class CouponsFragment extends GiftFragment {

    @Override
    protected String titleName() {
        return "xy_title_coupons";
    }

    @Override
    protected void request() {
        ApiClient.getCoupons(0, SdkConfig.couponType, new ResultCallback<CouponOwnedInfo>() {
            @Override
            public void onSuccess(CouponOwnedInfo result) {
                show(DataConverter.CouponsInfo2WelfareBeanInfo(result.getTickets()));
            }

            @Override
            public void onFailure(int code, String msg) {
                showFailure(code);
            }
        });
    }
}
