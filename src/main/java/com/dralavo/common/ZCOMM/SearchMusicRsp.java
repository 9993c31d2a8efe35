/*
 * Holds a message string and a list of Music items, serialized under tags 0 and 1 of a JCE stream.
 * readFrom decodes sMsg first. It then builds the shared static cache_vMusic once as a one-element
 * list and hands it to the stream as the template for the list at tag 1. writeTo skips either
 * field when it is null.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchMusicRsp extends JceStruct implements Cloneable {
    /**
     * Shared by all instances and left null until the first readFrom; its single Music element
     * exists only to describe the element type.
     */
    public static ArrayList<Music> cache_vMusic;
    public String sMsg = "";
    /**
     * Starts as null, so a default instance writes only tag 0.
     */
    public ArrayList<Music> vMusic = null;

    public Object clone() {
        try {
            return (SearchMusicRsp) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public String className() {
        return "ZCOMM.SearchMusicRsp";
    }

    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.SearchMusicRsp";
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.sMsg, "sMsg");
        _ds.display(this.vMusic, "vMusic");
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (SearchMusicRsp.class != o.getClass()) {
            return false;
        }
        SearchMusicRsp other = (SearchMusicRsp) o;
        if (JceUtil.equals(this.sMsg, other.sMsg) && JceUtil.equals(this.vMusic, other.vMusic)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(this.sMsg), JceUtil.hashCode(this.vMusic)});
    }

    public void readFrom(JceInputStream _is) {
        this.sMsg = _is.readString(0, false);
        // Template list with one element so the stream knows the element type
        if (cache_vMusic == null) {
            cache_vMusic = new ArrayList<>();
            cache_vMusic.add(new Music());
        }
        // The list returned by the stream is assigned to vMusic through a raw ArrayList cast.
        this.vMusic = (ArrayList) _is.read(cache_vMusic, 1, false);
    }

    public void writeTo(JceOutputStream _os) {
        if (this.sMsg != null) {
            _os.write(this.sMsg, 0);
        }
        if (this.vMusic != null) {
            _os.write(this.vMusic, 1);
        }
    }

    public SearchMusicRsp() {
    }

    /**
     * Stores the list reference as given; no copy is made here.
     */
    public SearchMusicRsp(String sMsg, ArrayList<Music> vMusic) {
        this.sMsg = sMsg;
        this.vMusic = vMusic;
    }
}
