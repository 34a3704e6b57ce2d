/*
 * Calls a named method with arguments and optional parameter types, either returning a
 * CallResultList or, in the async forms, returning nothing.
 */
package com.lordatec.relayserver;

public interface RemoteServiceContainer {
	public CallResultList callMethod(String methodName, Object[] args);

	public CallResultList callMethod(String methodName, Object[] args, Class[] argsClass);

	public void callAsyncMethod(String methodName, Object[] args);

	public void callAsyncMethod(String methodName, Object[] args, Class[] argsClass);
}
