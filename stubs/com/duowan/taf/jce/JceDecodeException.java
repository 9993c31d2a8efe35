// Stand-in for the Tars/JCE serialization library (com.duowan.taf.jce), which no registry serves.
// Written from how the com.dralavo.common.ZCOMM structs use it.
package com.duowan.taf.jce;

/**
 * Thrown when the bytes do not match the fields being read.
 */
public class JceDecodeException extends RuntimeException {
    public JceDecodeException(String message) {
        super(message);
    }
}
