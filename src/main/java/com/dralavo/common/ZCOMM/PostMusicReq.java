/*
 * Request pairing a UserId at tag 0 with a Music at tag 1 for the JCE tagged binary format.
 * writeTo skips either field when it is null; readFrom reads both tags as optional, each through
 * its own shared static template object. equals and hashCode both cover tId and tMusic.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

public class PostMusicReq extends JceStruct implements Cloneable
{
    public UserId  tId  = null;
    public Music  tMusic  = null;

    public PostMusicReq() {}

    public PostMusicReq(UserId tId, Music tMusic)
    {
        super();
        this.tId = tId;
        this.tMusic = tMusic;
    }

    public String className() {
        return "ZCOMM.PostMusicReq";
    }

    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.PostMusicReq";
    }

    /**
     * Shallow copy: the clone holds the same UserId and Music references as the original.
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
        _os.display(this.tMusic, "tMusic");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || PostMusicReq.class != o.getClass()) {
            return false;
        }
        PostMusicReq t = (PostMusicReq) o;
        return (JceUtil.equals(this.tId, t.tId) &&
                JceUtil.equals(this.tMusic, t.tMusic));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(this.tId), JceUtil.hashCode(this.tMusic)});
    }

    /**
     * Static templates shared by all PostMusicReq instances, each created lazily the first time
     * readFrom needs it.
     */
    public static UserId cache_tId;
    public static Music cache_tMusic;

    @Override
    public void readFrom(JceInputStream _is) {
        // Each template is checked and built just before its own tag is read, so the tags are
        // decoded in order, 0 then 1.
        if (cache_tId == null) {
            cache_tId = new UserId();
        }
        this.tId = (UserId) _is.read(cache_tId, 0, false);
        if (cache_tMusic == null) {
            cache_tMusic = new Music();
        }
        this.tMusic = (Music) _is.read(cache_tMusic, 1, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.tId) {
            _os.write(this.tId, 0);
        }
        if (null != this.tMusic) {
            _os.write(this.tMusic, 1);
        }
    }

}
