/*
 * A custom input source whose opened context object is handed back to every read, seek, size, EOF
 * and close call.
 */
package com.yy.skymedia;

public interface SkyIOContextClass {
    Object openIOContext(String url);
    int read(Object ctx, byte[] buf);
    int seek(Object ctx, long offset, int whence);
    long getSize(Object ctx);
    void closeIOContext(Object ctx);
    boolean isEOF(Object ctx);
}
