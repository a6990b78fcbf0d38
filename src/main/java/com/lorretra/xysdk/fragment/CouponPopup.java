/*
 * Shows a notice of coupons the user has received, with one TextView per coupon name and an OK
 * button that hides it. The coupons are copied in by newInstance, not passed through arguments, so
 * the fragment loads and refreshes nothing itself.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 获得优惠券的提示框，每张券一行
 */
public class CouponPopup extends BaseFragment {
    private final List<CouponBaseBean> coupons = new ArrayList<>();

    public static CouponPopup newInstance(List<CouponBaseBean> coupons) {
        CouponPopup f = new CouponPopup();
        // The given list is copied into the fragment's own list, so later changes by the caller do
        // not alter the popup.
        f.coupons.addAll(coupons);
        return f;
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_coupon_popup");
    }

    @Override
    protected String logTag() {
        return CouponPopup.class.getName();
    }

    @Override
    protected void initView(View rootView) {
        LinearLayout couponList = rootView.findViewById(ResourceUtils.getWidgetId(context, "ll_coupons"));
        for (CouponBaseBean coupon : coupons) {
            TextView couponText = new TextView(context);
            couponText.setText(coupon.getName());
            couponText.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "xy_float_text_dark")));
            // Padding is in raw pixels: 8 above and 8 below each name.
            couponText.setPadding(0, 8, 0, 8);
            couponList.addView(couponText);
        }
        rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fragmentChangeListener is called without a null check, so it must be set before
                // the button can be tapped.
                fragmentChangeListener.onFragmentHide(CouponPopup.this);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void updateData() {
    }
}
