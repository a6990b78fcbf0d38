/*
 * Describes one app download: name, address, package, file path, sizes, icon and source. It is
 * Serializable so it can travel whole in an intent extra. DownloadService reads it from the extra
 * "downloadInfo".
 */
package com.lorretra.xysdk.download;

import java.io.Serializable;

/**
 * The sizes are kept as strings, so nothing here checks or converts them as numbers.
 */
public class DownloadInfo implements Serializable {
    private String appName;
    private String downloadUrl;
    private String packageName;
    private String filePath;
    private String totalSize;
    private String currentSize;
    private String iconUrl;
    private String downloadFrom;

    public String getAppName() {
        return appName;
    }
    /**
     * DownloadService uses this address both as the download key and to derive the file name.
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }
    public void setAppName(String appName) {
        this.appName = appName;
    }
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }
    public void setCurrentSize(String currentSize) {
        this.currentSize = currentSize;
    }
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
    public void setDownloadFrom(String downloadFrom) {
        this.downloadFrom = downloadFrom;
    }
}
