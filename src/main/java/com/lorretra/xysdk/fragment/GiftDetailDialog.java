/*
 * A dialog that shows one gift's details and claims it. newInstance stores the texts and gift id
 * in the arguments and shows the dialog at once. onCreateView fills the text views from those
 * arguments and wires the claim and close buttons. Claiming disables the button and calls
 * ApiClient.receiveGift. Then, on the UI thread, it either shows the code and passes it to the
 * listener, or re-enables the button and shows a tip. The listener is read only when a claim
 * succeeds, so setting it after newInstance returns is enough.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretra.xysdk.bean.GiftCodeBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.format.TipsHelper;
import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * 礼包详情: shows a gift and claims it. newInstance shows the dialog; the claimed code goes to the
 * OnBtnClickListener.
 */
public class GiftDetailDialog extends DialogFragment {
    private OnBtnClickListener listener;
    private TextView codeView;
    private TextView receiveButton;

    /**
     * Shows the dialog through the activity's support FragmentManager, tagged with the class's
     * simple name, and returns it so the caller can attach a listener.
     */
    public static GiftDetailDialog newInstance(FragmentActivity activity, String name, String giftId, String gameName,
                                               String validity, String content, String method, String from) {
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("giftId", giftId);
        args.putString("gameName", gameName);
        args.putString("validity", validity);
        args.putString("content", content);
        args.putString("method", method);
        GiftDetailDialog dialog = new GiftDetailDialog();
        dialog.setArguments(args);
        // STYLE_NO_TITLE removes the dialog's title area; theme 0 keeps the default theme for that
        // style.
        dialog.setStyle(STYLE_NO_TITLE, 0);
        dialog.show(activity.getSupportFragmentManager(), GiftDetailDialog.class.getSimpleName());
        return dialog;
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayId(getContext(), "xy_dialog_gift_detail"), container, false);
        // Each text is read by its key from the arguments that newInstance filled.
        Bundle args = getArguments();
        setText(view, "tv_name", args.getString("name"));
        setText(view, "tv_game_name", args.getString("gameName"));
        setText(view, "tv_validity", args.getString("validity"));
        setText(view, "tv_content", args.getString("content"));
        setText(view, "tv_method", args.getString("method"));
        codeView = view.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_code"));
        receiveButton = view.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_receive"));
        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gift id is read from the arguments at tap time rather than captured in a
                // field.
                receiveGift(getArguments().getString("giftId"));
            }
        });
        view.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Looks up the view by resource name and casts it, so each id passed in must name a TextView
     * in the dialog's layout.
     */
    private void setText(View view, String id, String text) {
        ((TextView) view.findViewById(ResourceUtils.getWidgetId(getContext(), id))).setText(text);
    }

    private void receiveGift(String giftId) {
        // The button is disabled first so that repeated taps cannot send more claims while one is
        // in flight.
        receiveButton.setEnabled(false);
        ApiClient.receiveGift(giftId, new ResultCallback<GiftCodeBean>() {
            @Override
            public void onSuccess(final GiftCodeBean result) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // rc 0 hands back the code; the gift stays claimed, so the button stays off.
                        if (result.getRc() == 0) {
                            // The code view shows the prefix text followed by the code, and the
                            // button is relabelled as received.
                            codeView.setText(FormatUtils.getString(codeView.getContext(), "xy_prefix_gift_code") + result.getCode());
                            receiveButton.setText(FormatUtils.getString(codeView.getContext(), "xy_btn_received"));
                            if (listener != null) {
                                listener.onBtnClick(result.getCode());
                            }
                        } else {
                            // A nonzero rc counts as a refused claim: a tip is shown and the
                            // button is enabled for another try.
                            TipsHelper.showCenterTipsById(codeView.getContext(), "xy_tips_gift_receive_error");
                            receiveButton.setEnabled(true);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the request itself fails, a network tip is shown and the button is
                        // enabled again.
                        TipsHelper.showNetworkConnectError(codeView.getContext());
                        receiveButton.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Receives the code of a successful claim, and is called only when rc is 0.
     */
    public interface OnBtnClickListener {
        void onBtnClick(String code);
    }
}
