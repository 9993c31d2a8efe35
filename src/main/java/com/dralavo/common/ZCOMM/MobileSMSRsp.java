/*
 * JCE-serialized response with a single message string at tag 0, read and written symmetrically,
 * with equals and hashCode based on that string alone.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

public class MobileSMSRsp extends JceStruct implements Cloneable {

    /**
     * Starts empty, but the constructor accepts null, and in that case writeTo omits tag 0
     * entirely.
     */
    public String sMsg = "";

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer _os = new JceDisplayer(sb, level);
        _os.display(this.sMsg, "sMsg");
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (null == o) {
            return false;
        }
        // Exact class comparison, so a subclass instance with the same message is never equal.
        if (MobileSMSRsp.class != o.getClass()) {
            return false;
        }
        MobileSMSRsp _o = (MobileSMSRsp) o;
        return JceUtil.equals(this.sMsg, _o.sMsg);
    }

    public int hashCode() {
        int[] values = new int[1];
        values[0] = JceUtil.hashCode(this.sMsg);
        // Wrapping the one hash h in an array gives 31 + h, the same pattern the multi-field
        // structs use.
        return Arrays.hashCode(values);
    }

    public void readFrom(JceInputStream _is) {
        this.sMsg = _is.readString(0, false);
    }

    public void writeTo(JceOutputStream _os) {
        if (null != this.sMsg) {
            _os.write(this.sMsg, 0);
        }
    }

    public MobileSMSRsp(String sMsg) {
        this.sMsg = sMsg;
    }

    public MobileSMSRsp() {
    }

    public String className() {
        return "ZCOMM.MobileSMSRsp";
    }

    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.MobileSMSRsp";
    }
}
