/*
 * Wraps an optional Music struct at tag 0 and a string at tag 1 for JCE transfer, so Music's own
 * tag layout nests inside this one. readFrom uses a static Music template that is shared by all
 * instances.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

public class MusicDetailRsp extends JceStruct implements Cloneable {
    public Music   tMusic = null;
    public String  sMsg   = "";

    public MusicDetailRsp() {
    }

    /**
     * Makes a shallow copy. The copy shares the same Music object, so changing its fields through
     * one copy shows in the other.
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
        if (_obj == null || MusicDetailRsp.class != _obj.getClass()) {
            return false;
        }
        MusicDetailRsp o = (MusicDetailRsp) _obj;
        return (JceUtil.equals(tMusic, o.tMusic))
            && (JceUtil.equals(sMsg, o.sMsg));
    }

    public int hashCode() {
        int result = 1;

        result = 31 * result + JceUtil.hashCode(tMusic);
        result = 31 * result + JceUtil.hashCode(sMsg);

        return result;
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer   _os = new JceDisplayer(sb, level);

        _os.display(tMusic, "tMusic");
        _os.display(sMsg, "sMsg");
    }

    /**
     * Created once, on the first readFrom of any instance, and passed to the stream only as a type
     * template for tag 0.
     */
    static public Music       cache_tMusic = null;
    public void readFrom(JceInputStream _is) {
        if (null == cache_tMusic) {
            cache_tMusic = new Music();
        }
        tMusic = (Music) _is.read(cache_tMusic, 0, false);
        sMsg = _is.readString(1, false);
    }

    public void writeTo(JceOutputStream _os) {
        // tMusic starts as null, so tag 0 is omitted until it is set and only sMsg goes out.
        if (null != tMusic) {
            _os.write(tMusic, 0);
        }
        if (null != sMsg) {
            _os.write(sMsg, 1);
        }
    }

    public MusicDetailRsp(Music tMusic, String sMsg) {
        this.tMusic = tMusic;
        this.sMsg = sMsg;
    }

    public String className() {
        return "ZCOMM.MusicDetailRsp";
    }
    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.MusicDetailRsp";
    }

}
