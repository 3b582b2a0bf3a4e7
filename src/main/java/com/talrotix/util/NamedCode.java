/*
 * Pairs a name with an integer code. Instances are ordered by name, and toString shows the code as
 * a Java-style unicode escape followed by the name in brackets.
 */
package com.talrotix.util;

import java.io.Serializable;

import com.talrotix.util.sort.Orderable;

/**
 * An item that represents a short string together with a numeric code.
 */
public class NamedCode
        implements Serializable, Cloneable, Orderable {

    protected int code;
    protected String name;

    public NamedCode(String name, int code) {
        this.name = name;
        this.code = code;

        // A null name becomes empty, so after construction getName returns a string rather than
        // null.
        if (null == this.name)
            this.name = "";
    }

    public String getName() {
        return name;
    }

    void setName(String newVal) {
        name = newVal;
    }

    public int getCode() {
        return code;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer(16);
        String s = Integer.toHexString(getCode());

        buf.append("\\u");
        for (int i = s.length(); i < 4; i++)
            buf.append("0");
        buf.append(s);

        buf.append("[");
        buf.append(getName());
        buf.append("]");
        return buf.toString();
    }

    public int compareTo(Object o2) {
        NamedCode obj2 = (NamedCode) o2;
        // Orders by String.compareTo on the names, so the order is case-sensitive and ignores the
        // code.
        return getName().compareTo(obj2.getName());
    }

}
