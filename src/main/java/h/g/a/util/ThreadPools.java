/*
 * Holds a shared thread pool built once when the class loads, from static size, keep-alive and
 * queue settings. The execute method does not touch that pool in the shown code; it hands the
 * Runnable to Utils.rL in an Object array with two fixed numbers.
 */
package h.g.a.util;

import com.netease.nis.sdkwrapper.Utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {
  
    public static int CORE_POOL_SIZE = 2; //核心池的大小（即线程池中的线程数目大于这个参数时，提交的任务会被放进任务缓存队列）
    /**
     * With two core threads, a queue of three and five threads at most, tasks 1–2 start core
     * threads, 3–5 wait in the queue, and 6–8 add threads; by default a ninth concurrent task is
     * rejected with RejectedExecutionException.
     */
    public static int MAX_POOL_SIZE = 5;  //线程池最大能容忍的线程数
    /**
     * The executor pairs this with TimeUnit.SECONDS, so idle extra threads live 5000 seconds.
     */
    public static int KEEP_ALIVE_TIME = 5000; //线程存活时间
    //阻塞队列，存放Runable的队列
    public static BlockingQueue workQueue = new ArrayBlockingQueue(3); //设置队列的长度
    //线程工厂，主要来创建线程
    public static ThreadFactory threadFactory = new ThreadFactory(){
        // Starts at zero, so the first thread is named "myThreadPool thread:0".
        public final AtomicInteger threadCount = new AtomicInteger();
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r,"myThreadPool thread:"+threadCount.getAndIncrement());
            //给线程设置名称：myThreadPool thread（通过原子性递增）
        }
    };
    
    //创建线程池
    public static ThreadPoolExecutor executor = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
            TimeUnit.SECONDS, workQueue, threadFactory);
    
    //外部调用接口，通过加固SDK的包装器执行
    public static void execute(Runnable r) {
        Object[] os = new Object[4];
        os[1] = r;
        os[2] = 137;
        os[3] = 1606976968609L;
        Utils.rL(os);
    }
}
