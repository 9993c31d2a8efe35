/*
 * JCE-serialized response carrying a message string at tag 0 and a long music id at tag 1. writeTo
 * and readFrom match, and equals and hashCode are value-based over both fields.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

public class ModMusicInfoRsp extends JceStruct implements Cloneable {

    public String sMsg = "";
    /**
     * Always written in writeTo, even when zero, since a primitive cannot be null.
     */
    public long lMusicId = 0;

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer _os = new JceDisplayer(sb, level);
        _os.display(this.sMsg, "sMsg");
        _os.display(this.lMusicId, "lMusicId");
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (null == o) {
            return false;
        }
        if (ModMusicInfoRsp.class != o.getClass()) {
            return false;
        }
        ModMusicInfoRsp _o = (ModMusicInfoRsp) o;
        // Both fields must match, and the exact class check above rejects subclasses first.
        return JceUtil.equals(this.sMsg, _o.sMsg) && JceUtil.equals(this.lMusicId, _o.lMusicId);
    }

    public int hashCode() {
        int[] values = new int[2];
        values[0] = JceUtil.hashCode(this.sMsg);
        values[1] = JceUtil.hashCode(this.lMusicId);
        // Two hashes h0 and h1 combine as 31*(31+h0)+h1, following the Arrays.hashCode formula.
        return Arrays.hashCode(values);
    }

    public void readFrom(JceInputStream _is) {
        this.sMsg = _is.readString(0, false);
        // Reads tag 0 and then tag 1, matching the write order in writeTo.
        this.lMusicId = _is.read(this.lMusicId, 1, false);
    }

    public void writeTo(JceOutputStream _os) {
        if (null != this.sMsg) {
            _os.write(this.sMsg, 0);
        }
        _os.write(this.lMusicId, 1);
    }

    public ModMusicInfoRsp(String sMsg, long lMusicId) {
        this.sMsg = sMsg;
        this.lMusicId = lMusicId;
    }

    public ModMusicInfoRsp() {
    }

    /**
     * Prefixed with ZCOMM rather than the Java package, unlike fullClassName.
     */
    public String className() {
        return "ZCOMM.ModMusicInfoRsp";
    }

    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.ModMusicInfoRsp";
    }
}
