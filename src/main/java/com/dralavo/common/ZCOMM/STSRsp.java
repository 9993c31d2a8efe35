/*
 * Carries nine string fields, each bound to a fixed wire tag from 0 to 8, and moves them between a
 * Java object and a JCE stream. writeTo emits each non-null field under its tag, and readFrom
 * pulls the same tags back in the same order, so the tag numbers in both methods must stay paired
 * with the same field. display, equals and hashCode walk the fields in that tag order, and every
 * string field starts as an empty string rather than null.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * Fields are declared alphabetically, which differs from the tag order; the tags in readFrom and
 * writeTo, not this declaration order, define the wire layout.
 */
public class STSRsp extends JceStruct implements Cloneable {
    public String sAccessKeyId = "";
    public String sAccessKeySecret = "";
    public String sBucketName = "";
    public String sDomain = "";
    public String sEndpoint = "";
    public String sExpiration = "";
    public String sFilename = "";
    public String sMsg = "";
    public String sSecurityToken = "";

    /**
     * Returns the copy made by super.clone, or null instead of throwing if cloning is refused, so
     * callers must check for null.
     */
    public Object clone() {
        try {
            return (STSRsp) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public String className() {
        return "ZCOMM.STSRsp";
    }

    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.STSRsp";
    }

    /**
     * Appends each field with its name to _os at indent level _level, in tag order 0 to 8.
     */
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.sMsg, "sMsg");
        _ds.display(this.sAccessKeySecret, "sAccessKeySecret");
        _ds.display(this.sAccessKeyId, "sAccessKeyId");
        _ds.display(this.sSecurityToken, "sSecurityToken");
        _ds.display(this.sExpiration, "sExpiration");
        _ds.display(this.sDomain, "sDomain");
        _ds.display(this.sFilename, "sFilename");
        _ds.display(this.sEndpoint, "sEndpoint");
        _ds.display(this.sBucketName, "sBucketName");
    }

    /**
     * Equal only to another object of exactly this class, not a subclass, whose nine fields all
     * match under JceUtil.equals.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (STSRsp.class != o.getClass()) {
            return false;
        }
        STSRsp other = (STSRsp) o;
        if (JceUtil.equals(this.sMsg, other.sMsg) && JceUtil.equals(this.sAccessKeySecret, other.sAccessKeySecret) && JceUtil.equals(this.sAccessKeyId, other.sAccessKeyId) && JceUtil.equals(this.sSecurityToken, other.sSecurityToken) && JceUtil.equals(this.sExpiration, other.sExpiration) && JceUtil.equals(this.sDomain, other.sDomain) && JceUtil.equals(this.sFilename, other.sFilename) && JceUtil.equals(this.sEndpoint, other.sEndpoint) && JceUtil.equals(this.sBucketName, other.sBucketName)) {
            return true;
        }
        return false;
    }

    /**
     * Combines the per-field hashes in the same order equals compares them, so equal objects give
     * equal hashes.
     */
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(this.sMsg), JceUtil.hashCode(this.sAccessKeySecret),
                JceUtil.hashCode(this.sAccessKeyId), JceUtil.hashCode(this.sSecurityToken), JceUtil.hashCode(this.sExpiration),
                JceUtil.hashCode(this.sDomain), JceUtil.hashCode(this.sFilename), JceUtil.hashCode(this.sEndpoint),
                JceUtil.hashCode(this.sBucketName)});
    }

    /**
     * The false argument marks every tag as not required; tag i here must match tag i in writeTo,
     * or values will land in the wrong field.
     */
    public void readFrom(JceInputStream _is) {
        this.sMsg = _is.readString(0, false);
        this.sAccessKeySecret = _is.readString(1, false);
        this.sAccessKeyId = _is.readString(2, false);
        this.sSecurityToken = _is.readString(3, false);
        this.sExpiration = _is.readString(4, false);
        this.sDomain = _is.readString(5, false);
        this.sFilename = _is.readString(6, false);
        this.sEndpoint = _is.readString(7, false);
        this.sBucketName = _is.readString(8, false);
    }

    /**
     * A null field is skipped entirely, so its tag is absent from the stream; for example, with
     * only sMsg null, the output holds tags 1 to 8.
     */
    public void writeTo(JceOutputStream _os) {
        if (this.sMsg != null) {
            _os.write(this.sMsg, 0);
        }
        if (this.sAccessKeySecret != null) {
            _os.write(this.sAccessKeySecret, 1);
        }
        if (this.sAccessKeyId != null) {
            _os.write(this.sAccessKeyId, 2);
        }
        if (this.sSecurityToken != null) {
            _os.write(this.sSecurityToken, 3);
        }
        if (this.sExpiration != null) {
            _os.write(this.sExpiration, 4);
        }
        if (this.sDomain != null) {
            _os.write(this.sDomain, 5);
        }
        if (this.sFilename != null) {
            _os.write(this.sFilename, 6);
        }
        if (this.sEndpoint != null) {
            _os.write(this.sEndpoint, 7);
        }
        if (this.sBucketName != null) {
            _os.write(this.sBucketName, 8);
        }
    }

    public STSRsp() {
    }

    /**
     * Parameters follow tag order and are stored as given, nulls included.
     */
    public STSRsp(String sMsg, String sAccessKeySecret, String sAccessKeyId, String sSecurityToken, String sExpiration, String sDomain, String sFilename, String sEndpoint, String sBucketName) {
        this.sMsg = sMsg;
        this.sAccessKeySecret = sAccessKeySecret;
        this.sAccessKeyId = sAccessKeyId;
        this.sSecurityToken = sSecurityToken;
        this.sExpiration = sExpiration;
        this.sDomain = sDomain;
        this.sFilename = sFilename;
        this.sEndpoint = sEndpoint;
        this.sBucketName = sBucketName;
    }
}
