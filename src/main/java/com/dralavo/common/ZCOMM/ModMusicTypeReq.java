/*
 * Holds seven public fields that travel as one JCE struct at tags 0 to 6, in declaration order.
 * writeTo puts them on a JceOutputStream and readFrom takes them back by the same tag numbers, so
 * the two methods must change together. equals, hashCode and display walk the same seven fields.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

public class ModMusicTypeReq extends JceStruct implements Cloneable {
    public int  iType     = 0;
    public int  iOperType = 0;
    public String  sName     = "";
    public int  iSortIndex = 0;
    public int  iState    = 0;
    public String  sCountry  = "";
    public String  sIcon     = "";

    public ModMusicTypeReq() {
    }

    /**
     * Makes a shallow copy through Object.clone. Because the class implements Cloneable, the catch
     * does not fire in practice.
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
        // Requires the exact class, so an instance of a subclass is never equal to this one even
        // when every field matches.
        if (_obj == null || ModMusicTypeReq.class != _obj.getClass()) {
            return false;
        }
        ModMusicTypeReq o = (ModMusicTypeReq) _obj;
        return (JceUtil.equals(iType, o.iType))
            && (JceUtil.equals(iOperType, o.iOperType))
            && (JceUtil.equals(sName, o.sName))
            && (JceUtil.equals(iSortIndex, o.iSortIndex))
            && (JceUtil.equals(iState, o.iState))
            && (JceUtil.equals(sCountry, o.sCountry))
            && (JceUtil.equals(sIcon, o.sIcon));
    }

    public int hashCode() {
        int result = 1;

        // Each step is result = 31 * result + h, starting from 1. After two fields a and b that
        // gives 961 + 31*h(a) + h(b), and int overflow wraps silently.
        result = 31 * result + JceUtil.hashCode(iType);
        result = 31 * result + JceUtil.hashCode(iOperType);
        result = 31 * result + JceUtil.hashCode(sName);
        result = 31 * result + JceUtil.hashCode(iSortIndex);
        result = 31 * result + JceUtil.hashCode(iState);
        result = 31 * result + JceUtil.hashCode(sCountry);
        result = 31 * result + JceUtil.hashCode(sIcon);

        return result;
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer   _os = new JceDisplayer(sb, level);

        _os.display(iType, "iType");
        _os.display(iOperType, "iOperType");
        _os.display(sName, "sName");
        _os.display(iSortIndex, "iSortIndex");
        _os.display(iState, "iState");
        _os.display(sCountry, "sCountry");
        _os.display(sIcon, "sIcon");
    }

    public void readFrom(JceInputStream _is) {
        // Each int passes its current value, which the stream gives back when the optional tag is
        // absent. The string reads pass no such fallback.
        iType = _is.read(iType, 0, false);
        iOperType = _is.read(iOperType, 1, false);
        sName = _is.readString(2, false);
        iSortIndex = _is.read(iSortIndex, 3, false);
        iState = _is.read(iState, 4, false);
        sCountry = _is.readString(5, false);
        sIcon = _is.readString(6, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(iType, 0);
        _os.write(iOperType, 1);
        // A null string is left off the stream, so tag 2 is simply missing. The ints are always
        // written, zero included.
        if (null != sName) {
            _os.write(sName, 2);
        }
        _os.write(iSortIndex, 3);
        _os.write(iState, 4);
        if (null != sCountry) {
            _os.write(sCountry, 5);
        }
        if (null != sIcon) {
            _os.write(sIcon, 6);
        }
    }

    public ModMusicTypeReq(int iType, int iOperType, String sName, int iSortIndex, int iState, String sCountry, String sIcon) {
        this.iType = iType;
        this.iOperType = iOperType;
        this.sName = sName;
        this.iSortIndex = iSortIndex;
        this.iState = iState;
        this.sCountry = sCountry;
        this.sIcon = sIcon;
    }

    public String className() {
        return "ZCOMM.ModMusicTypeReq";
    }
    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.ModMusicTypeReq";
    }

}
