/*
 * Stand-in for the service maker's settings helper, which no registry serves: the Creator host is
 * the system property creatorservername, a base URL such as http://localhost:8080.
 */
package com.zoho.creator.config.util;

public class PropertiesUtil
{
	public static class DeprecatedProperties
	{
		public static String getCreatorHost(String defaultHost)
		{
			return System.getProperty("creatorservername", defaultHost);
		}
	}
}
