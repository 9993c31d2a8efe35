/*
 * JCE-serialized request carrying an operation type, a Music record, sort index, state, country
 * and a list of integer types under tags 0 to 5. writeTo always emits the three ints and emits the
 * object, string and list only when they are non-null. readFrom reads the same tags in order,
 * using static cache templates to tell the stream which object and element types to decode. equals
 * and hashCode cover all six fields.
 */
package com.dralavo.common.ZCOMM;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class ModMusicInfoReq extends JceStruct implements Cloneable {

    /**
     * Type templates shared by all instances; each is built on the first readFrom and this class
     * does not change it afterward.
     */
    public static Music cache_tMusic;
    public static ArrayList<Integer> cache_vType;
    public int iOperType = 0;
    public Music tMusic = null;
    public int iSortIndex = 0;
    public int iState = 0;
    public String sCountry = "";
    public ArrayList<Integer> vType = null;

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
        _os.display(this.iOperType, "iOperType");
        _os.display(this.tMusic, "tMusic");
        _os.display(this.iSortIndex, "iSortIndex");
        _os.display(this.iState, "iState");
        _os.display(this.sCountry, "sCountry");
        _os.display(this.vType, "vType");
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (null == o) {
            return false;
        }
        if (ModMusicInfoReq.class != o.getClass()) {
            return false;
        }
        ModMusicInfoReq _o = (ModMusicInfoReq) o;
        return JceUtil.equals(this.iOperType, _o.iOperType) && JceUtil.equals(this.tMusic, _o.tMusic) && JceUtil.equals(this.iSortIndex, _o.iSortIndex) && JceUtil.equals(this.iState, _o.iState) && JceUtil.equals(this.sCountry, _o.sCountry) && JceUtil.equals(this.vType, _o.vType);
    }

    public int hashCode() {
        int[] values = new int[6];
        values[0] = JceUtil.hashCode(this.iOperType);
        values[1] = JceUtil.hashCode(this.tMusic);
        values[2] = JceUtil.hashCode(this.iSortIndex);
        values[3] = JceUtil.hashCode(this.iState);
        values[4] = JceUtil.hashCode(this.sCountry);
        values[5] = JceUtil.hashCode(this.vType);
        return Arrays.hashCode(values);
    }

    public void readFrom(JceInputStream _is) {
        // Tag numbers here must match those in writeTo, and the false flag marks each tag as
        // optional.
        this.iOperType = _is.read(this.iOperType, 0, false);
        if (cache_tMusic == null) {
            cache_tMusic = new Music();
        }
        this.tMusic = (Music) _is.read(cache_tMusic, 1, false);
        this.iSortIndex = _is.read(this.iSortIndex, 2, false);
        this.iState = _is.read(this.iState, 3, false);
        this.sCountry = _is.readString(4, false);
        if (cache_vType == null) {
            // Seeded with one Integer so the template list carries an element of the expected type
            // for the reader.
            cache_vType = new ArrayList();
            cache_vType.add(Integer.valueOf(0));
        }
        // Raw cast: the element type of the list the reader returns is not checked here.
        this.vType = (ArrayList) _is.read(cache_vType, 5, false);
    }

    public void writeTo(JceOutputStream _os) {
        // Primitive fields are written unconditionally, while null references are skipped, so a
        // null tMusic, sCountry or vType leaves its tag absent from the output.
        _os.write(this.iOperType, 0);
        if (null != this.tMusic) {
            _os.write(this.tMusic, 1);
        }
        _os.write(this.iSortIndex, 2);
        _os.write(this.iState, 3);
        if (null != this.sCountry) {
            _os.write(this.sCountry, 4);
        }
        if (null != this.vType) {
            _os.write(this.vType, 5);
        }
    }

    /**
     * Stores the given references directly, so a caller who later changes vType or tMusic also
     * changes this request.
     */
    public ModMusicInfoReq(int iOperType, Music tMusic, int iSortIndex, int iState, String sCountry, ArrayList<Integer> vType) {
        this.iOperType = iOperType;
        this.tMusic = tMusic;
        this.iSortIndex = iSortIndex;
        this.iState = iState;
        this.sCountry = sCountry;
        this.vType = vType;
    }

    public ModMusicInfoReq() {
    }

    public String className() {
        return "ZCOMM.ModMusicInfoReq";
    }

    public String fullClassName() {
        return "com.dralavo.common.ZCOMM.ModMusicInfoReq";
    }
}
