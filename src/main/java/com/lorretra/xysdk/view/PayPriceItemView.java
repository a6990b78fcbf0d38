/*
 * A tappable recharge tier tile that shows the price in yuan, an optional first-charge mark and a
 * rebate percentage, and picks its background from its checked state and rebate mode. Every setter
 * that changes the look calls updateViews, which redraws everything from the fields, so the
 * setters may be called in any order. A click marks the tile checked and then reports its
 * position. Unchecking the other tiles is left to the listener.
 */
package com.lorretra.xysdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * 充值档位项View：显示价格（元）与返利，点击选中后通知监听者
 */
public class PayPriceItemView extends LinearLayout {

    public interface OnPriceCheckedListener {
        void onChecked(int position);
    }

    /**
     * Stays -1 until setPosition is called; the click reports whatever is stored.
     */
    private int position = -1;
    private int price = 0;
    private boolean firstPaid = false;
    private boolean checked = false;
    // 0：节日阶梯返利（橙色）；其他：等级返利（绿色）
    private int rebateMode = 1;
    private float rebate = 0;
    private TextView priceText;
    private TextView rebateText;
    private OnPriceCheckedListener listener;

    public PayPriceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        priceText = new TextView(context);
        priceText.setTextColor(Color.parseColor("#333333"));
        rebateText = new TextView(context);
        addView(priceText);
        addView(rebateText);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tile checks itself before notifying, so the listener already sees it
                // checked. A second tap never unchecks it.
                setChecked(true);
                if (listener != null) {
                    listener.onChecked(position);
                }
            }
        });
        // Draws the default fields, so before any setter runs the tile shows 0元 with the rebate
        // hidden.
        updateViews();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setListener(OnPriceCheckedListener listener) {
        this.listener = listener;
    }

    public void setPrice(int price) {
        this.price = price;
        updateViews();
    }

    public int getPrice() {
        return price;
    }

    public void setFirstPaid(boolean firstPaid) {
        this.firstPaid = firstPaid;
        updateViews();
    }

    public boolean isFirstPaid() {
        return firstPaid;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateViews();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setRebateMode(int mode) {
        this.rebateMode = mode;
        updateViews();
    }

    public void setRebate(float rebate) {
        this.rebate = rebate;
        updateViews();
    }

    private void updateViews() {
        priceText.setText(price + "元" + (firstPaid ? "（首充）" : ""));
        String color = rebateMode == 0 ? "#FF8A00" : "#21B35A";
        rebateText.setTextColor(Color.parseColor(color));
        // The float prints with a decimal: a rebate of 5 shows as "+5.0%".
        rebateText.setText("+" + rebate + "%");
        // INVISIBLE keeps the rebate line's space, so the tile's height does not change with the
        // rebate.
        rebateText.setVisibility(rebate > 0 ? View.VISIBLE : View.INVISIBLE);
        // Unchecked tiles share one background whatever the mode. A checked tile takes orange for
        // mode 0 and green for any other mode.
        String bg = !checked ? "xy_pay_item_bg_shape"
                : (rebateMode == 0 ? "xy_pay_item_orange_bg_shape" : "xy_pay_item_green_bg_shape");
        setBackgroundResource(ResourceUtils.getDrawableId(getContext(), bg));
    }
}
