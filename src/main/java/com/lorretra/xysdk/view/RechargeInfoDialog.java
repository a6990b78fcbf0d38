/*
 * Builds the recharge explanation from fixed exchange-rate and amount-range lines plus one line
 * per rebate rule in AppState.rebateRules, shows it, and closes on the close button.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.config.AppState;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.Map;

/**
 * 充值说明（以对话框样式显示的Activity）：兑换比例、金额范围与当前的充值返利规则
 */
public class RechargeInfoDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayId(this, "xysdk_recharge_info"));
        StringBuilder text = new StringBuilder("1元=1逍遥币\n充值金额为1~20000元");
        // With no rules, only the fixed lines are shown.
        if (AppState.rebateRules != null) {
            for (Map<String, String> rule : AppState.rebateRules) {
                // minmoney is read as fen, and integer division by 100 gives yuan, so "10000"
                // shows as 满100元. A missing or non-numeric value throws NumberFormatException.
                // rebateratio is appended as it is.
                text.append("\n满").append(Integer.parseInt(rule.get("minmoney")) / 100)
                        .append("元返利").append(rule.get("rebateratio")).append("%");
            }
        }
        ((TextView) findViewById(ResourceUtils.getWidgetId(this, "xysdk_recharge_info_text"))).setText(text);
        findViewById(ResourceUtils.getWidgetId(this, "xysdk_recharge_info_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
