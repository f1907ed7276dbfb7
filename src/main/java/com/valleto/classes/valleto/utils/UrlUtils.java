/*
 * String-based URL helpers that take the scheme and host prefix from a URL, read query parameters
 * by splitting on ?, & and =, and keep a process-wide string cache. No percent-decoding is done,
 * so values come back exactly as written in the URL.
 */
package com.valleto.classes.valleto.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils
{
	/**
	 * Unsynchronized static map whose entries stay until the process ends. putCached returns the
	 * value it replaced for the key, or null.
	 */
	private static Map<String,String> cache = new HashMap<String,String>();
	
	/**
	 * Returns the text between the first and second question marks, or null when there is none.
	 * For a?x=1?y=2 it returns x=1, and y=2 is lost.
	 */
	private static String extractQuery(String url)
	{
		url = url.trim();
		String[] parts = url.split("[?]");
		String queryPart = "";
		if ((url.length() > 1) && (parts.length > 1) &&
			(parts[1] != null))
		{
			queryPart = parts[1];
		}
		else 
		{
			queryPart = null;
		}
		
		return queryPart;
	}
	
	public static String extractBaseUrl(String url)
	{
		String baseUrlRegex = "^((http://)|(https://))?([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,6}(/)";
        Pattern p = Pattern.compile(baseUrlRegex);
        Matcher m = p.matcher(url);
        boolean matches = m.find();
        if (matches)
        {
        	String v =  m.group();
        	// replace changes every occurrence of https in the matched text, not only the scheme.
        	v = v.replace("https", "http");
        	return v;
        }
        else 
        {
			return null;
		}
	}
	
	public static String getCached(String key)
	{
		return cache.get(key);
	}
	
	/**
	 * Scans the pairs in order and stops at the first one named paramName. Any earlier bare keys
	 * without = are also in the map, each with an empty string, and no other key=value pair is
	 * stored. For a?flag&id=7 with paramName id, the result is {flag=, id=7}.
	 */
	public static Map<String,String> parseQueryParams(String url, String paramName)
	{
		Map<String,String> values = new HashMap<String,String>();
		String query = extractQuery(url);
		if (query == null)
			return values;
		
		String[] parts = query.split("[&]");
		for (String part: parts)
		{
			String[] params = part.split("[=]", 2);
			if (params.length > 1)
			{
			    if (paramName.equals(params[0]))
			    {
			    	values.put(params[0], params[1]);
			    	return values;
			    }
			}
			else
			{
				if (!params[0].isEmpty())
				{
					values.put(params[0], "");
				}
			}
		}
		
		return values;
	}
	
	public static String getQueryParam(String url, String paramName)
	{
		return parseQueryParams(url, paramName).get(paramName);
	}
	
	public static String putCached(String key, String value)
	{
		return cache.put(key, value);
	}
}
