/*
 * Returns a string, a list of Music structs and a long as JCE tags 0, 1 and 2. Each list element
 * nests Music's eleven-tag layout. readFrom passes a static one-element list to the stream as a
 * template for the element type.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.ArrayList;

public class MusicListRsp extends JceStruct implements Cloneable {
    public String  sMsg     = "";
    /**
     * Null by default, so writeTo omits tag 1 until a list is assigned. An empty list is not null
     * and is written.
     */
    public ArrayList<Music> vMusic = null;
    public long  lNextId = 0;

    public MusicListRsp() {
    }

    /**
     * Makes a shallow copy. The copy shares the same ArrayList, so adding or removing elements
     * through either object affects both.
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
        if (_obj == null || MusicListRsp.class != _obj.getClass()) {
            return false;
        }
        MusicListRsp o = (MusicListRsp) _obj;
        return (JceUtil.equals(sMsg, o.sMsg))
            && (JceUtil.equals(vMusic, o.vMusic))
            && (JceUtil.equals(lNextId, o.lNextId));
    }

    public int hashCode() {
        int result = 1;

        result = 31 * result + JceUtil.hashCode(sMsg);
        result = 31 * result + JceUtil.hashCode(vMusic);
        result = 31 * result + JceUtil.hashCode(lNextId);

        return result;
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer   _os = new JceDisplayer(sb, level);

        _os.display(sMsg, "sMsg");
        _os.display(vMusic, "vMusic");
        _os.display(lNextId, "lNextId");
    }

    /**
     * Holds one blank Music that shows the stream what each decoded element should be. It is
     * static and shared by every instance.
     */
    static public ArrayList<Music>      cache_vMusic = null;
    public void readFrom(JceInputStream _is) {
        sMsg = _is.readString(0, false);
        // Built only on the first call. The added element is what gives the list template its
        // element type.
        if (null == cache_vMusic) {
            cache_vMusic = new ArrayList<Music>();
            cache_vMusic.add(new Music());
        }
        vMusic = (ArrayList<Music>) _is.read(cache_vMusic, 1, false);
        lNextId = _is.read(lNextId, 2, false);
    }

    public void writeTo(JceOutputStream _os) {
        if (null != sMsg) {
            _os.write(sMsg, 0);
        }
        if (null != vMusic) {
            _os.write(vMusic, 1);
        }
        _os.write(lNextId, 2);
    }

    /**
     * Keeps the given list by reference rather than copying it.
     */
    public MusicListRsp(String sMsg, ArrayList<Music> vMusic, long lNextId) {
        this.sMsg = sMsg;
        this.vMusic = vMusic;
        this.lNextId = lNextId;
    }

    public String className() {
        return "ZCOMM.MusicListRsp";
    }
    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.MusicListRsp";
    }

}
