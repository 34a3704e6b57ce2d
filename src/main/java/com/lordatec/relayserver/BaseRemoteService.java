/*
 * Lets a remote service be called by method name: both overloads pass this object to
 * Reflection.invokeMethod and rethrow any failure as an unchecked RelayServerException that wraps
 * the cause.
 */
package com.lordatec.relayserver;

import com.lordatec.relayserver.util.Reflection;

public class BaseRemoteService implements RemoteService {

    private static final long serialVersionUID = -3539015868837312375L;

    public Object invokeMethod(String methodName, Object[] args) throws RelayServerException {
		try {
			return Reflection.invokeMethod(this, methodName, args);
		} catch (Exception e) {
			throw new RelayServerException(e);
		}
	}

	public Object invokeMethod(String methodName, Object[] args, Class[] argsClass) throws RelayServerException {
		try {
			return Reflection.invokeMethod(this, methodName, args, argsClass);
		} catch (Exception e) {
			throw new RelayServerException(e);
		}
	}

}
