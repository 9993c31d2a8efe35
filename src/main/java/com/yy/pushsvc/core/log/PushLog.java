/*
 * Singleton logger that forwards lines to an injected ILogHandler and drops every message until
 * init receives a non-null handler.
 */
package com.yy.pushsvc.core.log;

public class PushLog {
	public static ILogHandler logHandler;
	private PushLog(){
		
	}
	
	public static PushLog inst(){
	    return Holder.log;
	}

	public static  class Holder{
		public static  PushLog log = new PushLog();
	}
	
	public void  init(ILogHandler logHandler){
		if(logHandler != null){
			this.logHandler = logHandler;
		}
	}
	
	public void log(String pattern, String value){
		if(logHandler == null){
			return ;
		}
		logHandler.i(String.format("[%s] %s", pattern,value));
	}
	
	public void  log(String logstr){
		if(logHandler == null){
			return ;
		}
		// Prefixes the process and thread ids, so a line reads like "[1234:5678]text".
		logHandler.i("["+android.os.Process.myPid()+":"+android.os.Process.myTid()+"]"+logstr);
	}

}
