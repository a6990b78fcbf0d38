/*
 * Runs app downloads in the background, one thread per address. A start intent carrying a
 * DownloadInfo creates a FileDownloader. Its state reports are posted back to the main thread,
 * which shows a toast on success or failure and frees the address. The map of running downloads is
 * only touched on the main thread, so no lock is needed.
 */
package com.lorretra.xysdk.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.tools.DownloadListener;
import com.lorretra.xysdk.tools.FileDownloader;
import com.lorretra.xysdk.view.common.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载服务：收到"com.lorretra.xysdk.startdownload"时用FileDownloader下载intent里的DownloadInfo，
 * 完成或失败时提示。initSDK启动并绑定它(SdkConfig.downloadServiceConnection)，exitSDK解绑并停止它。
 */
public class DownloadService extends Service {
    public static final String ACTION_START_DOWNLOAD = "com.lorretra.xysdk.startdownload";

    /**
     * This is a plain Binder with no methods of its own; it only lets a client bind to the
     * service.
     */
    private final Binder binder = new Binder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Running downloaders keyed by their URL, so the same address is never downloaded twice at
     * once.
     */
    private final Map<String, FileDownloader> downloaders = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Other actions and a null intent are ignored.
        if (intent != null && ACTION_START_DOWNLOAD.equals(intent.getAction())) {
            DownloadInfo info = (DownloadInfo) intent.getSerializableExtra("downloadInfo");
            if (info != null) {
                startDownload(info);
            }
        }
        // If the system kills the service, it is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    private void startDownload(final DownloadInfo info) {
        final String url = info.getDownloadUrl();
        // 同一地址正在下载时不重复下载
        if (downloaders.containsKey(url)) {
            return;
        }
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        final FileDownloader downloader = new FileDownloader(url, fileName, null);
        // The listener is called from the download thread, so the state is handed to mainHandler
        // and handled where the map lives.
        downloader.setListener(new DownloadListener() {
            @Override
            public void listener(final int state, final long speed, final long total, final long contentLen) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadState(info, url, state);
                    }
                });
            }
        });
        // The entry is added before the thread starts, so a second request for the same URL is
        // already refused.
        downloaders.put(url, downloader);
        new Thread(downloader).start();
    }

    private void onDownloadState(DownloadInfo info, String url, int state) {
        // State 3 and state 2 show the finished and failed toasts with the app name. Other states
        // show nothing.
        switch (state) {
            case 3:
                ToastUtils.XYToast(this, String.format(FormatUtils.getString(this, "xy_float_download_finished"), info.getAppName()));
                break;
            case 2:
                ToastUtils.XYToast(this, String.format(FormatUtils.getString(this, "xy_float_download_failed"), info.getAppName()));
                break;
        }
        // 结束(完成、失败、取消)后可重新下载
        if (state != 1) {
            downloaders.remove(url);
        }
    }

    @Override
    public void onDestroy() {
        // Each running download is asked to stop, so none keeps going after the service is gone.
        for (FileDownloader downloader : downloaders.values()) {
            downloader.setUserCancel();
        }
        super.onDestroy();
    }
}
