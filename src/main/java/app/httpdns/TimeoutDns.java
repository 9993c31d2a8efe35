/*
 * Gives OkHttp a time-limited version of the system DNS resolver. lookup runs Dns.SYSTEM.lookup as
 * a FutureTask on TaskExecutor and waits up to timeoutMs for its result.
 */
package app.httpdns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import app.executor.TaskExecutor;

import okhttp3.Dns;

import tv.athena.klog.api.KLog;

/**
 * httpdns的超时工具dns
 */
public class TimeoutDns implements Dns {
    /**
     * Longest wait in milliseconds for each lookup.
     */
    public long timeoutMs;

    public TimeoutDns(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        try {
            FutureTask<List<InetAddress>> dnsTask = new FutureTask<>(() -> Dns.SYSTEM.lookup(hostname));
            // schedule the system lookup without delay and wait at most timeoutMs for it
            TaskExecutor.execute(dnsTask, 0L, 5);
            return dnsTask.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            KLog.e("TimerDns", "System DNS Exception: ", e);
            throw new UnknownHostException(hostname);
        }
    }
}
