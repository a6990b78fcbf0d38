/*
 * A screen that loads the user's stored real name and ID number, shows them with part of the
 * number masked, and submits changed values. onCreate reads the parent id and entry type from the
 * intent, builds the views, then requests the stored info. ApiClient replies through handler,
 * whose message codes drive the display, field locking, error text and navigation. Entry type
 * decides where a successful save leads and whether closing reports 203 to the pay listener. For
 * type 3 it also decides whether the close button is hidden and what onDestroy reports to the
 * login callback.
 */
package com.lorretra.xysdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.callback.TipsCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.tools.AccountManager;
import com.lorretra.xysdk.tools.RechargeCache;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.tools.Validator;
import com.lorretra.xysdk.ui.view.SDKEditView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定或查询身份信息的界面，当已经绑定过，则禁止编辑保存
 */
public class IDActivity extends Activity {

    /**
     * Comes from the "parent" extra. It is used for statistics and is passed on to recharge with
     * "-ID" appended.
     */
    private String parentId;
    /**
     * Defaults to 0 when the intent has no "type" extra. Only values 1, 2 and 3 take special
     * paths.
     */
    private int entryType; //入口的类型
    private HintDialog loadingDialog;   //加载条
    private HintDialog messageDialog; // 提示框
    private ImageView closeImage;  //关闭按钮
    private TextView matchErrorText; //姓名与身份证不匹配提示
    private TextView formatErrorText; // 身份证位数或格式不正确
    private SDKEditView nameEdit; //姓名
    private SDKEditView idCardEdit;//身份证号
    private LinearLayout saveLayout; // 提交按钮
    private Intent intent;
    /**
     * The unmasked number from the server, or empty until loaded. saveIdInfo swaps it back in for
     * the masked text and compares against it to detect an unchanged entry.
     */
    private String originalIdNumber = "";
    private String originalName = "";


    /**
     * The handler is built on the thread that constructs the activity, so ApiClient replies are
     * handled there and may touch the views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //关闭正在加载
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            switch (msg.what) {
                case 3001: { //网络连接失败
                    messageDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25", 1000, new TipsCallback() {
                        @Override
                        public void onTipsFinished() {
                        }
                    });
                }
                break;
                case 3034: { //获取身份信息成功
                    try {
                        String str = (String) msg.obj;
                        // "idcard" holds a JSON string inside the outer object, so it is parsed a
                        // second time. A missing key gives an empty string, which fails to parse
                        // and lands in the catch.
                        JSONObject json = new JSONObject(str);
                        String idCardJson = json.optString("idcard");
                        JSONObject jsonObject = new JSONObject(idCardJson);
                        originalIdNumber = jsonObject.optString("idnumber");
                        originalName = jsonObject.optString("name");

                        // The server may send the literal text "null", so both fields need real
                        // values before anything is filled in.
                        if (!"".equals(originalIdNumber)
                                && !"".equals(originalName)
                                && !("null".equals(originalIdNumber))
                                && !("null".equals(originalName))) {
                            StringBuilder builder = new StringBuilder(originalIdNumber);
                            // A 15-character number masks positions 8 to 11, and any other length
                            // masks 10 to 13. For example, "123456789012345678" becomes
                            // "1234567890****5678".
                            if (builder.length() == 15) {
                                builder.replace(8, 12, "****");
                            } else {
                                builder.replace(10, 14, "****");
                            }
                            nameEdit.setText(originalName);
                            nameEdit.setSelection(nameEdit.getText().length());
                            idCardEdit.setText(builder.toString());
                            // 当返回信息里有身份信息 并且请求匹配的结果
                            int rc = json.optInt("rc");
                            // The mismatch text is shown when rc is 3, and also whenever the
                            // account is not yet verified.
                            if (rc == 3 || !SdkConfig.isVerified()) { //rc 3为姓名与身份证不匹配
                                matchErrorText.setVisibility(View.VISIBLE);
                            }
                            // rc 0 locks both fields, and saveIdInfo then treats the Save button
                            // as a plain close.
                            if (rc == 0) {
                                nameEdit.setEnabled(false);
                                nameEdit.setClearIconVisible(false);
                                idCardEdit.setEnabled(false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 3036: //保存身份信息的结果
                    try {
                        String str = (String) msg.obj;

                        JSONObject json = new JSONObject(str);
                        int rc = json.optInt("rc");
                        if(rc == 0) {
                            // Sets bit 4 in verifyFlags only when needVerifyId is true, leaving
                            // the other bits unchanged.
                            if(SdkConfig.needVerifyId()) {
                                SdkConfig.verifyFlags = SdkConfig.verifyFlags | 4;
                            }
                            if (matchErrorText.getVisibility() != View.INVISIBLE) {// 输入框状态
                                matchErrorText.setVisibility(View.INVISIBLE);
                            }
                            messageDialog.showDialogTimeout(HintDialog.DIALOG_SUCCESS, "\u8eab\u4efd\u4fe1\u606f\u63d0\u4ea4\u6210\u529f", 1000, new TipsCallback() {
                                @Override
                                public void onTipsFinished() {
                                    // Entry type 2 goes back to recharge with "-ID" added to the
                                    // parent id. Type 1 (showPayView) goes on to the pay page. Every
                                    // type finishes this screen.
                                    if (entryType == 2) {// 支付入口
                                        RechargeCache.pending = false;
                                        Intent intent = new Intent(IDActivity.this, RechargeActivity.class);
                                        // The category is copied from the intent this screen was
                                        // started with.
                                        String category = IDActivity.this.intent.getStringExtra("Category");
                                        intent.putExtra("parent", parentId + "-ID");
                                        intent.putExtra("Category", category);
                                        startActivity(intent);
                                    } else if (entryType == 1) {// 账号管理中心
                                        Intent intent = new Intent(IDActivity.this, SdkCenterActivity.class);
                                        intent.putExtra("type", 1);
                                        startActivity(intent);
                                    }
                                    finish();
                                }
                            });

                        }else if(rc == 3){//身份信息不匹配
                            // rc 3 keeps the form open with the mismatch text showing. Any other
                            // non-zero rc does nothing beyond the spinner already closed.
                            if(matchErrorText.getVisibility() != View.VISIBLE){
                                matchErrorText.setVisibility(View.VISIBLE);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3033: //获取身份信息失败
                    messageDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "\u8eab\u4efd\u4fe1\u606f\u83b7\u53d6\u5931\u8d25\uff0c\u672a\u77e5\u9519\u8bef", 1000, new TipsCallback() {
                        @Override
                        public void onTipsFinished() {
                        }
                    });
                    break;
                case 3035: //保存身份信息失败
                    messageDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "\u8eab\u4efd\u4fe1\u606f\u63d0\u4ea4\u5931\u8d25\uff0c\u672a\u77e5\u9519\u8bef", 1000, new TipsCallback() {
                        @Override
                        public void onTipsFinished() {
                        }
                    });
                    break;

            }
        }
    };


    private void back() {
        // Only entry type 1 reports 203 to the pay listener, and every type finishes the screen.
        if (entryType == 1) {
            SdkConfig.payListener.onPayFinished(203);
        }
        finish();
    }

    /**
     * 获取身份信息
     */
    private void getIdInfo() {
        // A center spinner with no timeout stays up until the handler receives the reply.
        loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_CENTER, "");
        ApiClient.getIdInfo(handler);
    }

    private void initView() {
        // The spinner and the message use separate dialogs, so a timed message can appear while
        // the spinner closes.
        loadingDialog = new HintDialog(IDActivity.this, "XYSDKHintDialogTransparent");
        messageDialog = new HintDialog(IDActivity.this, "XYSDKHintDialog");
        closeImage = (ImageView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_close_image"));
        matchErrorText = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_match_error"));
        formatErrorText = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_format_error"));
        nameEdit = (SDKEditView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_id_name"));
        idCardEdit = (SDKEditView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_id_card"));

        saveLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_info_save"));

        // INVISIBLE rather than GONE keeps the space reserved, so the form does not shift when an
        // error appears.
        matchErrorText.setVisibility(View.INVISIBLE);
        formatErrorText.setVisibility(View.INVISIBLE);
        closeImage.setVisibility(View.VISIBLE);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        // 当强制验证未通过，禁止关闭界面
        if (entryType == 3 && SdkConfig.verifyForce() && !SdkConfig.isVerified()) {
            closeImage.setVisibility(View.INVISIBLE);
        }
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveIdInfo();
            }
        });

        idCardEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Deleting while the masked number is shown clears the whole field, so the user
                // retypes the full number rather than editing around the stars. Returning true
                // consumes the key.
                if (keyCode == KeyEvent.KEYCODE_DEL && idCardEdit.getText().toString().contains("*")) {
                    {
                        idCardEdit.setText("");
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * 提交真实姓名与身份证号，已锁定时直接返回，未更改时不提交
     */

    private void saveIdInfo() {
        // Both fields disabled means an rc 0 load locked them, so Save acts as close.
        if (!nameEdit.isEnabled() && !idCardEdit.isEnabled()) {
            // 已经输入姓名身份证的  直接返回
            back();
            return;
        }
        String nameStr = nameEdit.getText().toString().trim(); //获取真实姓名
        // A trimmed name shorter than 2 characters is rejected with a one-second error and no
        // request.
        if (nameStr.length() < 2) { // 不足两位
            messageDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "\u8bf7\u8f93\u5165\u771f\u5b9e\u59d3\u540d", 1000, new TipsCallback() {
                @Override
                public void onTipsFinished() {
                }
            });
            return;
        }
        String idNumberStr = idCardEdit.getText().toString().trim();
        // Masked text of 15 or 18 characters means the number was not edited. The real number is
        // put back so the validator and the comparison below see real digits.
        if ((idNumberStr.length() == 15 || idNumberStr.length() == 18) && idNumberStr.contains("****")) {// 输入未更改
            idNumberStr = originalIdNumber;
        }
        // The format error stops the submit and is cleared only after a number passes validation.
        if (!Validator.isIDCard(idNumberStr)) { // 身份证格式不对
            formatErrorText.setVisibility(View.VISIBLE);// 输入框状态
            return;
        }
        if (formatErrorText.getVisibility() != View.INVISIBLE) {// 输入框状态
            formatErrorText.setVisibility(View.INVISIBLE);
        }
        // The same name and number as loaded show an error instead of sending a request.
        if (nameStr.equals(originalName) && idNumberStr.equals(originalIdNumber)) {// 身份信息未更改
            messageDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "\u4e0e\u539f\u4fe1\u606f\u76f8\u540c", 1000, new TipsCallback() {
                @Override
                public void onTipsFinished() {
                }
            });
            return;
        }
        // The top spinner with text is closed by the handler when the save reply arrives.
        loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "\u6b63\u5728\u63d0\u4ea4\u4e2d");
        ApiClient.saveIdInfo(handler, nameStr, idNumberStr); // 提交新的身份信息
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        intent = getIntent();
        parentId = intent.getStringExtra("parent");
        // entryType is 0 when the extra is absent.
        entryType = intent.getIntExtra("type", 0);
        StatisticsReporter.detailStatistics(this, "ID", parentId);
        setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xysdk_id_activity"));
        initView();
        // The info request comes after initView because the handler writes into the views initView
        // looks up.
        getIdInfo();
    }


    @Override
    public void onDestroy() {
        // Both dialogs are dismissed so their windows are not left open after the activity is
        // destroyed.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (messageDialog != null) {
            messageDialog.dismiss();
        }
        // For entry type 3, the login callback gets 200 when verification is not forced or is
        // already passed. Otherwise auto-login is cleared.
        if (entryType == 3) {
            if (!SdkConfig.verifyForce() || SdkConfig.isVerified()) {
                SdkConfig.onLoginCallback(200);
            } else {
                AccountManager.clearAutoLogin();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means holding the Back key calls back() only once, and returning
        // true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
