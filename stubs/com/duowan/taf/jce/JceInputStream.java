// Stand-in for the Tars/JCE serialization library (com.duowan.taf.jce), which no registry serves.
// Written from how the com.dralavo.common.ZCOMM structs use it.
package com.duowan.taf.jce;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads what JceOutputStream writes. Fields come in ascending tag order; a read skips the fields
 * before its tag, and an optional field that is absent gives the default (the value passed in for
 * numbers, null for strings, structs and containers).
 */
public class JceInputStream {
    private final ByteBuffer bb;
    private int headTag;
    private int headType;

    public JceInputStream(byte[] bs) {
        bb = ByteBuffer.wrap(bs);
    }

    /** Reads a head at the current position; returns its length in bytes. */
    private int readHead() {
        int b = bb.get() & 0xFF;
        headType = b & 0x0F;
        headTag = b >> 4;
        if (headTag == 15) {
            headTag = bb.get() & 0xFF;
            return 2;
        }
        return 1;
    }

    /** Leaves the position at the head of the field with this tag; false when it is absent. */
    private boolean skipToTag(int tag) {
        while (bb.hasRemaining()) {
            int start = bb.position();
            readHead();
            if (headType == JceType.STRUCT_END || headTag > tag) {
                bb.position(start);
                return false;
            }
            if (headTag == tag) {
                bb.position(start);
                return true;
            }
            skipField(headType);
        }
        return false;
    }

    private boolean find(int tag, boolean isRequire) {
        if (skipToTag(tag)) {
            readHead();
            return true;
        }
        if (isRequire) {
            throw new JceDecodeException("required field missing, tag " + tag);
        }
        return false;
    }

    private void skipField(int type) {
        switch (type) {
            case JceType.BYTE:
                skip(1);
                break;
            case JceType.SHORT:
                skip(2);
                break;
            case JceType.INT:
            case JceType.FLOAT:
                skip(4);
                break;
            case JceType.LONG:
            case JceType.DOUBLE:
                skip(8);
                break;
            case JceType.STRING1:
                skip(bb.get() & 0xFF);
                break;
            case JceType.STRING4:
                skip(bb.getInt());
                break;
            case JceType.MAP: {
                int n = read(0, 0, true);
                for (int i = 0; i < n * 2; i++) {
                    readHead();
                    skipField(headType);
                }
                break;
            }
            case JceType.LIST: {
                int n = read(0, 0, true);
                for (int i = 0; i < n; i++) {
                    readHead();
                    skipField(headType);
                }
                break;
            }
            case JceType.STRUCT_BEGIN:
                skipToStructEnd();
                break;
            case JceType.STRUCT_END:
            case JceType.ZERO:
                break;
            case JceType.BYTES:
                readHead();
                skip(read(0, 0, true));
                break;
            default:
                throw new JceDecodeException("unknown type " + type);
        }
    }

    private void skip(int n) {
        bb.position(bb.position() + n);
    }

    private void skipToStructEnd() {
        do {
            readHead();
            skipField(headType);
        } while (headType != JceType.STRUCT_END);
    }

    /** The integer value of the head just read, whatever width it was written in. */
    private long integer(String what) {
        switch (headType) {
            case JceType.ZERO:
                return 0;
            case JceType.BYTE:
                return bb.get();
            case JceType.SHORT:
                return bb.getShort();
            case JceType.INT:
                return bb.getInt();
            case JceType.LONG:
                return bb.getLong();
            default:
                throw new JceDecodeException("type " + headType + " where " + what + " was expected");
        }
    }

    public int read(int n, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return n;
        }
        if (headType == JceType.LONG) {
            throw new JceDecodeException("long where int was expected, tag " + tag);
        }
        return (int) integer("int");
    }

    public long read(long n, int tag, boolean isRequire) {
        return find(tag, isRequire) ? integer("long") : n;
    }

    public String readString(int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return null;
        }
        int len;
        if (headType == JceType.STRING1) {
            len = bb.get() & 0xFF;
        } else if (headType == JceType.STRING4) {
            len = bb.getInt();
        } else {
            throw new JceDecodeException("type " + headType + " where string was expected, tag " + tag);
        }
        String s = new String(bb.array(), bb.position(), len, StandardCharsets.UTF_8);
        skip(len);
        return s;
    }

    /**
     * Decodes into a new instance of the prototype's class; the prototype itself is left alone.
     */
    public JceStruct read(JceStruct proto, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return null;
        }
        if (headType != JceType.STRUCT_BEGIN) {
            throw new JceDecodeException("type " + headType + " where struct was expected, tag " + tag);
        }
        JceStruct s;
        try {
            s = proto.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new JceDecodeException("cannot create " + proto.getClass().getName() + ": " + e);
        }
        s.readFrom(this);
        skipToStructEnd();
        return s;
    }

    /**
     * Reads a value shaped like the prototype: a boxed number, a string, a struct, a byte array, a
     * list (whose first element gives the element type) or a map (whose first entry gives the key
     * and value types).
     */
    public Object read(Object proto, int tag, boolean isRequire) {
        if (proto instanceof JceStruct) {
            return read((JceStruct) proto, tag, isRequire);
        }
        if (proto instanceof String) {
            return readString(tag, isRequire);
        }
        if (!find(tag, isRequire)) {
            return null;
        }
        return value(proto, tag);
    }

    /** The value after a head just read. */
    private Object value(Object proto, int tag) {
        if (proto instanceof Byte) {
            return (byte) integer("byte");
        } else if (proto instanceof Short) {
            return (short) integer("short");
        } else if (proto instanceof Integer) {
            return (int) integer("int");
        } else if (proto instanceof Long) {
            return integer("long");
        } else if (proto instanceof Boolean) {
            return integer("boolean") != 0;
        } else if (proto instanceof Float) {
            // Also takes an integer head here; Tars reads a float only from a zero or float head
            // and throws on any other.
            return headType == JceType.ZERO ? 0f : headType == JceType.FLOAT ? bb.getFloat() : (float) integer("float");
        } else if (proto instanceof Double) {
            // Also takes an integer head here; Tars reads a double only from a zero, float or
            // double head.
            return headType == JceType.ZERO ? 0d : headType == JceType.DOUBLE ? bb.getDouble()
                    : headType == JceType.FLOAT ? (double) bb.getFloat() : (double) integer("double");
        } else if (proto instanceof byte[]) {
            // Only a byte-array head is taken here; Tars also reads a byte array written as a list
            // of single bytes.
            if (headType != JceType.BYTES) {
                throw new JceDecodeException("type " + headType + " where bytes were expected, tag " + tag);
            }
            readHead();
            byte[] b = new byte[read(0, 0, true)];
            bb.get(b);
            return b;
        } else if (proto instanceof List) {
            if (headType != JceType.LIST) {
                throw new JceDecodeException("type " + headType + " where list was expected, tag " + tag);
            }
            Object elem = ((List<?>) proto).get(0);
            int n = read(0, 0, true);
            ArrayList<Object> list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                list.add(read(elem, 0, true));
            }
            return list;
        } else if (proto instanceof Map) {
            if (headType != JceType.MAP) {
                throw new JceDecodeException("type " + headType + " where map was expected, tag " + tag);
            }
            Map.Entry<?, ?> entry = ((Map<?, ?>) proto).entrySet().iterator().next();
            int n = read(0, 0, true);
            HashMap<Object, Object> map = new HashMap<>();
            for (int i = 0; i < n; i++) {
                Object k = read(entry.getKey(), 0, true);
                map.put(k, read(entry.getValue(), 1, true));
            }
            return map;
        }
        throw new JceDecodeException("cannot read into " + (proto == null ? "null" : proto.getClass().getName()));
    }
}
