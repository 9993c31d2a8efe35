package app.stat.task;

/**
 * 主线程执行器接口
 * 用于管理主线程的执行和执行器的创建
 */
public interface MainThreadExecutor extends Executor {
    /**
     * 将一个任务post到主线程中执行
     * @param r 要执行的任务
     * @param delayed 延迟时间
     */
    void postToMainThread(Runnable r, long delayed);

    /**
     * 将一个idle任务post到主线程中执行
     * @param run 要执行的idle任务
     */
    void postIdleRunnableToMainThread(Runnable run);

    /**
     * 从主线程中移除指定的任务
     * @param runnable 要移除的任务
     */
    void removeRunnableFromMainThread(Runnable runnable);

    /**
     * 创建一个队列执行器
     * @return 队列执行器实例
     */
    QueueExecutor createAQueueExcuter();

    /**
     * 判断当前线程是否为主线程
     * @return 如果当前线程为主线程，则返回true，否则返回false
     */
    boolean isMainThread();
}
