/*
 * Contract for a service called by method name with an argument array, optionally with explicit
 * parameter types, where failures surface as RelayServerException.
 */
package com.lordatec.relayserver;

import java.io.Serializable;

public interface RemoteService extends Serializable {
    public Object invokeMethod(String methodName, Object[] args) throws RelayServerException;

    public Object invokeMethod(String methodName, Object[] args, Class[] argsClass) throws RelayServerException;
}
