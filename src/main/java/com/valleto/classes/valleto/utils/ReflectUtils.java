/*
 * Reflection helpers that look up a method of any access level by name and exact parameter types,
 * and invoke it on an object.
 */
package com.valleto.classes.valleto.utils;

import java.lang.reflect.Method;

public class ReflectUtils {
	/**
	 * Tries the class's own declared methods first, then public ones including inherited ones,
	 * then recurses into the superclass to reach inherited methods that are not public. Returns
	 * null once the search reaches Object, whose superclass is null, without a match.
	 */
	public static Method findMethod(Class classToReflect, String name, Class[] parameterTypes)
		    throws Exception
		  {
		    Method method = null;
		    try
		    {
		      method = classToReflect.getDeclaredMethod(name, parameterTypes);
		    }
		    catch (NoSuchMethodException e)
		    {
		      try
		      {
		        method = classToReflect.getMethod(name, parameterTypes);
		      }
		      catch (NoSuchMethodException notFound) {
		        if (classToReflect.getSuperclass() == null) {
		          return null;
		        }
		        method = findMethod(classToReflect.getSuperclass(), name, parameterTypes);
		      }
		    }
		    return method;
		  }
	
	/**
	 * Wraps every failure in an unchecked RuntimeException: a lookup that returns null surfaces as
	 * NullPointerException, and an exception thrown by the target arrives as
	 * InvocationTargetException.
	 */
	public static Object invokeMethod(Object objectToReflect, String methodName, Class[] argValues, Object[] arguments){
		try {
			Method m = ReflectUtils.findMethod(objectToReflect.getClass(), methodName, argValues);
			m.setAccessible(true);
			return m.invoke(objectToReflect, arguments);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
