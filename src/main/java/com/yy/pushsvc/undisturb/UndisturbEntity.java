/*
 * A plain holder of one global flag and per-source flags; the map starts out null.
 */
package com.yy.pushsvc.undisturb;

import java.util.HashMap;

public class UndisturbEntity {
    public boolean unDisturbOn;
    public HashMap<Integer, Boolean> pushSourceOn;
}
