/*
 * Request carrying a UserId, an integer iPlatform, sDeviceToken and sMobileInfo at tags 0 to 3 of
 * the JCE tagged binary format. readFrom decodes the four tags in order, the UserId through a
 * shared static template, and writeTo emits them in the same order. iPlatform, being a primitive,
 * is always written, while each null object field is skipped.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

public class PushBindReq extends JceStruct implements Cloneable
{
    public UserId  tId  = null;
    public int  iPlatform  = 0;
    public String  sDeviceToken  = "";
    public String  sMobileInfo  = "";

    public PushBindReq() {}

    public PushBindReq(UserId tId, int iPlatform, String  sDeviceToken, String  sMobileInfo)
    {
        super();
        this.tId = tId;
        this.iPlatform = iPlatform;
        this.sDeviceToken = sDeviceToken;
        this.sMobileInfo = sMobileInfo;
    }

    public String className() {
        return "ZCOMM.PushBindReq";
    }

    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.PushBindReq";
    }

    /**
     * Shallow copy: the clone shares tId with the original; the strings are immutable and
     * iPlatform is copied by value.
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
        _os.display(this.iPlatform, "iPlatform");
        _os.display(this.sDeviceToken, "sDeviceToken");
        _os.display(this.sMobileInfo, "sMobileInfo");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || PushBindReq.class != o.getClass()) {
            return false;
        }
        PushBindReq t = (PushBindReq) o;
        return (JceUtil.equals(this.tId, t.tId) &&
                JceUtil.equals(this.iPlatform, t.iPlatform) &&
                JceUtil.equals(this.sDeviceToken, t.sDeviceToken) &&
                JceUtil.equals(this.sMobileInfo, t.sMobileInfo));
    }

    /**
     * Hashes the same four fields that equals compares, so equal requests give equal hashes.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(this.tId), JceUtil.hashCode(this.iPlatform),
                JceUtil.hashCode(this.sDeviceToken), JceUtil.hashCode(this.sMobileInfo)});
    }

    /**
     * Shared type template for tag 0, created on first use by readFrom.
     */
    public static UserId cache_tId;

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_tId == null) {
            cache_tId = new UserId();
        }
        this.tId = (UserId) _is.read(cache_tId, 0, false);
        // The current iPlatform is handed to the stream along with tag 1, which is read as
        // optional.
        this.iPlatform = (int) _is.read(this.iPlatform, 1, false);
        this.sDeviceToken = _is.readString(2, false);
        this.sMobileInfo = _is.readString(3, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.tId) {
            _os.write(this.tId, 0);
        }
        // No null check is needed since an int cannot be null; tag 1 is written even when
        // iPlatform is 0.
        _os.write(this.iPlatform, 1);
        if (null != this.sDeviceToken) {
            _os.write(this.sDeviceToken, 2);
        }
        if (null != this.sMobileInfo) {
            _os.write(this.sMobileInfo, 3);
        }
    }

}
