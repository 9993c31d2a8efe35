/*
 * Request whose only field is a UserId at tag 0, encoded to and decoded from the JCE tagged binary
 * format; writeTo emits nothing when tId is null.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

public class STSReq extends JceStruct implements Cloneable
{
    public UserId  tId  = null;

    public STSReq() {}

    public STSReq(UserId tId)
    {
        super();
        this.tId = tId;
    }

    public String className() {
        return "ZCOMM.STSReq";
    }

    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.STSReq";
    }

    /**
     * Returns a shallow copy that shares tId with the original.
     */
    @Override
    public Object clone() {
        Object o = null ;
        try {
            o = super.clone();
        } catch(CloneNotSupportedException e) {
        }
        return o;
    }

    @Override
    public void display(StringBuilder sb, int level) {
        JceDisplayer _os = new JceDisplayer(sb, level);
        _os.display(this.tId, "tId");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || STSReq.class != o.getClass()) {
            return false;
        }
        STSReq t = (STSReq) o;
        return (JceUtil.equals(this.tId, t.tId));
    }

    /**
     * For a single field the result is 31 plus that field's JceUtil hash.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(this.tId)});
    }

    /**
     * Shared by every STSReq and created lazily in readFrom as the type template for tag 0.
     */
    public static UserId cache_tId;

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_tId == null) {
            cache_tId = new UserId();
        }
        // Tag 0 must keep the same number as in writeTo, or encoded requests would no longer
        // decode into tId.
        this.tId = (UserId) _is.read(cache_tId, 0, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.tId) {
            _os.write(this.tId, 0);
        }
    }

}
