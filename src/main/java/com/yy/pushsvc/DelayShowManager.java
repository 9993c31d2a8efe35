/*
 * Keeps one delayed push message in PushDBHelper and sends it to YYPushMsgReceiver as a broadcast
 * when a trigger fires. Creating the singleton adds DelayIntercepter to the message dispatcher.
 * init registers a network-change listener and an unlock listener once, then starts a
 * PushDelayMsgWatcher. Both triggers run on PushThreadPool and act only when optDelayPush is 1;
 * the network trigger also needs an available wifi connection. The stored row is deleted first,
 * and the broadcast goes out only if that delete succeeds.
 */
package com.yy.pushsvc;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.yy.pushsvc.bridge.YYPushMsgDispacher;
import com.yy.pushsvc.bridge.YYPushMsgReceiver;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.OptionConfig;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.delaypush.DelayIntercepter;
import com.yy.pushsvc.delaypush.PushDelayMsgWatcher;
import com.yy.pushsvc.receiver.NetworkChangeReceiver;
import com.yy.pushsvc.receiver.ScreenChangeReceiver;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushDBHelper;

/**
 * Re-delivers delayed push messages stored in the database once the device is on wifi
 * or the screen is unlocked.
 */
public class DelayShowManager {
    public static String TAG = "DelayShowManager";

    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed instance.
     */
    public static volatile DelayShowManager instance;

    public PushDelayMsgWatcher watcher;
    /**
     * Set inside the synchronized init, so the listeners and the watcher are set up once per
     * instance. revertTime reads this flag without the lock.
     */
    public boolean isInit = false;

    public DelayShowManager() {
        // Registers DelayIntercepter with the dispatcher as soon as the instance is created,
        // whether or not init is ever called.
        YYPushMsgDispacher.getInstance().add(DelayIntercepter.getInstance());
    }

    public static DelayShowManager getInstance() {
        if (instance == null) {
            synchronized (DelayShowManager.class) {
                if (instance == null) {
                    instance = new DelayShowManager();
                }
            }
        }
        return instance;
    }

    private void popPushDelayMsgFromDb(final Context context) {
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PushLog.inst().log(TAG + ".onReceive, network changed"+", check umengtoken.");
                    // Only wifi counts. A switch to mobile data, or losing the network, leaves the
                    // stored message in place for a later trigger.
                    if(NetUtil.isNetworkAvailable(context) && NetUtil.getNetWorkType(context)==ConnectivityManager.TYPE_WIFI){
                        PushLog.inst().log(TAG + "- onReceive: isWifiActive");
                        OptionConfig option = AppInfo.instance().getOptConfig();
                        // Only the value 1 turns redelivery on. Any other value returns here and
                        // keeps the message stored.
                        if (option.optDelayPush != 1) {
                            return;
                        }
                        PushDBHelper.PushDelayMsg delayMsg = PushDBHelper.getInstance(context).getPushDelayMsg();
                        if( null!=delayMsg){
                            //内存中缓存的数据为有效数据，其余为脏数据，需要删掉
                            boolean ret = PushDBHelper.getInstance(context).delPushDelayMsgFromDB();
                            // The broadcast is sent only after the row has been removed. A failed
                            // delete skips the send and leaves the message for whatever happens
                            // next.
                            if(ret){
                                PushLog.inst().log(TAG + ".screenStateChange popMsgToShow:"
                                        + delayMsg);
                                Intent packetIntent = new Intent(context, YYPushMsgReceiver.class);
                                // The payload string is turned into bytes using the platform
                                // default charset. The extra flag marks the intent as coming from
                                // this redelivery path.
                                packetIntent.putExtra("payload", delayMsg.payload
                                        .getBytes());
                                packetIntent.putExtra("MsgID", delayMsg.msgid);
                                packetIntent.putExtra("PushID", delayMsg.pushid);
                                packetIntent.putExtra("ChannelType", delayMsg.channel);
                                packetIntent.putExtra("PushDelayMsgWatcher", true);
                                // Setting the package limits delivery of the broadcast to this
                                // app.
                                packetIntent.setPackage(context.getApplicationContext().getPackageName());
                                context.sendBroadcast(packetIntent);
                            }
                        }
                    }
                } catch (Throwable t) {
                    // Any failure is only logged. Whether the message is still stored depends on
                    // whether the delete had already run.
                    PushLog.inst().log(TAG + ",onReceive,erro = " + t);
                }
            }
        });
    }

    /**
     * Registers the network and screen listeners once and starts the delay watcher.
     */
    public synchronized DelayShowManager init(final Context context) {
        // Later calls skip this block and return the same instance, so no extra listeners are
        // registered.
        if (!this.isInit){
            isInit = true;
            NetworkChangeReceiver.getInstance().registerListener(new NetworkChangeReceiver.OnNetworkChangeListener() {
                @Override
                public void onNetworkChange() {
                    popPushDelayMsgFromDb(context);
                }
            });
            ScreenChangeReceiver.getInstance().registerListener(new ScreenChangeReceiver.OnScreenChangeListener() {
                public void onScreenOn() {

                }

                public void onScreenOff() {

                }

                // Follows the same steps as popPushDelayMsgFromDb, but with no network check and
                // no try/catch, so an exception here is not logged by this code.
                public void onUnlockScreen() {
                    PushThreadPool.getPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            OptionConfig option = AppInfo.instance().getOptConfig();
                            if (option.optDelayPush != 1) {
                                return;
                            }
                            PushDBHelper.PushDelayMsg delayMsg = PushDBHelper.getInstance(context).getPushDelayMsg();
                            if( null!=delayMsg){
                                //内存中缓存的数据为有效数据，其余为脏数据，需要删掉
                                boolean ret = PushDBHelper.getInstance(context).delPushDelayMsgFromDB();
                                if(ret){
                                    PushLog.inst().log(TAG + ".screenStateChange popMsgToShow:"
                                            + delayMsg);
                                    Intent packetIntent = new Intent(context, YYPushMsgReceiver.class);
                                    packetIntent.putExtra("payload", delayMsg.payload
                                            .getBytes());
                                    packetIntent.putExtra("MsgID", delayMsg.msgid);
                                    packetIntent.putExtra("PushID", delayMsg.pushid);
                                    packetIntent.putExtra("ChannelType", delayMsg.channel);
                                    packetIntent.putExtra("PushDelayMsgWatcher", true);
                                    packetIntent.setPackage(context.getApplicationContext().getPackageName());
                                    context.sendBroadcast(packetIntent);
                                }
                            }
                        }
                    });
                }
            });

            // The watcher is created last. revertTime uses it only when it is non-null.
            watcher = new PushDelayMsgWatcher(context);
            watcher.onStart();
        }
        return this;
    }

    public void revertTime(Context context) {
        // Initialises on demand, so a caller can reset the watcher's timing without calling init
        // first.
        if (!this.isInit) {
            init(context);
        }

        if (null!=watcher) {
            watcher.revertTime();
        }
    }
}
