/*
 * Downloads a URL to a local file on a worker thread and reports start, percent progress and the
 * outcome to the listener, using the URL as the key. Bytes stream into savePath plus ".temp",
 * which is renamed to savePath only after a complete read that was not canceled. On every path
 * through the try, the finally block removes the task from the manager and starts the next pending
 * one, which frees the slot it held.
 */
package app.download;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * url文件下载
 */
public class FileDownloadTask extends DownloadTask {

    //下载后的本地文件存储的路径名称
    public String savePath;

    public String url;

    public FileDownloadTask(OkHttpClient client, DownloadManager manager,
                            Handler handler,
                            String savePath,
                            String url,
                            boolean postToMainThread,
                            DownloadListener listener) {
        // The URL doubles as taskKey, so two downloads of one URL share a key in DownloadManager
        // even when their save paths differ.
        super(client, manager, handler, url, postToMainThread, listener);

        this.savePath = savePath;
        this.url = url;
    }

    private void deleteFile(File tempFile) {
        if (null != tempFile && tempFile.exists()) {
            tempFile.delete();
        }
    }

    /**
     * Equal when the urls match; a null url throws inside the try, is logged, and the result is
     * false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof FileDownloadTask) {
            try {
                return url.equals(((FileDownloadTask) o).url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void downloadFile(String savePath, String url) {
        InputStream is = null;
        OutputStream os = null;
        Response response = null;
        File tempFile = new File(savePath + ".temp");
        // 如果本地文件已存在，会先删除本地文件
        if (tempFile.exists()) {
            tempFile.delete();
        }

        notifyStart(url);

        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                // A missing or unparsable Content-Length falls back to -1, and no progress is
                // reported then.
                long totalLength = DownloadLog.parseLongOrDefault(response.header("Content-Length", "-1"), -1);
                is = response.body().byteStream();
                int len = 0;
                os = new FileOutputStream(tempFile);
                // 将内容复制到文件
                byte[] buff = new byte[1024 * 8];
                long currentLength = 0; // 当前读取总长度
                int progress = 0; // 百分比
                while ((len = is.read(buff)) > 0) {
                    os.write(buff, 0, len);
                    currentLength += len;
                    //百分比提高的时候才需要通知界面刷新UI,避免频繁刷新
                    int value = (int) (currentLength * 1.0f / totalLength * 100);
                    // value is computed before the length check; with totalLength -1 it is
                    // negative and is dropped. Example: 8192 of 32768 bytes gives 25, reported
                    // once; later reads stay silent until the total crosses to 26.
                    if (totalLength > 0 && value > progress) {
                        progress = (int) (currentLength * 1.0f / totalLength * 100);
                        this.progress = progress;
                        notifyProgress(url, progress);
                    }

                    // Checked after each write, so a cancel takes effect once the current read
                    // returns; the temp file is removed and neither success nor error is reported.
                    if (canceled) {
                        deleteFile(tempFile);
                        break;
                    }
                }

                // On success the listener receives savePath as the result.
                if (!canceled) {
                    // 下载完成，重命名
                    tempFile.renameTo(new File(savePath));

                    notifySuccess(url, savePath);
                }
            } else {
                // Any non-2xx response ends with a fixed failure message, and no file is written.
                notifyError(url, "下载失败");
            }
        } catch (Exception e) {
            DownloadLog.logDebug(e.toString());
            e.printStackTrace();
            // 非中断异常才删除临时文件并回调失败
            if (!(e instanceof InterruptedException)) {
                deleteFile(tempFile);
                notifyError(url, e.getMessage());
            }
        } finally {
            // Each close has its own try, so a failure in one does not skip the others or the
            // manager calls below.
            try {
                if (null != response && null != response.body()) {
                    response.body().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Removing the task before startNextTask frees its runningTasks slot so that the next
            // pending task can take it; this also runs after a cancel or a failure.
            manager.removeTask(this);
            // 启动下个任务
            manager.startNextTask();
        }
    }

    /**
     * Entry point the manager's executor calls on a pool thread.
     */
    @Override
    public void run() {
        downloadFile(savePath, url);
    }
}
