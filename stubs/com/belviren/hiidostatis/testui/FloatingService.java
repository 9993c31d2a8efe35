package com.belviren.hiidostatis.testui;

// Stand-in for the statistics SDK internals (outside code, not served): the floating debug panel's switch (no panel is shown).
public class FloatingService {
    public static final FloatingService INSTANCT = new FloatingService();
    private volatile boolean debug;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }
}
