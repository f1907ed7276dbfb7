/*
 * Static logging facade over android.util.Log in which only the two error overloads write
 * anything, and only while the shared enabled flag is true; the info, debug and warning overloads
 * accept their arguments and discard them.
 */
package com.valleto.classes.valleto.utils;

import android.util.Log;

/**
 * Application logging. Only error logging writes output; the other levels are no-ops.
 */
public class AppLog
{

	final private static String TAG = "valleto";
	
	/**
	 * Process-wide switch read on every logError call; setting it to false silences all error
	 * output from this class.
	 */
	public static boolean enabled = true;

	private AppLog()
	{
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	public static void logInfo(String info)
	{
	}
    
	public static void logInfo(String aTag, String message)
	{
	}

	public static void logError(String info, Exception ex)
	{
		if (enabled)
			Log.e(TAG, info, ex);
	}
    
	public static void logError(String aTag, String message, Exception ex)
	{
		if (enabled)
			Log.e(aTag, message, ex);
	}

	public static void logDebug(String debug)
	{
	}
    
	public static void logDebug(String aTag, String message)
	{
	}

	public static void logWarning(String warn, Exception ex)
	{
	}
    
	public static void logWarning(String aTag, String warn, Exception ex)
	{
	}

}
