/*
 * Shows a payment QR code in a dialog and waits for the payment's status. newInstance stores the
 * type, the code and the charge id, and it shows the dialog at once. getParameter reads them,
 * picks an app id and starts PayStatusPoller, which reports back to this object through onSuccess
 * or onTimeout. The close button asks for confirmation, and confirming stops polling, dismisses
 * the dialog and reports failure to the listener. A reported success also stops polling and
 * dismisses the dialog before telling the listener. A timeout only changes the tip text.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.xysdk.callback.PaymentResultListener;
import com.lorretra.xysdk.config.AppState;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.tools.PayStatusPoller;
import com.lorretra.xysdk.tools.QRCodeUtils;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.CommonEnsureDialog;

public class QrCodePayFragment extends BaseDialogFragment implements PayStatusPoller.StatusListener {

  // Title
  private TextView titleView;

  /* 收起按钮 */
  private TextView closeButton;

  /* 二维码图片*/
  private ImageView qrImageView;
  private ImageView appIconView;
  private TextView tipsView;
  /* 支付码 */
  private String payCode;
  /* 支付类型 */
  private int payType;

  /* 二维码支付状态检测 */
  private PayStatusPoller payStatusPoller;

  /**
   * Created on the first close tap and reused afterwards, so repeated taps share one confirmation
   * dialog.
   */
  private CommonEnsureDialog ensureDialog;

  /**
   * Receives onSuccess when the payment completes and onFailure when the user cancels; when it is
   * null the outcome is not passed on.
   */
  private PaymentResultListener listener;


  public static QrCodePayFragment newInstance(FragmentActivity activity, int qrCodePayType,
      String qrCode, String chargeId) {
    Bundle args = new Bundle();
    args.putInt("type", qrCodePayType);
    args.putString("code", qrCode);
    args.putString("charge_id", chargeId);
    QrCodePayFragment fragment = new QrCodePayFragment();
    fragment.setArguments(args);
    // The dialog is shown before the method returns, so callers attach the listener afterwards;
    // this works because the listener is only read later, on cancel or on success.
    fragment.show(activity.getSupportFragmentManager(), "pay_qr_code");
    return fragment;
  }

  public void setListener(PaymentResultListener listener) {
    this.listener = listener;
  }

  @Override
  protected int initWindowWidth() {
    return getPx("xy_frg_pay_qr_code_width");
  }

  @Override
  protected int initWindowHeight() {
    return getPx("xy_frg_pay_qr_code_height");
  }

  @Override
  protected String initModule() {
    return "";
  }

  @Override
  protected View initView() {
    titleView = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_title"));
    closeButton = (TextView) rootView
        .findViewById(ResourceUtils.getWidgetId(getContext(), "btn_close"));
    qrImageView = (ImageView) rootView
        .findViewById(ResourceUtils.getWidgetId(getContext(), "iv_qr_code"));
    appIconView = (ImageView) rootView
        .findViewById(ResourceUtils.getWidgetId(getContext(), "iv_app_icon"));
    tipsView = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_tips"));
    return rootView;
  }

  @Override
  protected int layoutId() {
    return ResourceUtils.getLayId(getContext(), "xy_fragment_pay_qr_code");
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void getParameter(Bundle arguments) {
    payType = arguments.getInt("type");
    payCode = arguments.getString("code");
    String appId;
    // A non-empty custom app id from SdkConfig.paymentInfo wins; a null paymentInfo or an empty id
    // falls back to the app id in gameParamInfo.
    if (SdkConfig.paymentInfo == null || TextUtils.isEmpty(SdkConfig.paymentInfo.getCustomAppId())) {
      appId = SdkConfig.gameParamInfo.getAppid();
    } else {
      appId = SdkConfig.paymentInfo.getCustomAppId();
    }
    payStatusPoller = new PayStatusPoller(arguments.getString("charge_id"), appId);
    payStatusPoller.setListener(this);
    // Polling starts as soon as the arguments are read, before the views are initialised; results
    // come back through this object's onSuccess and onTimeout.
    payStatusPoller.start();
  }

  private void onShowEnsureDialog() {
    if (null == ensureDialog) {
      ensureDialog = new CommonEnsureDialog(getContext());
    }
    // Returning here stops a second tap from showing the dialog again and binding its button a
    // second time.
    if (ensureDialog.isShowing()) {
      return;
    }
    ensureDialog.show();
    ensureDialog.getContentView().setText("是否取消支付？");
    ensureDialog.getEnsureBtn().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ensureDialog.dismiss();
        // Clears the reload flag that RechargeFragment sets to true before paying, then stops
        // polling and closes the dialog before the listener hears of the failure.
        AppState.setReloadBill(false);
        onDismiss();
        if (null != listener ) {
          listener.onFailure();
        }

      }
    });
  }
  @SuppressLint("SetTextI18n")
  @Override
  protected void initData() {
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onShowEnsureDialog();
      }
    });
    int sizeId = ResourceUtils.getDimenId(getContext(), "xy_common_qr_code_size");
    int size = getContext().getResources().getDimensionPixelSize(sizeId);
    // The bitmap is built from the pay code at the pixel size of the dimension
    // xy_common_qr_code_size.
    Bitmap bitmap = QRCodeUtils.createQRCode(payCode,
        size, 2);
    qrImageView.setImageBitmap(bitmap);
    // 2000 and 2001 are the message codes RechargeFragment passes in as the type; each sets its
    // own title, tip and icon, and other values keep the layout's defaults.
    if (2000 == payType) {
      titleView.setText("支付宝扫码支付");
      tipsView.setText(" 支 付 宝 扫 码 付 款 ");
      appIconView.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "xysdk_pay_icon"));
    } else if (2001 == payType) {
      titleView.setText("微信扫码支付");
      tipsView.setText(" 微 信 扫 码 付 款 ");
      appIconView.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "xysdk_wechat_pay"));
    }
  }

  private void onDismiss() {
    // Both ways of closing run through this method, so the poller's stop flag is set whenever this
    // class closes the dialog.
    payStatusPoller.setStopFlag();
    dismiss();

  }

  @Override
  public void onSuccess() {
    // Work is posted to SdkConfig.activity's UI thread because it dismisses the dialog and lets
    // the listener change the screens.
    SdkConfig.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        onDismiss();
        if (null != listener) {
          listener.onSuccess();
        }
      }
    });

  }

  @Override
  public void onTimeout() {
    SdkConfig.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Only the tip text changes; the dialog stays open until the user closes it.
        tipsView.setText("支付超时，请重新下单");
      }
    });
  }
}
