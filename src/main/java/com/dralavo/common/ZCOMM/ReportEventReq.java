/*
 * Request carrying a UserId with two strings, sType and sContent, at tags 0, 1 and 2 of the JCE
 * tagged binary format. readFrom and writeTo walk the tags in the same order, the UserId decoded
 * through a shared static template, and any null field is skipped on write. display, equals and
 * hashCode cover the same three fields.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

public class ReportEventReq extends JceStruct implements Cloneable
{
    public UserId  tId  = null;
    public String  sType  = "";
    public String  sContent  = "";

    public ReportEventReq() {}

    public ReportEventReq(UserId tId, String  sType, String  sContent)
    {
        super();
        this.tId = tId;
        this.sType = sType;
        this.sContent = sContent;
    }

    public String className() {
        return "ZCOMM.ReportEventReq";
    }

    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.ReportEventReq";
    }

    /**
     * Shallow copy: the clone shares the same UserId instance with the original.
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
        _os.display(this.sType, "sType");
        _os.display(this.sContent, "sContent");
    }

    /**
     * Uses the exact class rather than instanceof, so subclasses never compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || ReportEventReq.class != o.getClass()) {
            return false;
        }
        ReportEventReq t = (ReportEventReq) o;
        return (JceUtil.equals(this.tId, t.tId) &&
                JceUtil.equals(this.sType, t.sType) &&
                JceUtil.equals(this.sContent, t.sContent));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(this.tId), JceUtil.hashCode(this.sType),
                JceUtil.hashCode(this.sContent)});
    }

    /**
     * One template for all instances, built on the first readFrom.
     */
    public static UserId cache_tId;

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_tId == null) {
            cache_tId = new UserId();
        }
        // All three tags are read as optional, so each can be absent from the input without a
        // required-field error.
        this.tId = (UserId) _is.read(cache_tId, 0, false);
        this.sType = _is.readString(1, false);
        this.sContent = _is.readString(2, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.tId) {
            _os.write(this.tId, 0);
        }
        if (null != this.sType) {
            _os.write(this.sType, 1);
        }
        if (null != this.sContent) {
            _os.write(this.sContent, 2);
        }
    }

}
