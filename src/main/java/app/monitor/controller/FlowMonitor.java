/*
 * Measures the network bytes sent and received by this app's uid. start stores a baseline snapshot
 * on a queue executor, and each sample reads again and sends the differences to the sink under
 * tlbytes, rxbytes and txbytes. Readings come from Android's TrafficStats, with a fallback to the
 * tcp_rcv and tcp_snd files under /proc/uid_stat when TrafficStats gives a negative receive count.
 * report sends no figures, only a null result.
 */
package app.monitor.controller;

import android.net.TrafficStats;
import app.executor.ExecutorHub;
import app.executor.ExecutorHub.ExecutorTask;
import app.stat.task.QueueExecutor;
import app.log.PerfLog;
import app.perf.stat.PerfUtils;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

public class FlowMonitor extends  MonitorManager{
	public FlowMonitor(ManagerCallback listener) {
		super("flow", listener);
	}
	@Override
	public BaseMonitor createMonitor(String type,
			HashMap<String, String> params) {
		return new FlowSampler(type, params);
	}
	public static class FlowSampler extends BaseMonitor{
		public volatile QueueExecutor executor;
		public volatile TrafficSnapshot lastSnapshot;
		public FlowSampler(String type, HashMap<String, String> params) {
			super(type, params);
		}
		private QueueExecutor getExecutor() {
			if (executor == null) {
				executor = ExecutorHub.getInstance().createAQueueExcuter();
			}
			return executor;
		}
		@Override
		public void sample() {
			if (stopped)
				return;
			getExecutor().execute(new ExecutorTask() {
				@Override
				public void run() {
					if (stopped)
						return;
					HashMap<String, String> data = null;
					// Deltas are against the snapshot taken by start, which is never replaced:
					// baseline tx 100 rx 400 and now tx 150 rx 700 give tlbytes 350, txbytes 50,
					// rxbytes 300. Without a baseline the sink gets null data.
					if (lastSnapshot != null) {
						TrafficSnapshot trafficSnapshot = readTraffic();
						long totalBytes = (trafficSnapshot.txBytes + trafficSnapshot.rxBytes)
								- (lastSnapshot.txBytes + lastSnapshot.rxBytes);
						long txBytes = trafficSnapshot.txBytes - lastSnapshot.txBytes;
						long rxBytes = trafficSnapshot.rxBytes - lastSnapshot.rxBytes;
						// A negative total means the counters fell below the baseline, so no
						// figures are sent and the sink gets null.
						if (totalBytes >= 0) {
							data = new HashMap<String, String>(5);
							data.put("tlbytes", String.valueOf(totalBytes));
							data.put("rxbytes", String.valueOf(rxBytes));
							data.put("txbytes", String.valueOf(txBytes));
						}
					}
					if (sink != null && !stopped)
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
					lastSnapshot = readTraffic();
				}
			}, 0);
		}
		@Override
		public void report() {
			// Runs on the calling thread, unlike start and sample, and always passes a null
			// result.
			if (eventCallback != null) {
				eventCallback.onReport(name, config, null);
			}
		}
		public TrafficSnapshot readTraffic() {
			TrafficSnapshot snapshot =new TrafficSnapshot();
			int uid=android.os.Process.myUid();
			snapshot.txBytes= TrafficStats.getUidTxBytes(uid);
			snapshot.rxBytes= TrafficStats.getUidRxBytes(uid);
			// TrafficStats returns a negative value when per-uid counts are unsupported; only the
			// receive count is tested, and the fallback replaces both fields.
			if(snapshot.rxBytes<0){
				snapshot=readUidStats(uid);
			}
			if (PerfUtils.isDebuggable()) {
				PerfLog.log("FlowController", "txBytes:"+snapshot.txBytes+" rxBytes:"+snapshot.rxBytes);
			}
			return snapshot;
		}

		/**
		 * Returns zeros when the directory can't be listed or has no entry for the uid; a missing
		 * or empty line counts as 0.
		 */
		private TrafficSnapshot readUidStats(int uid) {
			TrafficSnapshot snapshot =new TrafficSnapshot();
			String path = "/proc/uid_stat/";
			String[] list = new File(path).list();
			if (list == null) {
				return snapshot;
			}
			// 以下检查base目录下有没有该uid目录。
			StringBuffer subDirs = new StringBuffer();
			for (int i = 0; i < list.length; i++) {
				subDirs.append(list[i]);
				subDirs.append("   ");
			}
			if (!Arrays.asList(list).contains(String.valueOf(uid))) {
				return snapshot;
			}
			File uidFile = new File(path + String.valueOf(uid));
			File fileReceived = new File(uidFile, "tcp_rcv");
			File fileSent = new File(uidFile, "tcp_snd");
			BufferedReader rcv = null;
			BufferedReader snd = null;
			String textReceived="0";
			String textSent="0";
			try {
				rcv = new BufferedReader(new FileReader(fileReceived));
				snd = new BufferedReader(new FileReader(fileSent));
				textReceived = rcv.readLine();
				if (textReceived == null)
					textReceived = "0";
				String sentLine = snd.readLine();
				if (sentLine != null)
					textSent = sentLine;
			} catch (IOException e) {
				PerfLog.error("FlowController", e, "");
			}finally{
				try {
					if (rcv != null)
						rcv.close();
				} catch (IOException e) {
				}
				try {
					if (snd != null)
						snd.close();
				} catch (IOException e) {
				}
			}
			// If the receive text fails to parse, both fields stay 0; if only the send text fails,
			// txBytes stays 0.
			try{
				// This path gives bytes, the same unit as the TrafficStats path.
				snapshot.rxBytes= Long.valueOf(textReceived);
				snapshot.txBytes= Long.valueOf(textSent);
			}catch(Throwable e){
				PerfLog.error("FlowController", e, "data error textReceived:"+textReceived);
			}
			return snapshot;
		}
		public static class TrafficSnapshot{
			public long txBytes;
			public long rxBytes;
		}
	}
}
