/*
 * Base for samplers that a manager creates, starts and stops. Each holds its name, its own copy of
 * the parameters in config, a volatile stopped flag that its background tasks check, and three
 * callback slots that subclasses use from start, sample and report. stop raises the flag and tells
 * the sink, which is how a manager learns that a monitor ended.
 */
package app.monitor.controller;

import app.log.PerfLog;
import app.perf.stat.PerfUtils;
import java.util.HashMap;

public abstract class BaseMonitor{
	public final HashMap<String,String> config=new HashMap<String, String>();
	public volatile boolean stopped = false;
	public FinishListener dataCallback;
	public ResultSink sink;
	public ReportListener eventCallback;
	public String name;
	/**
	 * A null or empty params leaves config empty; otherwise the entries are copied, so later
	 * changes to the caller's map do not reach config.
	 */
	public BaseMonitor(String name,HashMap<String, String> params) {
		this.name=name;
		if (params!=null) {
			if (params.size()>0) {
				config.putAll(params);
			}
		}
	}
	public abstract void start();
	public abstract void sample();
	public abstract void report();
	public void stop(){
		stopped=true;
		if(sink!=null)
			sink.onStop(name, config,null);
	}
	public String getParam(String key) {
		return config.get(key);
	}
	public void setSink(ResultSink sink) {
		this.sink = sink;
	}
	public void setEventCallback(ReportListener eventCallback) {
		this.eventCallback = eventCallback;
	}
	public void setDataCallback(FinishListener dataCallback) {
		this.dataCallback = dataCallback;
	}
	public void logConfig() {
		if(PerfUtils.isDebuggable()&&config!=null)
			PerfLog.log("mPerfMonitorConfig", "mPerfMonitorConfig:"
					+ config.toString());
	}

	public interface ReportListener{
		void onReport(String type,HashMap<String, String> params,HashMap<String, String> result);
	}
	public interface ResultSink{
		void onData(String type,HashMap<String, String> params,HashMap<String, String> result);
		void onStop(String type,HashMap<String, String> params,HashMap<String, String> result);
	}
	public interface FinishListener{
		void onFinished(String type,HashMap<String, String> params,HashMap<String, String> result);
	}
}
