/*
 * Thin static wrappers over Commons Lang's MethodUtils that choose between a loose and an exact
 * method lookup.
 */
package com.lordatec.relayserver.util;

import org.apache.commons.lang3.reflect.MethodUtils;

/**
 * Calls a public method of an object by its name. Exceptions, the method's own included, reach the
 * caller.
 */
public class Reflection
{
	/**
	 * The method is found by the argument values; boxed values also match primitive parameters.
	 */
	public static Object invokeMethod(Object target, String methodName, Object[] args) throws Exception
	{
		// With args {2, 3} as Integers this finds add(int, int), because the lookup accepts
		// unboxing.
		return MethodUtils.invokeMethod(target, methodName, args);
	}
	
	/**
	 * The method is the one with exactly these parameter types.
	 */
	public static Object invokeMethod(Object target, String methodName, Object[] args, Class[] argsClass)
			throws Exception
	{
		// Integer.class would not match add(int, int) here, so callers pass int.class for
		// primitive parameters.
		return MethodUtils.invokeExactMethod(target, methodName, args, argsClass);
	}
}
