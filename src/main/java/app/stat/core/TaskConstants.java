package app.stat.core;

/**
 * 任务常量类
 * 定义任务相关的常量值
 */
public class TaskConstants {
    /**
     * 发送模块任务键
     */
    public static final String TASK_KEY = "SEND_MODULE_TASK";
}
