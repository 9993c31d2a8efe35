// Stand-in for the Tars/JCE serialization library (com.duowan.taf.jce), which no registry serves.
// Written from how the com.dralavo.common.ZCOMM structs use it.
package com.duowan.taf.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

/**
 * Writes tagged fields, big-endian: each value is a head (tag and type) and its data. Integers take
 * the smallest width that holds them, and zero takes no data at all.
 */
public class JceOutputStream {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    private void head(int type, int tag) {
        if (tag < 15) {
            out.write((tag << 4) | type);
        } else if (tag < 256) {
            out.write(0xF0 | type);
            out.write(tag);
        } else {
            // Tars throws its JceEncodeException here, not IllegalArgumentException.
            throw new IllegalArgumentException("tag is too large: " + tag);
        }
    }

    private void raw(long v, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((int) (v >>> (8 * i)) & 0xFF);
        }
    }

    public void write(boolean b, int tag) {
        write(b ? 1L : 0L, tag);
    }

    public void write(byte b, int tag) {
        write((long) b, tag);
    }

    public void write(short s, int tag) {
        write((long) s, tag);
    }

    public void write(int i, int tag) {
        write((long) i, tag);
    }

    public void write(long l, int tag) {
        if (l == 0) {
            head(JceType.ZERO, tag);
        } else if (l >= Byte.MIN_VALUE && l <= Byte.MAX_VALUE) {
            head(JceType.BYTE, tag);
            raw(l, 1);
        } else if (l >= Short.MIN_VALUE && l <= Short.MAX_VALUE) {
            head(JceType.SHORT, tag);
            raw(l, 2);
        } else if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
            head(JceType.INT, tag);
            raw(l, 4);
        } else {
            head(JceType.LONG, tag);
            raw(l, 8);
        }
    }

    public void write(float f, int tag) {
        head(JceType.FLOAT, tag);
        raw(Float.floatToIntBits(f), 4);
    }

    public void write(double d, int tag) {
        head(JceType.DOUBLE, tag);
        raw(Double.doubleToLongBits(d), 8);
    }

    public void write(String s, int tag) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        if (b.length <= 255) {
            head(JceType.STRING1, tag);
            raw(b.length, 1);
        } else {
            head(JceType.STRING4, tag);
            raw(b.length, 4);
        }
        out.write(b, 0, b.length);
    }

    public void write(byte[] b, int tag) {
        head(JceType.BYTES, tag);
        head(JceType.BYTE, 0);
        write(b.length, 0);
        out.write(b, 0, b.length);
    }

    public void write(JceStruct s, int tag) {
        head(JceType.STRUCT_BEGIN, tag);
        s.writeTo(this);
        head(JceType.STRUCT_END, 0);
    }

    public void write(Collection<?> c, int tag) {
        // A null collection or map throws here; Tars writes either one as empty, with size 0.
        head(JceType.LIST, tag);
        write(c.size(), 0);
        for (Object o : c) {
            write(o, 0);
        }
    }

    public void write(Map<?, ?> m, int tag) {
        head(JceType.MAP, tag);
        write(m.size(), 0);
        for (Map.Entry<?, ?> e : m.entrySet()) {
            write(e.getKey(), 0);
            write(e.getValue(), 1);
        }
    }

    /**
     * Element of a list or map: dispatches on the value's runtime type.
     */
    public void write(Object o, int tag) {
        if (o instanceof Byte) {
            write(((Byte) o).byteValue(), tag);
        } else if (o instanceof Boolean) {
            write(((Boolean) o).booleanValue(), tag);
        } else if (o instanceof Short) {
            write(((Short) o).shortValue(), tag);
        } else if (o instanceof Integer) {
            write(((Integer) o).intValue(), tag);
        } else if (o instanceof Long) {
            write(((Long) o).longValue(), tag);
        } else if (o instanceof Float) {
            write(((Float) o).floatValue(), tag);
        } else if (o instanceof Double) {
            write(((Double) o).doubleValue(), tag);
        } else if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof byte[]) {
            write((byte[]) o, tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else if (o instanceof Collection) {
            write((Collection<?>) o, tag);
        } else if (o instanceof Map) {
            write((Map<?, ?>) o, tag);
        } else {
            throw new IllegalArgumentException("cannot write " + (o == null ? "null" : o.getClass().getName()));
        }
    }
}
