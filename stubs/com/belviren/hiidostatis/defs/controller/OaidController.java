package com.belviren.hiidostatis.defs.controller;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for the statistics SDK internals (outside code, not served): tells listeners the OAID once one is known (none is read here).
public class OaidController {
    public static final OaidController INSTANCE = new OaidController();
    public final List<OaidListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(OaidListener listener) {
        listeners.add(listener);
    }

    public interface OaidListener {
        void onOaid(String oaid);
    }
}
