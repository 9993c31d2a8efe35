/*
 * Identifies a user by an int app id, a long uid and three strings, written to and read from a JCE
 * stream under tags 0 to 4. SearchMusicReq and StorageTokenReq embed it as their tag 0 field.
 * writeTo always emits the two numeric tags and emits each string tag only when that string is not
 * null.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * Field order here differs from tag order: sVersion is tag 2, sGuid tag 3 and sCountry tag 4.
 */
public class UserId extends JceStruct implements Cloneable {
    public int iAppId = 0;
    public long lUid = 0;
    public String sCountry = "";
    public String sGuid = "";
    public String sVersion = "";

    public Object clone() {
        try {
            return (UserId) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public String className() {
        return "ZCOMM.UserId";
    }

    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.UserId";
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.iAppId, "iAppId");
        _ds.display(this.lUid, "lUid");
        _ds.display(this.sVersion, "sVersion");
        _ds.display(this.sGuid, "sGuid");
        _ds.display(this.sCountry, "sCountry");
    }

    /**
     * Matches only exactly this class, comparing all five fields in tag order.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (UserId.class != o.getClass()) {
            return false;
        }
        UserId other = (UserId) o;
        if (JceUtil.equals(this.iAppId, other.iAppId) && JceUtil.equals(this.lUid, other.lUid) && JceUtil.equals(this.sVersion, other.sVersion) && JceUtil.equals(this.sGuid, other.sGuid) && JceUtil.equals(this.sCountry, other.sCountry)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(this.iAppId), JceUtil.hashCode(this.lUid), JceUtil.hashCode(this.sVersion),
                JceUtil.hashCode(this.sGuid), JceUtil.hashCode(this.sCountry)});
    }

    /**
     * Reads in the same tag order that writeTo writes; the numeric reads take the current values
     * to pick the int and long overloads.
     */
    public void readFrom(JceInputStream _is) {
        this.iAppId = _is.read(this.iAppId, 0, false);
        this.lUid = _is.read(this.lUid, 1, false);
        this.sVersion = _is.readString(2, false);
        this.sGuid = _is.readString(3, false);
        this.sCountry = _is.readString(4, false);
    }

    public void writeTo(JceOutputStream _os) {
        // The primitives have no null state, so tags 0 and 1 are always present in the output.
        _os.write(this.iAppId, 0);
        _os.write(this.lUid, 1);
        if (this.sVersion != null) {
            _os.write(this.sVersion, 2);
        }
        if (this.sGuid != null) {
            _os.write(this.sGuid, 3);
        }
        if (this.sCountry != null) {
            _os.write(this.sCountry, 4);
        }
    }

    public UserId() {
    }

    /**
     * Parameters are listed in tag order, not in field declaration order.
     */
    public UserId(int iAppId, long lUid, String sVersion, String sGuid, String sCountry) {
        this.iAppId = iAppId;
        this.lUid = lUid;
        this.sVersion = sVersion;
        this.sGuid = sGuid;
        this.sCountry = sCountry;
    }
}
