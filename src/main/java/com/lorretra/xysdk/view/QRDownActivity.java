/*
 * Shows a QR code that links to the current game's app page. On each resume, onResume starts a
 * loading spinner through the handler (what 4) and runs a background request for the app info by
 * appid. The thread hands the raw response back to the main-thread handler as what 0, or as what 1
 * when the request returns null. The handler stops the spinner (what 5) and parses the apk array.
 * It then encodes a URL built from the app id into a QR bitmap and loads the icon into the
 * overlay. When parsing or encoding fails it shows an error drawable instead. The back key and the
 * close area both report a click and then finish.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.HttpUtils;
import com.lorretra.xysdk.tools.QRCodeUtils;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QRDownActivity extends Activity {
    private String appId = "";
    private String iconUrl = "";
    private String parentName;
    private Animation loadingAnimation;
    private ImageLoaderManager imageLoader;
    private LinearLayout closeLayout;
    private LinearLayout qrIconLayout;
    private LinearLayout loadingLayout;
    private ImageView qrIconView;
    private ImageView qrCodeView;
    private ImageView loadingImage;


    /**
     * Created on the main thread, so every message is handled there; views are only changed from
     * here after init. Codes used: 0 carries the response text in obj, 1 means the request failed,
     * 4 starts the spinner and 5 stops it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //加载信息
                case 0:
                    // Queues the stop rather than doing it inline, so the spinner is hidden in a
                    // later pass after this message's work is done.
                    handler.sendEmptyMessage(5);
                    //加载二维码
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        JSONArray arrays = jsonObject.getJSONArray("apk");
                        // Each pass overwrites iconUrl and appId, so with several entries in the
                        // apk array the last one decides what is shown.
                        for (int i = 0; i < arrays.length(); i++)
                        {
                            JSONObject data = (JSONObject) arrays.opt(i);
                            iconUrl = data.optString("iconUrl");
                            appId = data.optString("id");

                        }
                        // Example: an id of 42 encodes the page URL ending in apps-42-1.html, with
                        // 500 passed as the size argument.
                        Bitmap qrCode = QRCodeUtils.createQRCode("http://www.appmarket.example/apps-" + appId + "-1.html", 500);
                        // A null bitmap means encoding failed; the error drawable is shown and the
                        // icon overlay is hidden so no icon sits on top of it.
                        if (qrCode == null) {
                            qrCodeView.setBackgroundResource(ResourceUtils.getIdByName(getApplicationContext(), "drawable", "xysdk_qrcode_error"));
                            qrIconLayout.setVisibility(View.GONE);
                        } else {
                            qrCodeView.setImageBitmap(qrCode);
                            imageLoader.displayImage(qrIconView, iconUrl);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing apk array ends here and gets the same error
                        // display as a null QR code.
                        qrCodeView.setBackgroundResource(ResourceUtils.getIdByName(getApplicationContext(), "drawable", "xysdk_qrcode_error"));
                        qrIconLayout.setVisibility(View.GONE);
                    }
                    break;
                //获取信息失败
                case 1:
                    // A null response from the thread gets the same error display as a parse
                    // failure.
                    handler.sendEmptyMessage(5);
                    qrCodeView.setBackgroundResource(ResourceUtils.getIdByName(getApplicationContext(), "drawable", "xysdk_qrcode_error"));
                    qrIconLayout.setVisibility(View.GONE);
                    break;
                //启动动画
                case 4:
                    // Skips loading a new animation while the current one reports it has started,
                    // so repeated what 4 messages do not restart it.
                    if (null == loadingAnimation || (!loadingAnimation.hasStarted())) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                                ResourceUtils.getIdByName(getApplicationContext(), "anim", "xysdk_loading_animation"));
                        loadingImage.startAnimation(loadingAnimation);
                        loadingImage.setVisibility(View.VISIBLE);
                    }
                    break;
                //停止动画
                case 5:
                    // Hides and clears the spinner; this also works if it was never started.
                    loadingImage.setVisibility(View.GONE);
                    loadingImage.clearAnimation();
                    loadingLayout.setVisibility(View.GONE);
                    break;
            }
        }

    };

    /**
     * Shared exit for the close area and the back key: it logs click code 98 under the caller's
     * page name with a -download suffix, then closes.
     */
    private void back() {
        StatisticsReporter.clickStatistics(this, parentName + "-download", "98", "");
        finish();
    }

    /**
     * Started on its own thread from onResume; it reaches the views only by posting messages to
     * the handler.
     */
    Runnable infoRequest = new Runnable() {
        @Override
        public void run() {
            String result = HttpUtils.sendGet(SdkConfig.apiUrl + "action=GetInfoFromAppid&appid=" + SdkConfig.gameParamInfo.getAppid());
            Message message = handler.obtainMessage();
            // A null result is reported as a failed request (what 1); otherwise the text travels
            // in obj with what 0.
            if(result == null) {
                handler.sendEmptyMessage(1);
            } else {
                message.obj = result;
                message.what = 0;
                handler.sendMessage(message);
            }
        }
    };

    /**
     * Must run after setContentView, because every view lookup resolves an id by name from the
     * inflated layout.
     */
    public void init() {
        imageLoader = ImageLoaderManager.getInstance(this);
        closeLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_user_register_out"));
        qrCodeView = (ImageView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_qrcode"));
        qrIconView = (ImageView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_qr_icon"));
        qrIconLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_qr_icon_layout"));
        loadingLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_loading_animation"));
        loadingImage = (ImageView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_loading_image"));

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this dialog-styled activity open when the user taps outside it.
        setFinishOnTouchOutside(false);

        setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xysdk_qr_down"));

        // Names the calling page; back uses it as the prefix of the click statistic.
        parentName = getIntent().getStringExtra("parent");
        //统计用户进入该页面的次数
        StatisticsReporter.detailStatistics(this, "download", parentName);

        init();
    }

    @Override
    protected void onResume() {
        // Shows the spinner before the request starts, so it is visible while the thread waits;
        // every resume fetches again.
        handler.sendEmptyMessage(4);
        new Thread(infoRequest).start();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Queues a stop only when an animation was actually started.
        if (null != loadingAnimation && loadingAnimation.hasStarted()) {
            handler.sendEmptyMessage(5);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here; held-key repeats fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
