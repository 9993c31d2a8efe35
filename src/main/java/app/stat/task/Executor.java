package app.stat.task;

/**
 * 执行器接口
 * 定义了执行器的基本功能，包括任务的执行和移除
 */
public interface Executor {

    /**
     * 执行一个延迟执行的任务
     * @param r 要执行的任务
     * @param delayed 延迟时间
     */
    void execute(Runnable r, long delayed);

    /**
     * 执行一个延迟执行的任务，并指定任务类型
     * @param r 要执行的任务
     * @param delayed 延迟时间
     * @param taskType 任务类型
     */
    void execute(Runnable r,long delayed,int taskType);

    /**
     * 执行一个延迟执行的任务，并附带回调任务
     * @param r 要执行的任务
     * @param callback 回调任务
     * @param delayed 延迟时间
     */
    void execute(Runnable r, Runnable callback, long delayed);

    /**
     * 执行一个延迟执行的任务，并附带回调任务，同时指定任务类型
     * @param r 要执行的任务
     * @param callback 回调任务
     * @param delayed 延迟时间
     * @param taskType 任务类型
     */
    void execute(Runnable r, Runnable callback, long delayed, int taskType);

    /**
     * 移除指定的任务
     * @param r 要移除的任务
     */
    void removeTask(Runnable r);
}
