/*
 * A non-cancelable dialog that offers to install the app market. Confirming checks whether the
 * market package is already installed; if it is, a toast is shown, and if not, DownloadService is
 * started with a DownloadInfo describing the APK. While the dialog shows, the big floating window
 * is removed and FloatWindowManager.dialogShowing is true. Dismissing clears the flag and
 * recreates the small floating window. The download and both window calls go through the static
 * SdkConfig.activity and are skipped when it is null.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.download.DownloadInfo;
import com.lorretra.xysdk.download.DownloadService;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.view.common.ToastUtils;

public class DownloadEnsureDialog extends AlertDialog {


    public DownloadEnsureDialog(Context context ) {
        super(context);
        // Removes the default dialog background so only the inflated layout is drawn; since the
        // dialog can't be canceled, only the two buttons close it.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayId(getContext(),"xysdk_download_ensure_dialog"));
        findViewById(ResourceUtils.getWidgetId(getContext(),"xysdk_ensure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons end in dismiss, which also brings back the small floating window.
                downloadMarket();
                dismiss();
            }
        });
        findViewById(ResourceUtils.getWidgetId(getContext(),"xysdk_cancel")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

    }


    /** 下载应用市场 */
    private void downloadMarket(){

        Activity activity = SdkConfig.activity;
        if(activity == null){
            return ;
        }
        boolean installed = SdkConfig.isApkInstalled(activity, "com.lorretra.xymarket");
        if (installed) {
            ToastUtils.XYToast(SdkConfig.activity,"应用商店已安装");
        } else {

            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setAppName("应用商店");
            downloadInfo.setDownloadUrl(SdkConfig.serverUrl + "new_market/apk/app_market.apk");
            downloadInfo.setPackageName("com.lorretra.xymarket");
            // The APK goes to the Download folder on external storage, with a trailing slash, and
            // both sizes start at "0" because nothing has been fetched yet.
            String downloadFile = Environment.getExternalStorageDirectory()+"/Download/";
            downloadInfo.setFilePath(downloadFile);
            downloadInfo.setTotalSize("0");
            downloadInfo.setCurrentSize("0");
            downloadInfo.setIconUrl(SdkConfig.serverUrl + "new_market/img/app_market_icon.png");//市场图标
            downloadInfo.setDownloadFrom("bigview");//下载来源
            Intent intent = new Intent(SdkConfig.activity, DownloadService.class);
            intent.putExtra("downloadInfo", downloadInfo);
            intent.setAction("com.lorretra.xysdk.startdownload");
            SdkConfig.activity.startService(intent);
        }
    }

    @Override
    public void show() {
        Activity activity = SdkConfig.activity;
        if(activity != null) {
            FloatWindowManager.removeBigWindow(activity);
        }
        // The flag is set before super.show() and whether or not SdkConfig.activity exists.
        FloatWindowManager.dialogShowing = true;
        super.show();
    }

    @Override
    public void dismiss() {
        // The dialog closes first, and then the flag is cleared and the small window is recreated.
        super.dismiss();
        FloatWindowManager.dialogShowing = false;
        Activity activity = SdkConfig.activity;
        if(activity!=null){
            FloatWindowManager.createSmallWindow(activity);
        }
    }
}
