/*
 * Holds one menu entry made of an integer type and two strings, and converts it to and from the
 * JCE tagged binary format. writeTo emits tags 0 to 2 and readFrom reads the same tags back, so
 * the two methods must keep identical tag numbers. equals, hashCode and display all walk the same
 * three fields, so a field added to one belongs in all of them.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

public class MusicMenu extends JceStruct implements Cloneable
{
    public int  iType  = 0;
    public String  sName  = "";
    public String  sIcon  = "";

    public MusicMenu() {}

    public MusicMenu(int iType, String  sName, String  sIcon)
    {
        super();
        this.iType = iType;
        this.sName = sName;
        this.sIcon = sIcon;
    }

    public String className() {
        return "ZCOMM.MusicMenu";
    }

    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.MusicMenu";
    }

    /**
     * Object.clone gives a shallow copy; the two strings are shared, which is harmless since
     * String is immutable.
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
        _os.display(this.iType, "iType");
        _os.display(this.sName, "sName");
        _os.display(this.sIcon, "sIcon");
    }

    /**
     * Compares the exact runtime class, so a subclass instance never equals a MusicMenu.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || MusicMenu.class != o.getClass()) {
            return false;
        }
        MusicMenu t = (MusicMenu) o;
        return (JceUtil.equals(this.iType, t.iType) &&
                JceUtil.equals(this.sName, t.sName) &&
                JceUtil.equals(this.sIcon, t.sIcon));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(this.iType), JceUtil.hashCode(this.sName),
                JceUtil.hashCode(this.sIcon)});
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The current iType is handed to the stream along with tag 0, which is read as optional.
        this.iType = (int) _is.read(this.iType, 0, false);
        this.sName = _is.readString(1, false);
        this.sIcon = _is.readString(2, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // iType is a primitive and is always written, even when 0; a null string is skipped,
        // leaving its tag out of the output.
        _os.write(this.iType, 0);
        if (null != this.sName) {
            _os.write(this.sName, 1);
        }
        if (null != this.sIcon) {
            _os.write(this.sIcon, 2);
        }
    }

}
