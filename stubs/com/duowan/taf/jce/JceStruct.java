// Stand-in for the Tars/JCE serialization library (com.duowan.taf.jce), which no registry serves.
// Written from how the com.dralavo.common.ZCOMM structs use it.
package com.duowan.taf.jce;

/**
 * A struct that writes its fields to, and reads them from, the tagged binary format.
 */
public abstract class JceStruct {

    public abstract void writeTo(JceOutputStream _os);

    public abstract void readFrom(JceInputStream _is);

    /**
     * Appends the fields, one "name: value" line each, indented by level.
     */
    public void display(StringBuilder sb, int level) {
    }
}
