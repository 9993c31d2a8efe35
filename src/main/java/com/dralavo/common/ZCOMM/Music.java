/*
 * Describes one music entry in eleven fields: a long at tag 0, then strings and ints at tags 1 to
 * 10, moved through JCE streams by writeTo and readFrom. MusicDetailRsp and MusicListRsp embed
 * this struct, so its tag layout is part of their wire format too. equals, hashCode and display
 * walk the fields in tag order. Every string field starts as the empty string rather than null.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

public class Music extends JceStruct implements Cloneable {
    public long  lId          = 0;
    public String  sName        = "";
    public String  sSinger      = "";
    public String  sPicUrl      = "";
    public String  sMusicUrl    = "";
    public int  iDuration     = 0;
    public int  iSize         = 0;
    public String  sMD5         = "";
    public String  sSpectrum    = "";
    public String  sSpectrumMD5 = "";
    public String  sLyricUrl    = "";

    public Music() {
    }

    /**
     * Copies field references only. Every field is a primitive or an immutable String, so the copy
     * cannot be changed through the original.
     */
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        }
        catch (CloneNotSupportedException e) {
        }

        return o;
    }

    public boolean equals(Object _obj) {
        if (this == _obj) {
            return true;
        }
        // Requires the exact class, so a subclass instance never compares equal.
        if (_obj == null || Music.class != _obj.getClass()) {
            return false;
        }
        Music o = (Music) _obj;
        // Chains all eleven comparisons with &&, so the first field that differs ends the check.
        // Any change to the field list must be made here, in hashCode and in display alike.
        return (JceUtil.equals(lId, o.lId))
            && (JceUtil.equals(sName, o.sName))
            && (JceUtil.equals(sSinger, o.sSinger))
            && (JceUtil.equals(sPicUrl, o.sPicUrl))
            && (JceUtil.equals(sMusicUrl, o.sMusicUrl))
            && (JceUtil.equals(iDuration, o.iDuration))
            && (JceUtil.equals(iSize, o.iSize))
            && (JceUtil.equals(sMD5, o.sMD5))
            && (JceUtil.equals(sSpectrum, o.sSpectrum))
            && (JceUtil.equals(sSpectrumMD5, o.sSpectrumMD5))
            && (JceUtil.equals(sLyricUrl, o.sLyricUrl));
    }

    public int hashCode() {
        int result = 1;

        // Eleven rounds of result = 31 * result + h starting from 1. Overflow wraps silently,
        // which does no harm to a hash value.
        result = 31 * result + JceUtil.hashCode(lId);
        result = 31 * result + JceUtil.hashCode(sName);
        result = 31 * result + JceUtil.hashCode(sSinger);
        result = 31 * result + JceUtil.hashCode(sPicUrl);
        result = 31 * result + JceUtil.hashCode(sMusicUrl);
        result = 31 * result + JceUtil.hashCode(iDuration);
        result = 31 * result + JceUtil.hashCode(iSize);
        result = 31 * result + JceUtil.hashCode(sMD5);
        result = 31 * result + JceUtil.hashCode(sSpectrum);
        result = 31 * result + JceUtil.hashCode(sSpectrumMD5);
        result = 31 * result + JceUtil.hashCode(sLyricUrl);

        return result;
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer   _os = new JceDisplayer(sb, level);

        _os.display(lId, "lId");
        _os.display(sName, "sName");
        _os.display(sSinger, "sSinger");
        _os.display(sPicUrl, "sPicUrl");
        _os.display(sMusicUrl, "sMusicUrl");
        _os.display(iDuration, "iDuration");
        _os.display(iSize, "iSize");
        _os.display(sMD5, "sMD5");
        _os.display(sSpectrum, "sSpectrum");
        _os.display(sSpectrumMD5, "sSpectrumMD5");
        _os.display(sLyricUrl, "sLyricUrl");
    }

    public void readFrom(JceInputStream _is) {
        // Reads tags 0 to 10 in ascending order, the same order writeTo emits them. The tag
        // numbers are the contract with whatever peer decodes this struct.
        lId = _is.read(lId, 0, false);
        sName = _is.readString(1, false);
        sSinger = _is.readString(2, false);
        sPicUrl = _is.readString(3, false);
        sMusicUrl = _is.readString(4, false);
        iDuration = _is.read(iDuration, 5, false);
        iSize = _is.read(iSize, 6, false);
        sMD5 = _is.readString(7, false);
        sSpectrum = _is.readString(8, false);
        sSpectrumMD5 = _is.readString(9, false);
        sLyricUrl = _is.readString(10, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(lId, 0);
        // Each null string is left out, so the reader finds that tag missing. lId, iDuration and
        // iSize are always written.
        if (null != sName) {
            _os.write(sName, 1);
        }
        if (null != sSinger) {
            _os.write(sSinger, 2);
        }
        if (null != sPicUrl) {
            _os.write(sPicUrl, 3);
        }
        if (null != sMusicUrl) {
            _os.write(sMusicUrl, 4);
        }
        _os.write(iDuration, 5);
        _os.write(iSize, 6);
        if (null != sMD5) {
            _os.write(sMD5, 7);
        }
        if (null != sSpectrum) {
            _os.write(sSpectrum, 8);
        }
        if (null != sSpectrumMD5) {
            _os.write(sSpectrumMD5, 9);
        }
        if (null != sLyricUrl) {
            _os.write(sLyricUrl, 10);
        }
    }

    /**
     * Takes all eleven fields by position. Several adjacent parameters are Strings, so swapped
     * arguments still compile.
     */
    public Music(long lId, String sName, String sSinger, String sPicUrl, String sMusicUrl, int iDuration, int iSize, String sMD5, String sSpectrum, String sSpectrumMD5, String sLyricUrl) {
        this.lId = lId;
        this.sName = sName;
        this.sSinger = sSinger;
        this.sPicUrl = sPicUrl;
        this.sMusicUrl = sMusicUrl;
        this.iDuration = iDuration;
        this.iSize = iSize;
        this.sMD5 = sMD5;
        this.sSpectrum = sSpectrum;
        this.sSpectrumMD5 = sSpectrumMD5;
        this.sLyricUrl = sLyricUrl;
    }

    public String className() {
        return "ZCOMM.Music";
    }
    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.Music";
    }

}
