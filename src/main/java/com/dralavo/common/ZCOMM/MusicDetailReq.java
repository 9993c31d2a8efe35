/*
 * Pairs a UserId struct at tag 0 with a long at tag 1 for JCE transfer. readFrom relies on a
 * static UserId that is shared by every instance and created on the first read.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

public class MusicDetailReq extends JceStruct implements Cloneable {
    public UserId  tId      = null;
    public long  lMusicId = 0;

    public MusicDetailReq() {
    }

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
        if (_obj == null || MusicDetailReq.class != _obj.getClass()) {
            return false;
        }
        MusicDetailReq o = (MusicDetailReq) _obj;
        return (JceUtil.equals(tId, o.tId))
            && (JceUtil.equals(lMusicId, o.lMusicId));
    }

    public int hashCode() {
        int result = 1;

        result = 31 * result + JceUtil.hashCode(tId);
        result = 31 * result + JceUtil.hashCode(lMusicId);

        return result;
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer   _os = new JceDisplayer(sb, level);

        _os.display(tId, "tId");
        _os.display(lMusicId, "lMusicId");
    }

    /**
     * Acts as a template that tells the stream which struct type sits at tag 0. Being static, one
     * object is shared by all instances and threads.
     */
    static public UserId      cache_tId = null;
    public void readFrom(JceInputStream _is) {
        if (null == cache_tId) {
            cache_tId = new UserId();
        }
        // The result is cast to UserId and assigned unconditionally, so tId does not keep its
        // previous value across reads.
        tId = (UserId) _is.read(cache_tId, 0, false);
        lMusicId = _is.read(lMusicId, 1, false);
    }

    public void writeTo(JceOutputStream _os) {
        // A null tId is not written, leaving tag 0 absent. lMusicId is always sent.
        if (null != tId) {
            _os.write(tId, 0);
        }
        _os.write(lMusicId, 1);
    }

    public MusicDetailReq(UserId tId, long lMusicId) {
        this.tId = tId;
        this.lMusicId = lMusicId;
    }

    public String className() {
        return "ZCOMM.MusicDetailReq";
    }
    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.MusicDetailReq";
    }

}
