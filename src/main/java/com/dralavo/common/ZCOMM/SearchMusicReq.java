/*
 * Pairs a UserId with a keyword string and serializes them under tags 0 and 1 of a JCE stream.
 * readFrom creates the shared static cache_tId once and passes it to the stream as the type
 * template for tag 0, and writeTo omits whichever field is null.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

public class SearchMusicReq extends JceStruct implements Cloneable {
    /**
     * Static and shared by all instances; stays null until the first readFrom.
     */
    public static UserId cache_tId;
    public String sKeyword = "";
    /**
     * Unlike sKeyword, this starts as null, so a default instance writes only tag 1.
     */
    public UserId tId = null;

    public Object clone() {
        try {
            return (SearchMusicReq) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public String className() {
        return "ZCOMM.SearchMusicReq";
    }

    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.SearchMusicReq";
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.tId, "tId");
        _ds.display(this.sKeyword, "sKeyword");
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (SearchMusicReq.class != o.getClass()) {
            return false;
        }
        SearchMusicReq other = (SearchMusicReq) o;
        if (JceUtil.equals(this.tId, other.tId) && JceUtil.equals(this.sKeyword, other.sKeyword)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(this.tId), JceUtil.hashCode(this.sKeyword)});
    }

    public void readFrom(JceInputStream _is) {
        // Template instance the stream uses to decode the struct type
        if (cache_tId == null) {
            cache_tId = new UserId();
        }
        // The result of _is.read is cast to UserId and assigned to tId; cache_tId serves only as
        // the type template passed in.
        this.tId = (UserId) _is.read(cache_tId, 0, false);
        this.sKeyword = _is.readString(1, false);
    }

    public void writeTo(JceOutputStream _os) {
        if (this.tId != null) {
            _os.write(this.tId, 0);
        }
        if (this.sKeyword != null) {
            _os.write(this.sKeyword, 1);
        }
    }

    public SearchMusicReq() {
    }

    /**
     * Stores both arguments as given; a null tId or sKeyword is later left out by writeTo.
     */
    public SearchMusicReq(UserId tId, String sKeyword) {
        this.tId = tId;
        this.sKeyword = sKeyword;
    }
}
