package app.stat.task;

/**
 * 队列执行器接口
 * 继承自Executor接口
 */
public interface QueueExecutor extends Executor {
}
