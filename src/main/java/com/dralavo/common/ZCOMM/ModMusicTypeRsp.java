/*
 * Carries a string at tag 0 and an int at tag 1 as one JCE struct. writeTo and readFrom use
 * matching tags, and equals, hashCode and display cover the same two fields.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

public class ModMusicTypeRsp extends JceStruct implements Cloneable {
    public String  sMsg = "";
    public int  iType = 0;

    public ModMusicTypeRsp() {
    }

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
        if (_obj == null || ModMusicTypeRsp.class != _obj.getClass()) {
            return false;
        }
        ModMusicTypeRsp o = (ModMusicTypeRsp) _obj;
        return (JceUtil.equals(sMsg, o.sMsg))
            && (JceUtil.equals(iType, o.iType));
    }

    public int hashCode() {
        int result = 1;

        result = 31 * result + JceUtil.hashCode(sMsg);
        // Starting from 1, this yields 31 * (31 + h(sMsg)) + h(iType), that is 961 + 31*h(sMsg) +
        // h(iType).
        result = 31 * result + JceUtil.hashCode(iType);

        return result;
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer   _os = new JceDisplayer(sb, level);

        _os.display(sMsg, "sMsg");
        _os.display(iType, "iType");
    }

    public void readFrom(JceInputStream _is) {
        // Tag 0 is optional because writeTo skips a null sMsg, so the reader must cope with it
        // being absent.
        sMsg = _is.readString(0, false);
        iType = _is.read(iType, 1, false);
    }

    public void writeTo(JceOutputStream _os) {
        if (null != sMsg) {
            _os.write(sMsg, 0);
        }
        _os.write(iType, 1);
    }

    /**
     * Stores the arguments as given. A null sMsg is kept here and later left out by writeTo.
     */
    public ModMusicTypeRsp(String sMsg, int iType) {
        this.sMsg = sMsg;
        this.iType = iType;
    }

    public String className() {
        return "ZCOMM.ModMusicTypeRsp";
    }
    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.ModMusicTypeRsp";
    }

}
