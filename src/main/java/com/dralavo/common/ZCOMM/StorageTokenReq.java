/*
 * Wraps a single UserId under tag 0 of a JCE stream. Before decoding, readFrom creates the static
 * cache_tId once as the type template. writeTo writes tId only when it is not null, so a default
 * instance serializes to no fields at all.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

public class StorageTokenReq extends JceStruct implements Cloneable {
    /**
     * One instance shared by every StorageTokenReq, created on the first readFrom.
     */
    public static UserId cache_tId;
    public UserId tId = null;

    public Object clone() {
        try {
            return (StorageTokenReq) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public String className() {
        return "ZCOMM.StorageTokenReq";
    }

    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.StorageTokenReq";
    }

    public void display(StringBuilder _os, int _level) {
        new JceDisplayer(_os, _level).display(this.tId, "tId");
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (StorageTokenReq.class != o.getClass()) {
            return false;
        }
        // Equality, like hashCode, rests on tId alone.
        if (JceUtil.equals(this.tId, ((StorageTokenReq) o).tId)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(this.tId)});
    }

    public void readFrom(JceInputStream _is) {
        // Template instance the stream uses to decode the struct type
        if (cache_tId == null) {
            cache_tId = new UserId();
        }
        this.tId = (UserId) _is.read(cache_tId, 0, false);
    }

    public void writeTo(JceOutputStream _os) {
        if (this.tId != null) {
            _os.write(this.tId, 0);
        }
    }

    /**
     * Leaves tId null; call readFrom or set tId before writeTo if tag 0 must appear.
     */
    public StorageTokenReq() {
    }

    public StorageTokenReq(UserId tId) {
        this.tId = tId;
    }
}
