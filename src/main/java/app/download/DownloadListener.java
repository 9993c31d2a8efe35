/*
 * Callbacks that a transfer reports under its task key: start, percent progress, then success or
 * error with a message.
 */
package app.download;

/**
 * 下载部分放到子线程执行，回调方法需要切换到主线程
 */
public interface DownloadListener {

    public void onSuccess(String taskKey, String result);

    public void onError(String taskKey, String result);

    public void onProgress(String taskKey, int percent);

    public void onStart(String taskKey);
}
