/*
 * Uses the span of its name from start to end as the name, both in getName and when ordering
 * against other NamedCode items, without cutting the stored string.
 */
package com.talrotix.util;

class TextRange extends NamedCode {

    protected int start, end;

    /**
     * The name starts empty, so setName (reachable from this package), setStart and setEnd must
     * give a valid span before getName is used.
     */
    public TextRange() {
        super("", 0);
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getName() {
        return name.substring(start, end);
    }

    public int compareTo(Object oCmp) {
        int ret = 0;
        NamedCode nCmp = (NamedCode) oCmp;
        String sCmp = nCmp.getName();
        int j = 0, cmpLen = sCmp.length();
        // Compares character by character. For the name "hello world" with span 0 to 5, comparing
        // against "help" gives 'l' minus 'p' = -4 at the fourth character. Comparing against
        // "hell" gives 1, because the span is longer.
        for (int i = start; i < end; i++, j++) {
            if (j >= cmpLen) {
                ret = 1;
                break;
            }
            ret = name.charAt(i) - sCmp.charAt(j);
            if (0 != ret)
                break;
        }
        if (0 == ret && j < cmpLen)
            ret = -1;
        return ret;
    }
}
