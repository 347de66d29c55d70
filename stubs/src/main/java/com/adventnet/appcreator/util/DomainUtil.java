/*
 * Stand-in for the service maker's domain helper, which no registry serves: the base URL is the
 * system property the key names (creatorservername), else the public host.
 */
package com.adventnet.appcreator.util;

public class DomainUtil
{
	public static String getRebrandBaseUrlForKey(String key)
	{
		return System.getProperty(key, "https://creator.zoho.com");
	}
}
