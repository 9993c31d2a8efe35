/*
 * Measures CPU usage by reading jiffy counters from /proc/stat on a per-sampler queue executor.
 * start records a baseline, sample compares a fresh read with it and pushes the percentage to the
 * sink under usp, and report computes usage since boot from one read for the event callback. Every
 * read runs off the caller's thread, and the shared stopped flag lets queued tasks and a read in
 * progress end early.
 */
package app.monitor.controller;

import app.executor.ExecutorHub;
import app.executor.ExecutorHub.ExecutorTask;
import app.stat.task.QueueExecutor;
import app.log.PerfLog;
import app.perf.stat.PerfUtils;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CpuMonitor extends MonitorManager {
	public static final String TAG="CPUController";
	public CpuMonitor(ManagerCallback listener) {
		super("cpu", listener);
	}
	@Override
	public BaseMonitor createMonitor(String type,
			HashMap<String, String> params) {
		return new CpuSampler(type, params);
	}
	public static class CpuSampler extends BaseMonitor{
		public volatile QueueExecutor executor;
		public volatile CpuStats lastStats;
		public CpuSampler(String type, HashMap<String, String> params) {
			super(type, params);
		}
		/**
		 * Created lazily on first use, so start, sample and report of one sampler all queue on the
		 * same executor.
		 */
		private QueueExecutor getExecutor(){
			if (executor==null) {
				executor=ExecutorHub.getInstance().createAQueueExcuter();
			}
			return executor;
		}
		@Override
		public void sample() {
			if(stopped)
				return;
			getExecutor().execute(new ExecutorTask() {
				@Override
				public void run() {
					if(stopped)
						return;
					CpuStats cpuStats = readCpuStats();
					HashMap<String, String> data=null;
					// The baseline is never replaced here, so each sample measures usage since
					// start; with no baseline yet, or a read cut short by stop, the sink receives
					// null data.
					if(lastStats!=null&&cpuStats!=null){
						int percent=-1;
						// Busy delta over total delta: baseline total 1000 idle 800 and now total
						// 1200 idle 900 give (300-200)*100/200 = 50; equal or non-positive totals
						// keep -1 and avoid division by zero.
						if(lastStats.total>0&&cpuStats.total>0&&cpuStats.total!=lastStats.total){
							percent=(int)((cpuStats.total-cpuStats.idle-(lastStats.total-lastStats.idle))*100
									/(cpuStats.total-lastStats.total));
						}
						data=new HashMap<String, String>(5);
						data.put("usp", String.valueOf(percent));
					}
					if(sink!=null&&!stopped)
						sink.onData(name, config, data);
				}
			}, 0);
		}

		@Override
		public void start() {
			stopped=false;
			getExecutor().execute(new ExecutorTask() {
				@Override
				public void run() {
					lastStats = readCpuStats();
				}
			}, 0);
		}

		@Override
		public void report() {
			getExecutor().execute(new ExecutorTask() {
				@Override
				public void run() {
					CpuStats cpuStats = readCpuStats();
					HashMap<String, String> data =null;
					int percent =-1;
					if(cpuStats==null){
						if(eventCallback !=null)
							eventCallback.onReport(name, config, null);
					}else{
						// Usage since boot: total 1000 with idle 750 gives 25; a zero total leaves
						// -1.
						if(cpuStats.total >0)
							percent = (int)((cpuStats.total -cpuStats.idle )*100/cpuStats.total) ;
						data =new HashMap<String, String>(5);
						data.put("usp", String.valueOf(percent));
						if(eventCallback !=null)
							eventCallback.onReport(name, config, data);
					}
				}
			}, 0);
		}
		public CpuStats readCpuStats() {
			BufferedReader cpuReader = null;
		    CpuStats cpuStats=new CpuStats();
		    Pattern cpuPatten=null;
		    // A space followed by digits skips the digits in labels like cpu0, so only the counter
		    // columns are summed.
		    cpuPatten = Pattern.compile(" [0-9]+");
		    try {
		        cpuReader = new BufferedReader(new FileReader("/proc/stat"), 8192);
		        String line = null;
		        while (((line = cpuReader.readLine()) != null)) {
		        	// A stop during the read returns null, which callers treat as no data.
		        	if(stopped){
		        		cpuStats=null;
		        		break;
		        	}
		        	// Both the aggregate cpu line and every per-core line match, so total, idle
		        	// and cpuCount add across all of them.
		        	if(line.toLowerCase().startsWith("cpu")){
		        		cpuStats.cpuCount++;
		        	}else{
		        		continue;
		        	}
		        	Matcher cpuMatcher = cpuPatten.matcher(line);
		        	int index = 0;
		        	while (cpuMatcher.find()) {
		        		try {
		        			long time = Long.parseLong(cpuMatcher.group(0).trim());
		        			cpuStats.total += time;
		        			// the fourth value of a cpu line is the idle time
		        			if(index==3){
		        				cpuStats.idle+=time;
		        			}
		        			index++;
		        		} catch (NumberFormatException e) {
		        			e.printStackTrace();
		        		}
		        	}
		        }
		    } catch (IOException e) {
		    	PerfLog.log(TAG, "get CPU info error:", e);
		    } finally {
		    	try {
		    		if (cpuReader != null) {
		    			cpuReader.close();
		    		}
		    	} catch (IOException e) {
		    		PerfLog.log(TAG, "get CPU info error2:", e);
		    	}
		    }
		    if(PerfUtils.isDebuggable()&&cpuStats!=null)
			    PerfLog.log("CpuController", "totalJiffies:" + cpuStats.total + " totalIdle:"+cpuStats.idle+" cpunum:"+cpuStats.cpuCount);
		    return cpuStats;
		}
		public static class CpuStats{
			/**
			 * Jiffy sums are held in long, as they outgrow an int on long uptimes.
			 */
			public long total;
			public long idle;
			public int cpuCount;
		}
		
	}
}
