// Stand-in for the Tars/JCE serialization library (com.duowan.taf.jce), which no registry serves.
// Written from how the com.dralavo.common.ZCOMM structs use it.
package com.duowan.taf.jce;

import java.util.Collection;

/**
 * Writes a struct's fields as readable text, one "name: value" line each, nested values indented
 * one tab further.
 */
public class JceDisplayer {
    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    private void line(String fieldName) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        if (fieldName != null) {
            sb.append(fieldName).append(": ");
        }
    }

    public JceDisplayer display(int i, String fieldName) {
        line(fieldName);
        sb.append(i).append('\n');
        return this;
    }

    public JceDisplayer display(long l, String fieldName) {
        line(fieldName);
        sb.append(l).append('\n');
        return this;
    }

    public JceDisplayer display(String s, String fieldName) {
        line(fieldName);
        sb.append(s == null ? "null" : s).append('\n');
        return this;
    }

    public JceDisplayer display(JceStruct s, String fieldName) {
        line(fieldName);
        if (s == null) {
            sb.append("null\n");
        } else {
            sb.append("{\n");
            s.display(sb, level + 1);
            line(null);
            sb.append("}\n");
        }
        return this;
    }

    public JceDisplayer display(Collection<?> c, String fieldName) {
        line(fieldName);
        if (c == null) {
            sb.append("null\n");
            return this;
        }
        // An empty collection writes "0, [" and then a separate "]" line here, unlike the Tars/JCE
        // library, which writes "0, []" on a single line.
        sb.append(c.size()).append(", [\n");
        JceDisplayer inner = new JceDisplayer(sb, level + 1);
        for (Object o : c) {
            if (o instanceof JceStruct) {
                inner.display((JceStruct) o, null);
            } else {
                inner.line(null);
                sb.append(o).append('\n');
            }
        }
        line(null);
        sb.append("]\n");
        return this;
    }
}
