/*
 * Response carrying a message string at tag 0 and a list of MusicMenu entries at tag 1, encoded to
 * and decoded from the JCE tagged binary format. writeTo leaves out any field that is null, and
 * readFrom reads both tags as optional, using a shared one-element list as the template for the
 * list's element type.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * tafapi响应结构处理
 */
public class MusicMenuRsp extends JceStruct implements Cloneable
{
    public String  sMsg  = "";
    /**
     * Starts as null, so a response whose list is never set writes only sMsg.
     */
    public ArrayList<MusicMenu>  vMenu  = null;

    public MusicMenuRsp() {}

    public MusicMenuRsp(String  sMsg, ArrayList<MusicMenu>  vMenu)
    {
        super();
        this.sMsg = sMsg;
        this.vMenu = vMenu;
    }

    public String className() {
        return "ZCOMM.MusicMenuRsp";
    }

    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.MusicMenuRsp";
    }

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
        _os.display(this.sMsg, "sMsg");
        _os.display(this.vMenu, "vMenu");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || MusicMenuRsp.class != o.getClass()) {
            return false;
        }
        MusicMenuRsp t = (MusicMenuRsp) o;
        return (JceUtil.equals(this.sMsg, t.sMsg) &&
                JceUtil.equals(this.vMenu, t.vMenu));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(this.sMsg), JceUtil.hashCode(this.vMenu)});
    }

    /**
     * Shared by all instances; its single MusicMenu element exists only to tell the stream what
     * type each decoded list item has.
     */
    public static ArrayList<MusicMenu> cache_vMenu;

    @Override
    public void readFrom(JceInputStream _is) {
        this.sMsg = _is.readString(0, false);
        // Built once, on the first readFrom, and reused by every later read.
        if (cache_vMenu == null) {
            cache_vMenu = new ArrayList<>();
            MusicMenu _elem = new  MusicMenu();
            cache_vMenu.add(_elem);
        }
        // The unchecked cast relies on the template passed in being an ArrayList of MusicMenu.
        this.vMenu = (ArrayList<MusicMenu>) _is.read(cache_vMenu, 1, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.sMsg) {
            _os.write(this.sMsg, 0);
        }
        if (null != this.vMenu) {
            _os.write(this.vMenu, 1);
        }
    }

}
