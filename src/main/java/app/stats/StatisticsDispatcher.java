/*
 * Sends each analytics call on to every registered StatisticsSvc sink, and is itself a
 * StatisticsSvc, so callers use it like one sink. Sinks live in a ConcurrentHashMap keyed by name.
 * registerService keys by class name, addService by the instance's hash code, and putService keeps
 * whichever sink was stored first under a name. Convenience methods such as report and reportEvent
 * only pass on to logKeyValue or logEventWithParams, which then reach each sink.
 */
package app.stats;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatisticsDispatcher implements StatisticsSvc {

    public ConcurrentHashMap<String, StatisticsSvc> listeners = new ConcurrentHashMap<>();

    public static volatile StatisticsDispatcher INSTANCE = null;

    public static StatisticsDispatcher getInstance() {
        if(INSTANCE==null) {
            synchronized (StatisticsDispatcher.class) {
                if(INSTANCE==null) {
                    INSTANCE = new StatisticsDispatcher();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void logEvent(String s) {
        // Sinks are called in the map's iteration order, which does not follow registration order;
        // with no sinks the call does nothing.
        if(listeners.size()>0)for(StatisticsSvc svc:listeners.values()) {
            if(svc!=null) {
                svc.logEvent(s);
            }
        }
    }

    @Override
    public void logEventWithLabel(Context context, String s, String s1) {
        if(listeners.size()>0)for(StatisticsSvc svc:listeners.values()) {
            if(svc!=null) {
                svc.logEventWithLabel(context, s, s1);
            }
        }
    }

    @Override
    public void onPageStart(Context context, String s) {
        if(listeners.size()>0)for(StatisticsSvc svc:listeners.values()) {
            if(svc!=null) {
                svc.onPageStart(context,s);
            }
        }
    }

    @Override
    public void onPageEnd(Context context) {
        if(listeners.size()>0)for(StatisticsSvc svc:listeners.values()) {
            if(svc!=null) {
                svc.onPageEnd(context);
            }
        }
    }

    @Override
    public void logError(String s) {
        if(listeners.size()>0)for(StatisticsSvc svc:listeners.values()) {
            if(svc!=null) {
                svc.logError(s);
            }
        }
    }

    @Override
    public void onResume(Context context) {
        if(listeners.size()>0)for(StatisticsSvc svc:listeners.values()) {
            if(svc!=null) {
                svc.onResume(context);
            }
        }
    }

    @Override
    public void logKeyValue(String s, String s1) {
        if(listeners.size()>0)for(StatisticsSvc svc:listeners.values()) {
            if(svc!=null) {
                svc.logKeyValue(s,s1);
            }
        }
    }

    @Override
    public void logCode(int code, String msg) {
        if(listeners.size()>0)for(StatisticsSvc svc:listeners.values()) {
            if(svc!=null) {
                svc.logCode(code,msg);
            }
        }
    }

    @Override
    public void logEventWithParams(String eventId, String labelId, HashMap<String, String> properties) {
        if(listeners.size()>0)for(StatisticsSvc svc:listeners.values()) {
            if(svc!=null) {
                svc.logEventWithParams(eventId,labelId,properties);
            }
        }
    }

    public void logEventWithParams(String eventId, String labelId, Map<String, String> properties) {
        // Copies the map into a HashMap to match the interface signature, and each sink receives
        // that copy.
        logEventWithParams(eventId, labelId, new HashMap<>(properties));
    }

    /** An event with a label, as logKeyValue sends it. */
    public void logEvent(String eventId, String labelId) {
        logKeyValue(eventId, labelId);
    }

    /**
     * Does the same as logEvent(eventId, labelId): the pair goes to every sink's logKeyValue.
     */
    public void report(String eventId, String labelId) {
        logKeyValue(eventId, labelId);
    }

    /**
     * reportEvent and reportWithParams both send the event through the Map overload of
     * logEventWithParams.
     */
    public void reportEvent(String eventId, String labelId, Map<String, String> properties) {
        logEventWithParams(eventId, labelId, properties);
    }

    public void reportWithParams(String eventId, String labelId, Map<String, String> properties) {
        logEventWithParams(eventId, labelId, properties);
    }

    /** The page is left: each sink ends it as onPageEnd does. */
    public void onPause(Context context) {
        onPageEnd(context);
    }

    /**
     * Looks up by class name, so it finds only sinks stored under that name through
     * registerService or putService, not ones added with addService.
     */
    public synchronized StatisticsSvc getService(Class<? extends StatisticsSvc> serviceClass) {
        return listeners.get(serviceClass.getName());
    }

    public void addService(StatisticsSvc self) {
        // The key is the decimal hash code, so of two sinks with equal hash codes only the first
        // is kept.
        putService(""+self.hashCode(),self);
    }

    public void registerService(Class<? extends StatisticsSvc> serviceClazz, StatisticsSvc service) {
        putService(serviceClazz.getName(),service);
    }

    public void putService(String name, StatisticsSvc service) {
        if (name != null) {
            // An existing entry is never overwritten, so a second sink under the same name is
            // ignored, and so is a null name.
            if (listeners.get(name) == null) {
                listeners.put(name, service);
            }
        }
    }

}
