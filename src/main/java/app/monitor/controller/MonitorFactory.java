/*
 * Maps a stat type name (cpu, threads, memory or flow) to a new manager bound to the given
 * callback, and returns null for any other type.
 */
package app.monitor.controller;

import app.perf.stat.PerfUtils;

public class MonitorFactory {
	public static MonitorManager create(String type,MonitorManager.ManagerCallback listener){
		MonitorManager manager=null;
		if(PerfUtils.isEqual(type, "cpu"))
			manager=new CpuMonitor(listener);
		else if (PerfUtils.isEqual(type, "threads")) 
			manager=new ThreadsController(listener);
		else if (PerfUtils.isEqual(type, "memory")) 
			manager=new MemoryController(listener);
		else if (PerfUtils.isEqual(type, "flow")) 
			manager=new FlowMonitor(listener);
		return manager;
	}
	
}
