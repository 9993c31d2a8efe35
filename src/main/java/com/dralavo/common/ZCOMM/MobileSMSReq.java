/*
 * JCE-serialized request holding a user id at tag 0 and a phone string at tag 1. writeTo and
 * readFrom use the same tags, and equals and hashCode combine the same two fields, so equal
 * structs hash alike.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

public class MobileSMSReq extends JceStruct implements Cloneable {

    /**
     * Shared template handed to the stream reader for tag 0; it is created lazily once and reused
     * across all reads.
     */
    public static UserId cache_tId;
    public UserId tId = null;
    public String sPhone = "";

    @Override
    public Object clone() {
        Object o = null;
        try {
            // A CloneNotSupportedException is swallowed, which leaves the result null.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer _os = new JceDisplayer(sb, level);
        _os.display(this.tId, "tId");
        _os.display(this.sPhone, "sPhone");
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (null == o) {
            return false;
        }
        if (MobileSMSReq.class != o.getClass()) {
            return false;
        }
        MobileSMSReq _o = (MobileSMSReq) o;
        return JceUtil.equals(this.tId, _o.tId) && JceUtil.equals(this.sPhone, _o.sPhone);
    }

    public int hashCode() {
        int[] values = new int[2];
        values[0] = JceUtil.hashCode(this.tId);
        values[1] = JceUtil.hashCode(this.sPhone);
        return Arrays.hashCode(values);
    }

    public void readFrom(JceInputStream _is) {
        if (cache_tId == null) {
            cache_tId = new UserId();
        }
        this.tId = (UserId) _is.read(cache_tId, 0, false);
        this.sPhone = _is.readString(1, false);
    }

    public void writeTo(JceOutputStream _os) {
        // Null fields are skipped rather than written, and the false flag in readFrom marks both
        // tags as optional.
        if (null != this.tId) {
            _os.write(this.tId, 0);
        }
        if (null != this.sPhone) {
            _os.write(this.sPhone, 1);
        }
    }

    public MobileSMSReq(UserId tId, String sPhone) {
        this.tId = tId;
        this.sPhone = sPhone;
    }

    public MobileSMSReq() {
    }

    /**
     * Short name with the ZCOMM prefix, unlike fullClassName, which gives the Java package path.
     */
    public String className() {
        return "ZCOMM.MobileSMSReq";
    }

    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.MobileSMSReq";
    }
}
