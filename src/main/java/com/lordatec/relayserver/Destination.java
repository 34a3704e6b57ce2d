/*
 * Value object for a lookup, with no setters, so every field is fixed at construction. It is
 * Serializable, so it can be sent as an argument of a remote call, as the registry's lookup method
 * receives it.
 */
package com.lordatec.relayserver;

import java.io.Serializable;

/**
 * The server a caller looks for: its name, its index (-1 one chosen by uid, -2 all, a positive
 * value exactly that one) and the caller's uid.
 */
public class Destination implements Serializable {

    private static final long serialVersionUID = 1L;

    private String serverName;

    private int serverIndex;

    private int uid;

    public Destination(String serverName, int serverIndex, int uid) {
        this.serverName = serverName;
        this.serverIndex = serverIndex;
        this.uid = uid;
    }

    public String getServerName() {
        return serverName;
    }

    public int getServerIndex() {
        return serverIndex;
    }

    public int getUid() {
        return uid;
    }

}
