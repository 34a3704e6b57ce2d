/*
 * A linked list of CallResult entries that also stores how many results were expected, so a caller
 * can compare size() with that count.
 */
package com.lordatec.relayserver;

import java.util.LinkedList;

public class CallResultList extends LinkedList<CallResult> {

    private static final long serialVersionUID = 1L;

    private int _expectedSize;

    public int expectedSize() {
        return _expectedSize;
    }

    public int getExpectedSize() {
        return _expectedSize;
    }

    public void setExpectedSize(int expectedSize) {
        _expectedSize = expectedSize;
    }

}
