/*
 * Keeps the named monitors of one stat type and relays their events to a ManagerCallback, tagged
 * with the manager's name. startMonitor wires a sink that turns monitor data and stops into
 * listener calls; reportMonitor builds a throwaway monitor for a one-off reading; startOverflow
 * keeps a single overflow monitor whose finish callback clears it. Subclasses supply only
 * createMonitor.
 */
package app.monitor.controller;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MonitorManager {
	public ConcurrentHashMap<String, BaseMonitor> monitors=new ConcurrentHashMap<String, BaseMonitor>();
	public BaseMonitor overflowMonitor;
	public String name;
	public ManagerCallback listener;
	public MonitorManager(String name,ManagerCallback listener) {
		this.name=name;
		this.listener=listener;
	}
	public interface ManagerCallback{
		void onStart(String statType,String monitorType,HashMap<String, String> params);
		void onStop(String statType,String monitorType,HashMap<String, String> params);
		void onData(String statType,String monitorType,HashMap<String, String> params,HashMap<String, String> result);
		void onOverflowDone(String statType,HashMap<String, String> params,HashMap<String, String> result);
		void onReport(String statType,String monitorType,HashMap<String, String> params,HashMap<String, String> result);
	}
	public abstract BaseMonitor createMonitor(String type,HashMap<String, String> params);
	
	
	/**
	 * Starting a name already in use first stops the old monitor, which through its sink fires
	 * listener.onStop before the new monitor's onStart.
	 */
	public void startMonitor(String monitorName,HashMap<String, String> params){
		BaseMonitor monitor=monitors.get(monitorName);
		if(monitor!=null){
			monitor.stop();
			monitors.remove(monitorName);
		}
		monitor=createMonitor(monitorName, params);
		// A sink already set by createMonitor is kept; otherwise one is attached before start, so
		// the first data already reaches the listener.
		if (monitor.sink==null) {
			monitor.setSink(new BaseMonitor.ResultSink() {
				@Override
				public void onData(String monitorName,HashMap<String, String> params,HashMap<String, String> result) {
					forwardData(monitorName,params,result);
				}

				@Override
				public void onStop(String monitorName,HashMap<String, String> params,HashMap<String, String> result) {
					forwardStop(monitorName,params,result);
				}
			});
		}
		monitors.put(monitorName, monitor);
		monitor.start();
		if(listener!=null)
			listener.onStart(name, monitorName, params);
	}
	/**
	 * Only ends the current overflow monitor; startOverflow calls it so that at most one overflow
	 * monitor is held.
	 */
	public void sample() {
		if(overflowMonitor!=null)
			overflowMonitor.stop();
		overflowMonitor=null;
	}
	public void stopMonitor(String monitorName){
		BaseMonitor monitor=monitors.get(monitorName);
		if(monitor!=null){
			monitor.stop();
			monitors.remove(monitorName);
		}
	}
	/**
	 * The monitor is removed without being stopped, so the sample task it queues still passes the
	 * stopped check and delivers a last reading through the sink.
	 */
	public void finishMonitor(String monitorName){
		BaseMonitor monitor=monitors.get(monitorName);
		if(monitor!=null){
			monitor.sample();
			monitors.remove(monitorName);
		}
	}
	public void reportMonitor(String monitorName,HashMap<String, String> params){
		// This monitor is neither stored in monitors nor started, so report must work from a fresh
		// read alone.
		BaseMonitor monitor=createMonitor(monitorName, params);
		if (monitor.eventCallback==null) {
			monitor.setEventCallback(new BaseMonitor.ReportListener() {
				@Override
				public void onReport(String statType,HashMap<String, String> params, HashMap<String, String> result) {
					forwardReport(statType,params, result);
				}
			});
		}
		monitor.report();
	}
	
	public String getName() {
		return name;
	}
	public void startOverflow(HashMap<String, String> params){
		sample();
		BaseMonitor monitor=createMonitor("overflow", params);
		if (monitor.dataCallback==null) {
			monitor.setDataCallback(new BaseMonitor.FinishListener() {
				@Override
				public void onFinished(String statType,HashMap<String, String> params, HashMap<String, String> result) {
					forwardOverflow(statType,params, result);
				}
			});
		}
		overflowMonitor=monitor;
		monitor.logConfig();
	}
	public void forwardStop(String monitorType,HashMap<String, String> params,HashMap<String, String> result){
		if(listener!=null)
			listener.onStop(name,monitorType, params);
	}
	public void forwardData(String monitorType,HashMap<String, String> params,HashMap<String, String> result){
		if(listener!=null)
			listener.onData(name,monitorType, params,result);
	}
	public void forwardReport(String monitorType, HashMap<String, String> params,HashMap<String, String> result) {
		if(listener!=null)
			listener.onReport(name,monitorType,params, result);
	}
	/**
	 * Clears the overflow slot so the finished monitor is not stopped again by a later sample
	 * call.
	 */
	public void forwardOverflow(String monitorType,HashMap<String, String> params, HashMap<String, String> result) {
		overflowMonitor=null;
		if(listener!=null)
			listener.onOverflowDone(name, params, result);
	}
	public void setListener(ManagerCallback listener) {
		this.listener = listener;
	}
	public void logEvent(int type, String config, Object object){
		
	}
}
