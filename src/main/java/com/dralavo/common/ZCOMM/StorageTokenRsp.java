/*
 * Carries seven strings and one int expiry value across a JCE stream under tags 0 to 7, with
 * iExpiration at tag 3 between sTokenType and sDomain. writeTo omits null strings but always
 * writes iExpiration, since an int cannot be null, and readFrom reads the tags back in the same
 * order. display, equals and hashCode visit the fields in that same tag order.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

public class StorageTokenRsp extends JceStruct implements Cloneable {
    public String sAccessToken = "";
    public String sBucketName = "";
    public String sCacheControl = "";
    public String sDomain = "";
    public String sFilename = "";
    public String sMsg = "";
    public String sTokenType = "";
    /**
     * Primitive, so it defaults to 0 and is written on every call to writeTo.
     */
    public int iExpiration = 0;

    /**
     * Returns null rather than throwing when cloning is refused.
     */
    public Object clone() {
        try {
            return (StorageTokenRsp) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public String className() {
        return "ZCOMM.StorageTokenRsp";
    }

    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.StorageTokenRsp";
    }

    /**
     * Prints the fields in tag order, so iExpiration appears fourth.
     */
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.sMsg, "sMsg");
        _ds.display(this.sAccessToken, "sAccessToken");
        _ds.display(this.sTokenType, "sTokenType");
        _ds.display(this.iExpiration, "iExpiration");
        _ds.display(this.sDomain, "sDomain");
        _ds.display(this.sFilename, "sFilename");
        _ds.display(this.sCacheControl, "sCacheControl");
        _ds.display(this.sBucketName, "sBucketName");
    }

    /**
     * True only for another instance of exactly this class whose eight fields all match; the int
     * is compared through JceUtil.equals like the strings.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (StorageTokenRsp.class != o.getClass()) {
            return false;
        }
        StorageTokenRsp other = (StorageTokenRsp) o;
        if (JceUtil.equals(this.sMsg, other.sMsg) && JceUtil.equals(this.sAccessToken, other.sAccessToken) && JceUtil.equals(this.sTokenType, other.sTokenType) && JceUtil.equals(this.iExpiration, other.iExpiration) && JceUtil.equals(this.sDomain, other.sDomain) && JceUtil.equals(this.sFilename, other.sFilename) && JceUtil.equals(this.sCacheControl, other.sCacheControl) && JceUtil.equals(this.sBucketName, other.sBucketName)) {
            return true;
        }
        return false;
    }

    /**
     * Hashes the same eight fields that equals compares, so equal objects keep equal hash codes.
     */
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(this.sMsg), JceUtil.hashCode(this.sAccessToken),
                JceUtil.hashCode(this.sTokenType), JceUtil.hashCode(this.iExpiration), JceUtil.hashCode(this.sDomain),
                JceUtil.hashCode(this.sFilename), JceUtil.hashCode(this.sCacheControl), JceUtil.hashCode(this.sBucketName)});
    }

    /**
     * Tags 0 to 7 here must stay paired with the same fields as in writeTo.
     */
    public void readFrom(JceInputStream _is) {
        this.sMsg = _is.readString(0, false);
        this.sAccessToken = _is.readString(1, false);
        this.sTokenType = _is.readString(2, false);
        // The current value is passed in and selects the int overload of read.
        this.iExpiration = _is.read(this.iExpiration, 3, false);
        this.sDomain = _is.readString(4, false);
        this.sFilename = _is.readString(5, false);
        this.sCacheControl = _is.readString(6, false);
        this.sBucketName = _is.readString(7, false);
    }

    public void writeTo(JceOutputStream _os) {
        if (this.sMsg != null) {
            _os.write(this.sMsg, 0);
        }
        if (this.sAccessToken != null) {
            _os.write(this.sAccessToken, 1);
        }
        if (this.sTokenType != null) {
            _os.write(this.sTokenType, 2);
        }
        // No null check here: the int is written under tag 3 even when it is 0.
        _os.write(this.iExpiration, 3);
        if (this.sDomain != null) {
            _os.write(this.sDomain, 4);
        }
        if (this.sFilename != null) {
            _os.write(this.sFilename, 5);
        }
        if (this.sCacheControl != null) {
            _os.write(this.sCacheControl, 6);
        }
        if (this.sBucketName != null) {
            _os.write(this.sBucketName, 7);
        }
    }

    public StorageTokenRsp() {
    }

    /**
     * Arguments are taken in their stream tag order and stored as given, nulls included; writeTo
     * later leaves out any null string.
     */
    public StorageTokenRsp(String sMsg, String sAccessToken, String sTokenType, int iExpiration, String sDomain, String sFilename, String sCacheControl, String sBucketName) {
        this.sMsg = sMsg;
        this.sAccessToken = sAccessToken;
        this.sTokenType = sTokenType;
        this.iExpiration = iExpiration;
        this.sDomain = sDomain;
        this.sFilename = sFilename;
        this.sCacheControl = sCacheControl;
        this.sBucketName = sBucketName;
    }
}
