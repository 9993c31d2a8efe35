/*
 * Response holding a single message string at tag 0 of the JCE tagged binary format, with display,
 * equality and hashing all based on that one field.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * tafapi响应结构处理
 */
public class PostMusicRsp extends JceStruct implements Cloneable
{
    /**
     * Defaults to the empty string; if set to null, writeTo leaves tag 0 out.
     */
    public String  sMsg  = "";

    public PostMusicRsp() {}

    public PostMusicRsp(String  sMsg)
    {
        super();
        this.sMsg = sMsg;
    }

    public String className() {
        return "ZCOMM.PostMusicRsp";
    }

    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.PostMusicRsp";
    }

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
        _os.display(this.sMsg, "sMsg");
    }

    /**
     * Exact class check: subclasses never compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || PostMusicRsp.class != o.getClass()) {
            return false;
        }
        PostMusicRsp t = (PostMusicRsp) o;
        return (JceUtil.equals(this.sMsg, t.sMsg));
    }

    @Override
    public int hashCode() {
        // Wraps the one hash in an array, so for any sMsg the result is 31 plus that field's
        // JceUtil hash.
        return Arrays.hashCode(new int[]{JceUtil.hashCode(this.sMsg)});
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Read as optional, matching writeTo, which may omit the tag.
        this.sMsg = _is.readString(0, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.sMsg) {
            _os.write(this.sMsg, 0);
        }
    }

}
