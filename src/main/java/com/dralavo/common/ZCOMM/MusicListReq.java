/*
 * Sends a UserId struct, an int and a long as JCE tags 0, 1 and 2. readFrom decodes tag 0 through
 * a static UserId template shared by every instance. writeTo emits both numbers even when they are
 * zero.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

public class MusicListReq extends JceStruct implements Cloneable {
    public UserId  tId     = null;
    public int  iType   = 0;
    public long lNextId = 0;

    public MusicListReq() {
    }

    /**
     * Makes a shallow copy. The copy and the original share one UserId object.
     */
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        }
        catch (CloneNotSupportedException e) {
        }

        return o;
    }

    public boolean equals(Object _obj) {
        if (this == _obj) {
            return true;
        }
        if (_obj == null || MusicListReq.class != _obj.getClass()) {
            return false;
        }
        MusicListReq o = (MusicListReq) _obj;
        return (JceUtil.equals(tId, o.tId))
            && (JceUtil.equals(iType, o.iType))
            && (JceUtil.equals(lNextId, o.lNextId));
    }

    public int hashCode() {
        int result = 1;

        result = 31 * result + JceUtil.hashCode(tId);
        result = 31 * result + JceUtil.hashCode(iType);
        result = 31 * result + JceUtil.hashCode(lNextId);

        return result;
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer   _os = new JceDisplayer(sb, level);

        _os.display(tId, "tId");
        _os.display(iType, "iType");
        _os.display(lNextId, "lNextId");
    }

    /**
     * Kept separate from MusicDetailReq.cache_tId. Each class holds its own static template, built
     * lazily below.
     */
    static public UserId      cache_tId = null;
    public void readFrom(JceInputStream _is) {
        if (null == cache_tId) {
            cache_tId = new UserId();
        }
        // Tags are read in ascending order, the same order writeTo writes them.
        tId = (UserId) _is.read(cache_tId, 0, false);
        iType = _is.read(iType, 1, false);
        lNextId = _is.read(lNextId, 2, false);
    }

    public void writeTo(JceOutputStream _os) {
        // A null tId is skipped, so tag 0 is absent on the stream.
        if (null != tId) {
            _os.write(tId, 0);
        }
        _os.write(iType, 1);
        _os.write(lNextId, 2);
    }

    /**
     * Keeps the given UserId by reference, so later changes to it show up in this request.
     */
    public MusicListReq(UserId tId, int iType, long lNextId) {
        this.tId = tId;
        this.iType = iType;
        this.lNextId = lNextId;
    }

    public String className() {
        return "ZCOMM.MusicListReq";
    }
    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.MusicListReq";
    }

}
