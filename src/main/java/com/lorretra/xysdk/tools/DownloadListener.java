/*
 * A single callback through which the downloader reports each state change together with its
 * progress numbers.
 */
package com.lorretra.xysdk.tools;

/**
 * FileDownloader的下载状态回调。
 * state: 1 进度(speed KB/s, total 已下载字节, contentLen 总字节), 2 多次重试后失败, 3 完成, 4 用户取消
 */
public interface DownloadListener {
    void listener(int state, long speed, long total, long contentLen);
}
