package app.permission2;

/**
 * 可重试权限请求 一般在 显示系统请求之前调用
 */
public interface Retryable {
    /**
     * 重新请求一遍权限
     */
    void retry();

    /**
     * 取消本次权限请求
     */
    void cancel();
}
