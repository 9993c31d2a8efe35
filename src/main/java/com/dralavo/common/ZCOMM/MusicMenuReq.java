/*
 * Request carrying only a UserId under tag 0, encoded to and decoded from the JCE tagged binary
 * format by writeTo and readFrom; a null tId is left out when writing.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

public class MusicMenuReq extends JceStruct implements Cloneable
{
    public UserId  tId  = null;

    public MusicMenuReq() {}

    public MusicMenuReq(UserId tId)
    {
        super();
        this.tId = tId;
    }

    public String className() {
        return "ZCOMM.MusicMenuReq";
    }

    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.MusicMenuReq";
    }

    /**
     * Shallow copy: the clone refers to the same UserId object as the original.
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
        } else if (o == null || MusicMenuReq.class != o.getClass()) {
            return false;
        }
        MusicMenuReq t = (MusicMenuReq) o;
        return (JceUtil.equals(this.tId, t.tId));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(this.tId)});
    }

    /**
     * Shared by every MusicMenuReq and created on the first readFrom; it is handed to the stream
     * as the type template for tag 0, and the object the stream returns is what gets stored in
     * tId.
     */
    public static UserId cache_tId;

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_tId == null) {
            cache_tId = new UserId();
        }
        // Read as optional (false), so a message without tag 0 is not treated as a missing
        // required field.
        this.tId = (UserId) _is.read(cache_tId, 0, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.tId) {
            _os.write(this.tId, 0);
        }
    }

}
