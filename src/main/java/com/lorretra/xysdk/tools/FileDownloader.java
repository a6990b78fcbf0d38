/*
 * Downloads one URL into a file under the external storage Download folder on whichever thread
 * runs it, and reports through DownloadListener. Each attempt in run calls buildDownloadFile to
 * create or truncate the target, then initConnection to open the connection. It then copies the
 * body in 1024-byte reads until end of stream, or until setUserCancel sets the volatile flag from
 * another thread. An IOException closes the streams and starts a fresh attempt from byte zero,
 * with up to seven attempts in all. After the first attempt, filePath holds the full path of the
 * file.
 */
package com.lorretra.xysdk.tools;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader implements Runnable {
    private String url;
    private String filePath;
    private String fileName;
    private volatile long speed;
    private volatile boolean cancelled;
    private int retryCount;
    private DownloadListener listener;

    public FileDownloader(String url, String fileName, DownloadListener listener) {
        this.url = url;
        this.fileName=fileName;
        this.retryCount = 0;
        this.filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"Download"+File.separator;
        this.listener = listener;
        this.cancelled = false;
    }

    private RandomAccessFile buildDownloadFile() throws IOException {
        // after a first attempt filePath already points at the file itself
        File file = filePath.endsWith(File.separator) ? new File(filePath, fileName) : new File(filePath);
        // If the folder cannot be created, the IOException counts as a failed attempt in run.
        if (!file.getParentFile().isDirectory()) {
            if (!file.getParentFile().mkdirs()) {
                throw new IOException("cannot create download folder");
            }
        }

        // An earlier partial file is deleted, so each attempt starts over instead of resuming.
        if(file.exists()){
            file.delete();
        }

        filePath = file.getAbsolutePath();

        return new RandomAccessFile(file, "rwd");
    }

    private void close(final RandomAccessFile randomAccessFile,final InputStream inputStream) {
        // Closing runs on a new thread, so run can retry or return without waiting for it.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (randomAccessFile != null) {
                        randomAccessFile.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        t.start();
    }

    private HttpURLConnection initConnection() throws IOException {
        URL downloadUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) downloadUrl.openConnection();
        // A stall of more than five seconds while connecting or reading throws an IOException,
        // which triggers a retry.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setUseCaches(true);
        return connection;
    }

    /**
     * get download file path
     *
     * @return file path
     */
    public String getFilePath() {
        return filePath;
    }

    // listener codes: 1 progress, 2 failed after retries, 3 finished, 4 cancelled by user
    @Override
    public void run() {
        while (true) {
            RandomAccessFile randomAccessFile = null;
            InputStream inputStream = null;
            try {
                randomAccessFile = buildDownloadFile();
                HttpURLConnection connection = initConnection();
                connection.connect();

                inputStream = connection.getInputStream();
                byte[] buffer = new byte[1024];
                int len;
                long total = 0;
                long last = 0;
                long contentLen = connection.getContentLength();
                long triggerTime = System.currentTimeMillis();
                // The read comes before the cancel check, so after cancellation one more buffer is
                // read but not written.
                while ((len = inputStream.read(buffer)) != -1 && !cancelled) {
                    randomAccessFile.write(buffer, 0, len);
                    total += len;
                    long incrementSize = total - last;
                    if (incrementSize > 1024 * 512) {
                        long currentTime = System.currentTimeMillis();
                        // Bytes since the last report, divided by the elapsed milliseconds and
                        // scaled to KiB per second: 524800 bytes over 500 ms gives
                        // 524800*1000/(500*1024) = 1025. The max with 1 avoids dividing by zero.
                        speed = incrementSize * 1000 / (Math.max(1, currentTime - triggerTime) * 1024);
                        int progress = (int) (total * 100 / contentLen);
                        String progressText = progress+"%";
                        if (listener != null) {
                            listener.listener(1, speed, total, contentLen);
                        }
                        triggerTime = currentTime;
                        last = total;
                    }
                }
                if (cancelled) {
                    if (listener != null) {
                        listener.listener(4,0,0,0);
                    }
                } else {
                    if (listener != null) {
                        listener.listener(3,0,0,0);
                    }
                }
                close(randomAccessFile, inputStream);
                break;
            } catch (IOException e) {
                e.printStackTrace();
                close(randomAccessFile, inputStream);
                // retryCount rises from 0 to 6 across failures, so code 2 is sent on the seventh
                // failed attempt.
                if (retryCount <= 5) {
                    retryCount++;
                } else {
                    if (listener != null) {
                        listener.listener(2,0,0,0);
                    }
                    break;
                }
            }
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * The loop sees the flag at its next read and then reports code 4 instead of 3.
     */
    public void setUserCancel() {
        if (!cancelled) {
            cancelled = true;
        }
    }
}
