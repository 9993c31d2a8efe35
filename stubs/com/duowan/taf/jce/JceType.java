// Stand-in for the Tars/JCE serialization library (com.duowan.taf.jce), which no registry serves.
// Written from how the com.dralavo.common.ZCOMM structs use it.
package com.duowan.taf.jce;

/**
 * Type codes of the low four bits of a field head; the high four bits hold the tag (15 means the
 * tag follows in the next byte).
 */
final class JceType {
    /**
     * Tars keeps these as JceStruct constants, naming 12 ZERO_TAG and 13 SIMPLE_LIST.
     */
    static final int BYTE = 0;
    static final int SHORT = 1;
    static final int INT = 2;
    static final int LONG = 3;
    static final int FLOAT = 4;
    static final int DOUBLE = 5;
    static final int STRING1 = 6;
    static final int STRING4 = 7;
    static final int MAP = 8;
    static final int LIST = 9;
    static final int STRUCT_BEGIN = 10;
    static final int STRUCT_END = 11;
    static final int ZERO = 12;
    static final int BYTES = 13;

    private JceType() {
    }
}
